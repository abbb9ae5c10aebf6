/*
 * Last step of a third-party sign-up, where the user sets a password. init reads a JSON extra
 * named "VAL" for type, info, code and num, and closes the screen with a message if type or info
 * is missing. On submit, a non-empty password is posted with those values through third_register.
 * An "error" of "0" means success: the returned user is stored in the app, in the database and as
 * the current_user preference, and then MainActivity opens.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.MainActivity;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.webservice.WebServiceUtil;

import org.json.JSONObject;

public class ThirdBindActivity extends BaseActivity {

	private String type,info,code,num;
	
	@ViewInject(value=R.id.comment,parentId=R.id.comtop)
	ImageView comment;
	
	@ViewInject(value=R.id.headTV,parentId=R.id.comtop)
	TextView headTV;
	
	@ViewInject(R.id.btn_auth)
	Button btn_auth;
	
	@ViewInject(R.id.edpwd)
	EditText edpwd;
	
	@Override
	public void init() {
		notExitFlag = true;
		super.init();
		setContentView(R.layout.activity_third_bind);
		fhapp.AddActivity(this);
		// Injection must follow setContentView so the annotated fields bind to the inflated
		// layout; until then they stay null and the next line would throw.
		ViewUtils.inject(this);
		
		comment.setVisibility(View.INVISIBLE);
		try {
			// getString throws on the first missing key, so any key after it stays null; every
			// parse failure is swallowed here.
			JSONObject obj = new JSONObject(getIntent().getExtras().getString("VAL"));
			type = obj.getString("type");
			info = obj.getString("info");
			code = obj.getString("code");
			num = obj.getString("num");
		} catch (Exception e) {
		}
		
		// Only type and info are checked, so a null code or num still reaches the request.
		// finish() does not return from init, so the title is still set.
		if (type==null || info==null) {
			baseFunc.ShowMsgST("授权异常,请重新授权!");
			finish();
		}
		
		headTV.setText("设置密码");
	}

	@OnClick(value=R.id.backBtn,parentId=2131099662)
	public void onbackBtn(View view){
		finish();
	}
	
	@OnClick(R.id.btn_submit)
	public void onViewClick(View view){
		switch (view.getId()) {
		case R.id.btn_submit:
			dosubmit(edpwd.getText().toString());
			break;

		default:
			break;
		}
	}

	private void dosubmit(String pwd){
		
		// The check reads the EditText length, not the pwd parameter, though both hold the same
		// text; an empty field shakes for 700 ms and nothing is sent.
		if (edpwd.length()<1) {
			YoYo.with(Techniques.Shake).duration(700).playOn(edpwd);
			baseFunc.ShowMsgST("密码不能为空");
			return;
		}
		
		 // Arguments go in the order info, type, num, code, pwd, which differs from the order they
		 // are parsed in init.
		 baseBO.third_register(info, type, num, code, pwd).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					
					// On success the "result" field holds the user JSON. All stored User rows are
					// deleted before the save, so the table ends up holding only this user.
					if (TextUtils.equals(err, "0")) {
						User u = new Gson().fromJson(res, User.class);
						fhapp.setUser(u);
						db.deleteAll(User.class);
						db.save(u);
						PreferenceUtils.setPrefString(mContext,
								"current_user", u.member_mobile);
						baseFunc.GOTOActivity(MainActivity.class);
						finish();
					}else if (TextUtils.equals("验证码过期", err)) {
						baseFunc.ShowMsgLT("操作超时,请重新验证!");
						finish();
					}
					else {
						baseFunc.ShowMsgLT(err);
					}
				} catch (Exception e) {
					// Malformed JSON, a missing key or a database failure all end here with the
					// same generic failure message.
					baseFunc.ShowMsgLT("注册失败!");
				}
			}
			
			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgST("注册失败!");
			}
		}).invokeByPOST();
		 
		
	}
}
