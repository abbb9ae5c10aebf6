/*
 * Sets the payment password after checking a verification code sent to the bound mobile. init
 * loads the layout, injects the views and runs initView, which redirects to BindPhoneActivity when
 * no valid mobile is stored. The finish icon runs docommemt, which validates the three fields
 * before setPayPwd posts them. The reply then decides between closing the page, clearing the
 * token, redirecting to phone binding or showing the server's error text.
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

public class EditPayPwdActivity extends BaseActivity{
	
	@ViewInject(parentId=R.id.comtop,value=R.id.backBtn) ImageView backBtn;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment) ImageView comment;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV) TextView headTV;
	@ViewInject(R.id.edpwd) EditText edpwd;
	@ViewInject(R.id.edconfirm) EditText edconfirm;
	@ViewInject(R.id.edcode) EditText edcode;
	@ViewInject(R.id.tvauthcode) TextView tvauthcode;

	private String mPageName = "修改支付密码页面";
	
	@OnClick(parentId=R.id.comtop,value={R.id.backBtn,R.id.comment})
	public void onTopClick(View view){
		switch (view.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			docommemt();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_editpaypwd);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}
	
	/*view点击事件处理*/
	@OnClick(R.id.tvauthcode)
	public void onViewClick(View v){
		switch (v.getId()) {
		case R.id.tvauthcode:
			// initView has already checked that this mobile passes BaseLib.isMobileNO, so the code
			// goes to a usable number.
			getCode(user.member_mobile,tvauthcode);
			break;
		}
	}
	
	@Override
	protected void onResume() {
	    MobclickAgent.onPageStart(mPageName); //统计页面
	    super.onResume();
	}
	@Override
	protected void onPause() {
	    MobclickAgent.onPageEnd(mPageName);
	    super.onPause();
	}
	
	private void initView(){
		headTV.setText("支付密码");
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		if(user.member_mobile==null||!BaseLib.isMobileNO(user.member_mobile)){
			baseFunc.GOTOActivity(BindPhoneActivity.class);
			finish();
		}
	}
	
	/**
	 * Checks stop at the first failure, in the order code, password, confirmation, then equality.
	 * A mismatch such as "1234" against "1243" shakes both password fields and sends nothing.
	 */
	private void docommemt(){
		String code = edcode.getText().toString();
		String pwd = edpwd.getText().toString();
		String confirm = edconfirm.getText().toString();
		if(code ==null || code.length()==0 ){
			baseFunc.ShowMsgST("请输入验证码");
			YoYo.with(Techniques.Shake).duration(700).playOn(edcode);
		}else if(pwd ==null || pwd.length()==0 ){
			baseFunc.ShowMsgST("请输入支付密码");
			YoYo.with(Techniques.Shake).duration(700).playOn(edpwd);
		}else if(confirm ==null || confirm.length()==0 ){
			baseFunc.ShowMsgST("请确认密码");
			YoYo.with(Techniques.Shake).duration(700).playOn(edconfirm);
		}else if(!TextUtils.equals(pwd,confirm)){
			baseFunc.ShowMsgST("两次输入的密码不一致");
			YoYo.with(Techniques.Shake).duration(700).playOn(edpwd);
			YoYo.with(Techniques.Shake).duration(700).playOn(edconfirm);
		}else{
			setPayPwd(pwd,confirm,code);
		}
	}
	
	private void setPayPwd(String pwd,String confirm_pwd,String code){
		// The password and its confirmation are both passed through UpYunUtils.signature, and both
		// results are sent.
		String sign_pwd = UpYunUtils.signature(pwd);
		String sign_confirm = UpYunUtils.signature(confirm_pwd);
		baseBO.setPayPwd(user.member_id, user.member_mobile, code, sign_pwd, sign_confirm, user.token)
		.setCallBack(new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					// Success only closes the page; unlike the login password change, the token is
					// kept.
					if("1".equals(res)){
						baseFunc.ShowMsgST("支付密码修改成功!");
						finish();
					}else if("invalid_token".equals(err)||"outdate_token".equals(err)){
						// Token errors clear user.token before closing, so the user must sign in
						// again.
						baseFunc.ShowMsgST("密钥已失效,请重新登录");
						try{
							user.token = null;
							db.update(user);
							finish();
						}catch(Exception e){
							
						}
					}else{
						// The server can still report no bound phone after initView's local check,
						// so this path also redirects to binding.
						if(TextUtils.equals("no_phone_binded", err)){
							baseFunc.ShowMsgST("请先绑定手机号");
							baseFunc.GOTOActivity(BindPhoneActivity.class);
							finish();
						}else{
							// Any other error code is shown to the user exactly as received.
							baseFunc.ShowMsgST(err);
						}
					}
				} catch (Exception e) {
					// Reached when the reply is not JSON or lacks "result" or "error", since
					// getString throws on a missing key.
					baseFunc.ShowMsgST("支付密码修改失败");
				}
			}
			
			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgLT("支付密码修改失败");
			}
		}).invokeByPOST();
	}
}
