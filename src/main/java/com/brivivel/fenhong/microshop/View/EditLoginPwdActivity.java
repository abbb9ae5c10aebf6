/*
 * Lets a signed-in user change the login password with a verification code sent to the bound
 * mobile. init loads the layout, injects the views and runs initView, which leaves for
 * BindPhoneActivity when no valid mobile is stored. The finish icon runs docommemt, which checks
 * the fields in order and only then calls changepwd. When the change succeeds or the token is
 * rejected, changepwd clears user.token and closes the page.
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

public class EditLoginPwdActivity extends BaseActivity{

	@ViewInject(parentId=R.id.comtop,value=R.id.backBtn) ImageView backBtn;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment) ImageView comment;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV) TextView headTV;
	@ViewInject(R.id.edold) EditText edold;
	@ViewInject(R.id.ednew) EditText ednew;
	@ViewInject(R.id.edconfirm) EditText edconfirm;
	@ViewInject(R.id.edcode) EditText edcode;
	@ViewInject(R.id.tvauthcode) TextView tvauthcode;
	
	private String mPageName ="修改登录密码页面";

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
		// setContentView must come before ViewUtils.inject, because the injected fields are looked
		// up in this layout; initView runs last because it uses them.
		setContentView(R.layout.activity_edit_loginpwd);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}
	
	/*view点击事件处理*/
	@OnClick(R.id.tvauthcode)
	public void onViewClick(View v){
		switch (v.getId()) {
		case R.id.tvauthcode:
			// The inherited getCode gets the bound mobile and the label; initView has already
			// checked the number with BaseLib.isMobileNO.
			getCode(user.member_mobile,tvauthcode);
			break;
		}
	}
	
	private void initView() {
		headTV.setText("登录密码");
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		// The code step needs a valid mobile, so without one the user is sent to bind a phone and
		// this page closes.
		if(user.member_mobile==null||!BaseLib.isMobileNO(user.member_mobile)){
			baseFunc.GOTOActivity(BindPhoneActivity.class);
			finish();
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

	/**
	 * Only the first failing check reacts, shaking its field and showing one message. Example: old
	 * "a", code "123", new "abc", confirm "abd" pass the empty checks but fail the match, so both
	 * new-password fields shake and nothing is sent.
	 */
	private void docommemt(){
		String oldpwd = edold.getText().toString();
		String code = edcode.getText().toString();
		String newpwd = ednew.getText().toString();
		String confiempwd = edconfirm.getText().toString();
		
		if(oldpwd ==null || oldpwd.length()==0 ){
			YoYo.with(Techniques.Shake).duration(700).playOn(edold);
			baseFunc.ShowMsgST("请输入旧密码");
		}else if(code ==null || code.length()==0 ){
			YoYo.with(Techniques.Shake).duration(700).playOn(edcode);
			baseFunc.ShowMsgST("请输入验证码");
		}else if(newpwd ==null || newpwd.length()==0 ){
			YoYo.with(Techniques.Shake).duration(700).playOn(ednew);
			baseFunc.ShowMsgST("请输入新密码");
		}else if(confiempwd ==null || confiempwd.length()==0 ){
			YoYo.with(Techniques.Shake).duration(700).playOn(edconfirm);
			baseFunc.ShowMsgST("请确认密码");
		}else if(!TextUtils.equals(newpwd, confiempwd)){
			YoYo.with(Techniques.Shake).duration(700).playOn(edconfirm);
			YoYo.with(Techniques.Shake).duration(700).playOn(ednew);
			baseFunc.ShowMsgST("两次输入的密码不一致");
		}else{
			changepwd(oldpwd, newpwd,code);
		}
	}
	
	private void changepwd(String oldpwd,String newpwd,String code){
		// Both passwords go through UpYunUtils.signature and only those results are sent; the
		// mobile and code are sent as entered.
		String sign_oldpwd = UpYunUtils.signature(oldpwd);
		String sign_newpwd = UpYunUtils.signature(newpwd);
		baseBO.changePwd(user.member_id, sign_oldpwd, sign_newpwd, user.member_mobile, code, user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					// getString throws when a key is missing, so a reply lacking "result" or
					// "error" falls to the outer catch and shows the failure message.
					String err = json.getString("error");
					if(res.equals("1")){
						baseFunc.ShowMsgLT("密码修改成功,请重新登录!");
						// the session is dropped so the user logs in again with the new password
						try{
							user.token = null;
							db.update(user);
							finish();
						}catch(Exception e){
							
						}
					}else if("invalid_token".equals(err)||"outdate_token".equals(err)){
						try{
							user.token = null;
							db.update(user);
							finish();
						}catch(Exception e){
							
						}
					}else if(TextUtils.equals(err, "wrong_pwd")){
						baseFunc.ShowMsgST("原密码输入不正确!");
					}else{
						baseFunc.ShowMsgST("密码修改失败!");
					}
				} catch (Exception e) {
					baseFunc.ShowMsgLT("密码修改失败!");
				}
			}
			
			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgST("密码修改失败!");
			}
		}).invokeByPOST();
	}
	
}
