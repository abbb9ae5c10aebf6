/*
 * Shows the member's bound email and whether it is verified, and lets them submit an email to
 * bind. init loads the layout, registers the screen with fhapp and injects the annotated views
 * before initView uses them; initView sends users flagged by uname_notExisit to
 * MemberinfoActivity. Each resume calls get_email_state, fills the field and status label, and
 * saves the email on user through db. Submitting a valid address calls BindEmail. A token error
 * from either request clears user.token, saves user and closes the screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BindEmailActivity extends BaseActivity {
	
	@ViewInject(parentId=R.id.comtop , value=R.id.backBtn)
	ImageView backBtn;
	
	@ViewInject(parentId=R.id.comtop , value=R.id.headTV)
	TextView headTV;

	/**
	 * Only backBtn has an action here; initView makes the comment image invisible, so it receives
	 * no taps.
	 */
	@OnClick(parentId = R.id.comtop , value = { R.id.backBtn, R.id.comment })
	public void onTopClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			this.finish();
			break;

		default:
			break;
		}
	}

	@ViewInject(parentId=R.id.comtop , value=R.id.comment)
	ImageView comment;
	
	@ViewInject(R.id.edemail)
	EditText edemail;
	@ViewInject(R.id.tvstatus)
	TextView tvstatus;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_bindemail);
		fhapp.AddActivity(this);		
		// Injection must follow setContentView so the annotated fields resolve against the
		// inflated layout, and it must precede initView, which uses headTV and comment.
		ViewUtils.inject(this);
		initView();
	}
	private void initView() {
		headTV.setText("绑定邮箱");
		comment.setVisibility(View.INVISIBLE);
		// When the base flag uname_notExisit is set, the user is told to complete their profile,
		// sent to MemberinfoActivity, and this screen finishes.
		if(uname_notExisit){
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			this.finish();
		}
	}
	@Override
	protected void onResume() {
		// The request runs on every resume, not just once in init, so the label is refreshed
		// whenever the screen returns to the foreground.
		this.getData();
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	private String mPageName = "绑定邮箱";
	private void getData() {
		baseBO.get_email_state(user.member_id , user.token).setCallBack(
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// getString throws if "result" or "error" is missing, and the outer
							// catch only logs it; "result" is a nested JSON string that is parsed
							// only when error is "0".
							String res = json.getString("result");
							String err= json.getString("error");
							if(TextUtils.equals("0", err)){
								JSONObject obj = new JSONObject(res);
								String eml = obj.getString("member_email");
								String sta = obj.getString("member_email_bind");
								
								edemail.setText(eml);
								tvstatus.setVisibility(View.VISIBLE);
								// A member_email_bind of "1" turns the label green and marks it
								// selected, and btn_sensitize reads that selected flag to treat
								// the email as verified.
								if(TextUtils.equals(sta, "1")){
									tvstatus.setText("邮箱已经通过验证");
									tvstatus.setSelected(true);
									tvstatus.setTextColor(COLOR_GREEN);								
								}else{
									tvstatus.setText("邮箱尚未验证!");
									tvstatus.setTextColor(COLOR_RED);								
								}
								
								// The fetched email is cached on user and persisted, so later
								// screens read it without another request.
								user.member_email=eml;
								
								db.saveOrUpdate(user);
							}else if (TextUtils.equals("invalid_token", err) || TextUtils.equals("outdate_token", err) ) {
								try {
									user.token=null;
									db.update(user);
									BindEmailActivity.this.finish();
								} catch (Exception e) {
							}
							}
						} catch (Exception e) {
							Log.e("get_email_state", e.getMessage());
						}

					}

					@Override
					public void onError(String msg) {
						Log.e("get_email_state", msg);
					}

				}).setShowDlg(false).invokeByPOST();
		
	}

	@OnClick({ R.id.btn_comment, R.id.btn_sensitize })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment:
			this.docommemt();
			break;
		case R.id.btn_sensitize:
			// The selected flag set by getData means verified, so no further check is done.
			if(tvstatus.isSelected()){
				baseFunc.ShowMsgLT("该邮箱已经通过验证!");
				return;
			}
			String eml = edemail.getText().toString();
			// A well-formed address only prompts the user to verify from their mailbox, and no
			// request is sent; a malformed one falls through to the shake.
			if (eml != null && BaseLib.isEmail(eml)) {
				baseFunc.ShowMsgST("请登录邮箱验证!");
				return;
			}
			baseFunc.ShowMsgST("请填写正确的邮件");
			YoYo.with(Techniques.Shake)
			.duration(700)
			.playOn(edemail);				
			break;
		default:
			break;
		}
	}
	private void docommemt() {
		String eml = edemail.getText().toString();
		// Invalid input shakes the field for 700 ms; only an address that passes BaseLib.isEmail
		// reaches rebindEmail.
		if (eml == null || !BaseLib.isEmail(eml)) {
			baseFunc.ShowMsgST("请填写正确的邮件");
			YoYo.with(Techniques.Shake)
			.duration(700)
			.playOn(edemail);
		}else{
			rebindEmail(eml);			
		}
	}
	private void rebindEmail(final String eml) {
		baseBO.BindEmail(user.member_id, user.member_name, eml, user.token).setCallBack(
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {					
							JSONObject json = new JSONObject(result);
							String err= json.getString("error");
							// Error "0" means a verification link was sent; the label stays red
							// because the address is still unverified until the link is followed.
							if(TextUtils.equals("0", err)){
								tvstatus.setVisibility(View.VISIBLE);
								tvstatus.setText("邮箱验证链接已经发送,请及时验证!");
								tvstatus.setTextColor(COLOR_RED);
							}else if("invalid_token".equals(err) || "outdate_token".equals(err)){
							baseFunc.ShowMsgST("密钥已失效,请重新登录");
							try {
								user.token=null;
								db.update(user);
								BindEmailActivity.this.finish();
							} catch (Exception e) {
						}
							}else if ("email_exist".equals(err)) {
								baseFunc.ShowMsgLT("该邮箱已经被绑定！");
							} else {
								baseFunc.ShowMsgST(err);
							}
						} catch (Exception e) {
							// A reply that is not JSON or lacks "error" ends here with a generic
							// retry message.
							baseFunc.ShowMsgST("邮箱绑定失败,请重试!");
						}

					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgLT(msg);
					}

				}).invokeByPOST();

	}
}
