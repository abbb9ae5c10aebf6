/*
 * Resets a forgotten password using the phone number and an SMS code. init sets up the header. The
 * code button starts a 60-second countdown whose onStart callback requests the code. The submit
 * button checks the three fields before posting the reset. On success the user returned by the
 * server is kept in the app object and the local database, push setup is attempted, the number is
 * saved as the current user, and the main screen opens. The countdown is the only state shared
 * between clicks, and onDestroy stops it.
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
import com.brivivel.fenhong.microshop.MainActivity;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.CountDownUtil;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import org.json.JSONObject;

public class PasswordActivity extends BaseActivity {
	@ViewInject(parentId=R.id.comtop, value=R.id.headTV)TextView headTV;
	@ViewInject(parentId=R.id.comtop, value=R.id.comment)ImageView comment;
	@ViewInject(R.id.ednum)EditText ednum;
	@ViewInject(R.id.edpwd)EditText edpwd;
	@ViewInject(R.id.btn_auth)Button btn_auth;
	@ViewInject(R.id.edcode)EditText edcode;
	private CountDownUtil cdUtils;
	@Override
	public void init() {
		// Assigned before super.init() runs, so anything the base init reads from it already sees
		// true.
		notExitFlag=true;
		super.init();
		setContentView(R.layout.activity_password);
		fhapp.AddActivity(this);
		// Injection must follow setContentView so the annotated fields find their views; the
		// header lines below depend on it.
		ViewUtils.inject(this);
		headTV.setText("找回密码");
		comment.setVisibility(View.INVISIBLE);
	}
	@OnClick({R.id.btn_submit,R.id.btn_auth,R.id.tv_return})
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.tv_return:
			finish();
			break;
		case R.id.btn_submit:
			// The phone number is passed both as num and as uname.
			dosubmit(ednum.getText().toString(),edcode.getText().toString(),edpwd.getText().toString(),ednum.getText().toString());			
			break;
		case R.id.btn_auth:
			// Needs exactly 11 characters and a pass from BaseLib.isMobileNO; a 10-digit entry
			// shakes the field and shows a format error instead of starting the countdown.
			if (ednum.length()==11&&BaseLib.isMobileNO(ednum.getText().toString())) {
				// The field is replaced on each valid press, and onDestroy stops whichever
				// countdown is current.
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
		   				// The code request is made from onStart, so it is sent only when a
		   				// countdown actually begins, with the button already disabled.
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
		// Passes "1" as the third argument, where the registration screen passes null.
		baseBO.getcode(phoneno,null,"1").setCallBack(new WebServiceUtil.WebServiceCallBack() {				
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json=new JSONObject(result);
							// getString throws when a key is missing, which lands in the catch and
							// shows the generic failure text.
							String res=json.getString("result");
							String err=json.getString("error");
							// A result of "1" means the code was sent; any other result shows the
							// server's error text.
							if (TextUtils.equals(res, "1")) {
								baseFunc.ShowMsgLT("验证码已发出,请注意接收");
							}
							else baseFunc.ShowMsgLT(err);
						} catch (Exception e) {
							baseFunc.ShowMsgLT("验证码获取失败");
						}
						
					}
					
					@Override
					public void onError(String msg) {
						// The countdown is not stopped here, so the button stays disabled until it
						// runs out.
						baseFunc.ShowMsgST("验证码获取失败");
					}
				}).invokeByGET();
	}
	private void dosubmit(final String num, String code,String pwd,String uname){
		// Fields are checked in the order number, code, password; the first failure shakes that
		// field and returns without calling the server.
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
		baseBO.resetPwd(num, code, pwd).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				String err = null;
				try {
					JSONObject json=new JSONObject(result);
					String res=json.getString("result");
					err=json.getString("error");
					// Success is judged by error being "0"; the result value then holds the user
					// as JSON.
					if (TextUtils.equals("0", err)) {						 
						User u=new Gson().fromJson(res, User.class);//JSON转类
						fhapp.setUser(u);
						db.saveOrUpdate(u);
						// The user is stored before push setup and the preference write, and
						// finish closes this screen after the main screen is started.
						TryLoginLogic();
						PreferenceUtils.setPrefString(mContext, "current_user", num);
						baseFunc.GOTOActivity(MainActivity.class);
						finish();
					}
					else{
						baseFunc.ShowMsgLT("登录失败");
						Log.e("resetError", err);
					}
				} catch (Exception e) {
					baseFunc.ShowMsgLT("登录失败");
					Log.e("resetError", e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgLT("登录失败");
			}
		}).invokeByPOST();		
	}
	@OnClick(parentId=R.id.comtop, value=R.id.backBtn)
	public void onbackBtn(View btn){
		finish();
	}
	/**
	 * 初始化推送服务，失败时忽略
	 */
	private void TryLoginLogic(){
		try {
			fhapp.initXG(mContext);
		} catch (Exception e) {
			 
		}
	}

	@Override
	protected void onDestroy() {
		// Null unless the code button was pressed with a valid number.
		if (cdUtils != null) {
			cdUtils.stopUtils();
		}
		super.onDestroy();
	}
}
