/*
 * Registers a new account with a phone number, an SMS code and a password. It uses the same
 * 60-second countdown as the reset screen, and the code request starts from the countdown's
 * onStart. Submit checks the fields, then posts number, code, password and the number again as the
 * user name. On success the new id, the number and the password go to the login screen as
 * ComWebEntity JSON. The agreement link opens a web page with a title and URL carried the same
 * way.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.CountDownUtil;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	@ViewInject(parentId=R.id.comtop, value=R.id.comment)ImageView comment;
	@ViewInject(parentId=R.id.comtop, value=R.id.headTV)TextView headTV;
	@ViewInject(R.id.ednum)EditText ednum;
	@ViewInject(R.id.edpwd)EditText edpwd;
	@ViewInject(R.id.btn_auth)Button btn_auth;
	@ViewInject(R.id.edcode)EditText edcode;
	private CountDownUtil cdUtils;
	@Override
	public void init() {
		notExitFlag=true;
		super.init();
		setContentView(R.layout.activity_register);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		headTV.setText("用户注册");
		comment.setVisibility(View.INVISIBLE);
	}
	@OnClick({R.id.btn_submit,R.id.btn_auth,R.id.tv_return,R.id.tv_agreement})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.tv_return:
			finish();
			break;
		case R.id.btn_submit:
			dosubmit(ednum.getText().toString(),edcode.getText().toString(),edpwd.getText().toString(),ednum.getText().toString());			
			break;
		case R.id.tv_agreement:
			// ComWebEntity only carries the title and URL here, serialized with Gson into the
			// extra that NormalWeb receives.
			ComWebEntity entity=new ComWebEntity();
			entity.title="用户协议";
			entity.url="http://www.shop.example/shop/index.php?act=index_news_wap&id=139&f=android";
			BaseLib.GOTOActivity(mContext, NormalWeb.class, new Gson().toJson(entity));
			break;
		case R.id.btn_auth:
			if (ednum.length()==11&&BaseLib.isMobileNO(ednum.getText().toString())) {
				cdUtils=new CountDownUtil(60);
				cdUtils.setCDCallBack(new CountDownUtil.CDCallBack() {
					@Override
					public void onTask(int seconds) {						
						String count=String.valueOf(seconds);
						btn_auth.setText(count+"秒");
					}
					@Override
					public void onStop() {
							btn_auth.setEnabled(true);
							btn_auth.setText("获取验证码");
					}
					@Override
					public void onStart() {
		   				btn_auth.setEnabled(false);		
		   				getcode(ednum.getText().toString());
					}
				}).start();
			}else{
				YoYo.with(Techniques.Shake).duration(700).playOn(ednum);
				baseFunc.ShowMsgST("手机号格式不正确");
			}
			break;
		}
	}
	private void getcode(String phoneno){
		// Both optional arguments are null here, unlike the reset screen's "1".
		baseBO.getcode(phoneno,null,null).setCallBack(new WebServiceUtil.WebServiceCallBack() {				
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json=new JSONObject(result);
							String res=json.getString("result");
							String err=json.getString("error");
							// res.equals would throw on null, but getString never returns null, so
							// a missing key ends in the catch instead.
							if (res.equals("1"))					
						        baseFunc.ShowMsgLT("验证码已发出,请注意接收");
							else if ("number_exists".equals(err)) {
								// cdUtils is non-null here because getcode is only called from a
								// started countdown; stopping it ends the wait early for an
								// already registered number.
								cdUtils.stopUtils();
								baseFunc.ShowMsgLT("该手机号已经被注册了哦!");
							}else baseFunc.ShowMsgLT("验证码发送失败!");					
						} catch (Exception e) {
							baseFunc.ShowMsgLT("验证码获取失败");				
						}
						
					}
					
					@Override
					public void onError(String msg) {
						// Unlike the reset screen, the raw error message from the web service is
						// shown.
						baseFunc.ShowMsgST(msg);
					}
				}).invokeByGET();	
	}
	private void dosubmit(final String num, String code,final String pwd,String uname){
		if (!BaseLib.isMobileNO(num)) {
			YoYo.with(Techniques.Shake).duration(700).playOn(ednum);
			baseFunc.ShowMsgST("手机号格式不正确");
			return;
		}
		if(edcode.length()<1){
			YoYo.with(Techniques.Shake).duration(700).playOn(edcode);
			baseFunc.ShowMsgST("验证码不能为空");
			return;
		}
		if(edpwd.length()<1){
			YoYo.with(Techniques.Shake).duration(700).playOn(edpwd);
			baseFunc.ShowMsgST("密码不能为空");
			return;
		}
		baseBO.register(num, code, pwd, uname).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				String res;
				String err;
				try {
					JSONObject json=new JSONObject(result);
					res = json.getString("result");
					err = json.getString("error");
					// Success is judged by error being "0"; result is then taken as the new
					// account's id.
					if (TextUtils.equals(err, "0")) {
						baseFunc.ShowMsgLT("注册成功");
						// Fields are reused as a carrier: id holds the result, title the number
						// and content the password, so the login screen must read them with that
						// mapping.
						ComWebEntity u=new ComWebEntity();
						u.id=res;
						u.title=num;
						u.content=pwd;
						BaseLib.GOTOActivity(mContext, LoginActivity.class, new Gson().toJson(u));
						finish();
					} else baseFunc.ShowMsgLT(err);
				} catch (Exception e) {					
					baseFunc.ShowMsgST("注册失败");					
				}					
			}

			@Override
			public void onError(String msg) {
				Log.d("register", msg);
				baseFunc.ShowMsgST("注册失败");
			}
		}).invokeByPOST();
	}
	@OnClick(parentId=R.id.comtop, value=R.id.backBtn)
	public void onbackBtn(View btn){
	  finish();
	}

	@Override
	protected void onDestroy() {
		// Null unless a countdown was started with a valid number.
		if (cdUtils != null) {
			cdUtils.stopUtils();
		}
		super.onDestroy();
	}
}
