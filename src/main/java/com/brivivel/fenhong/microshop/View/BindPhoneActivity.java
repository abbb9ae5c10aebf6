/*
 * Changes the member's bound mobile number. initView shows the current number only when it is a
 * valid mobile number. Tapping tvauthcode requests an SMS code through getCode once the typed
 * number validates. The top bar's comment image acts as a finish button that checks phone, code
 * and password, then sends them with a signed password. Success stores the new number and clears
 * the token so the user must sign in again; token errors also clear it.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ypyun.api.utils.UpYunUtils;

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

public class BindPhoneActivity extends BaseActivity {
	

	@ViewInject(parentId=R.id.comtop , value=R.id.backBtn)
	ImageView backBtn;
	
	@ViewInject(parentId=R.id.comtop , value=R.id.headTV)
	TextView headTV;

	@OnClick(parentId = R.id.comtop , value = { R.id.backBtn, R.id.comment })
	public void onTopClick(View view) {
		switch (view.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		// The comment image is shown with the finish selector in initView and submits the form.
		case R.id.comment:
			this.docommemt();
			break;
		default:
			break;
		}
	}

	@ViewInject(parentId=R.id.comtop , value=R.id.comment)
	ImageView comment;

	@ViewInject(R.id.tv_curphone)
	TextView tv_curphone;

	@ViewInject(R.id.edphone)
	EditText edphone;

	@ViewInject(R.id.edpwd)
	EditText edpwd;

	@ViewInject(R.id.edcode)
	EditText edcode;

	@ViewInject(R.id.tvauthcode)
	TextView tvauthcode;

	
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_bindphone);
		fhapp.AddActivity(this);		
		ViewUtils.inject(this);
		initView();
	}
	
	@OnClick({ R.id.tvauthcode })
	public void onViewClick(View v) {
		switch (v.getId()) {
	case R.id.tvauthcode:
		String phone = edphone.getText().toString();
		// getCode is called only for a number that passes BaseLib.isMobileNO; tvauthcode is passed
		// along with it.
		if (phone == null || !BaseLib.isMobileNO(phone)) {
			baseFunc.ShowMsgST("手机号格式不正确");
			YoYo.with(Techniques.Shake)
			.duration(700)
			.playOn(edphone);			
            return;
		}
		this.getCode(phone, tvauthcode);
		break;
	default:
		break;
		}
	}

	private void initView(){
		headTV.setText("绑定手机");
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		// The current-number line is hidden when member_mobile is null or not a valid mobile
		// number.
		if (user.member_mobile == null || !BaseLib.isMobileNO(user.member_mobile)) {
			tv_curphone.setVisibility(View.GONE);			
		} else {
			tv_curphone.setText("当前手机号:" + user.member_mobile);
		}
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
	private String mPageName = "绑定手机";

	private void docommemt() {
		String phone = edphone.getText().toString();
		String code = edcode.getText().toString();
		String pwd = edpwd.getText().toString();
		// Fields are checked in order (phone, code, password), and only the first failing one is
		// reported and shaken, so RebindPhone runs only when all three pass.
		if (phone == null || !BaseLib.isMobileNO(phone)) {
			baseFunc.ShowMsgST("手机号格式不正确");
			YoYo.with(Techniques.Shake)
			.duration(700)
			.playOn(edphone);
		} else if (code == null || code.length() == 0) {
			baseFunc.ShowMsgST("请输入验证码");
			YoYo.with(Techniques.Shake)
			.duration(700)
			.playOn(edcode);
		} else if (pwd == null || pwd.length() == 0) {
			baseFunc.ShowMsgST("请输入登录密码");
			YoYo.with(Techniques.Shake)
			.duration(700)
			.playOn(edpwd);
		} else {
			this.RebindPhone(phone, code, pwd);
		}
	}

	private void RebindPhone(final String num, String code, final String pwd) {
		// Only the value returned by UpYunUtils.signature is sent; the raw password never goes
		// into the request.
		String sign_pwd = UpYunUtils.signature(pwd);
		baseBO.rebingPhone(user.member_id, sign_pwd, num, code, user.token).setCallBack(
				new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err= json.getString("error");
							// Success here is judged by result "1", not by error "0" as in the
							// email screen.
							if("1".equals(res)){
								baseFunc.ShowMsgST("手机绑定成功,请重新登录!");															
								try {
									// The new number and a null token are saved together, so the
									// user keeps the new number but must log in again.
									user.member_mobile = num;
									user.token = null;
									
									db.update(user);
									BindPhoneActivity.this.finish();
								} catch (Exception e) {

								}
							}else if("invalid_token".equals(err) || "outdate_token".equals(err)){
								baseFunc.ShowMsgST("密钥已失效,请重新登录");	
								try {
									user.token=null;
									db.update(user);
									BindPhoneActivity.this.finish();
								} catch (Exception e) {								
							}
							}else if (TextUtils.equals("wrong_pwd", err)) {
								baseFunc.ShowMsgST("密码不正确");
							}else if (TextUtils.equals("phone_exists", err)) {
								baseFunc.ShowMsgST("该手机已经绑定了");
							}else {
								baseFunc.ShowMsgST(err);
							}
						} catch (Exception e) {
							// A malformed reply and a transport error both show the same
							// bind-failure message.
							baseFunc.ShowMsgST("绑定失败");
						}

					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgST("绑定失败");
					}

				}).invokeByPOST();
	}
}
