/*
 * Drives the login screen: it pre-fills the account and password from a JSON "VAL" extra or the
 * stored "current_user" preference, and enables the login button only while the account field has
 * text. Password login goes through baseBO.login. The WeChat, QQ and Weibo buttons run a
 * ThirdLoginUtil authorization, and its success payload is turned into JSON with Gson and posted
 * through baseBO.third_login. Both paths handle success the same way: they set the returned User
 * on fhapp, run TryLoginLogic, write the account preference, open MainActivity and finish this
 * activity. Failures call fhapp.ClearUserData and show a toast.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.demo.ThirdLoginUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.MainActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.QQAuth;
import com.brivivel.fenhong.microshop.Model.SinaAuth;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.Model.WechatAuth;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.guide.GuideActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private String	mPageName				= "登录界面";
	@ViewInject(R.id.edaccount)
	EditText		edaccount;
	@ViewInject(R.id.edpwd)
	EditText		edpwd;
	@ViewInject(R.id.edcode)
	EditText		edcode;
	@ViewInject(R.id.btn_login)
	Button			btn_login;
	@ViewInject(R.id.btn_auth)
	TextView		btn_auth;
	/**
	 * These hold the credentials read from the "VAL" extra. A non-null pwdtmp starts an automatic
	 * login at the end of init.
	 */
	private String	acctmp;
	private String	pwdtmp;

	@Override
	public void init() {
		// Set before super.init() so the flag is already in place while the base class
		// initializes.
		notExitFlag = true;
		super.init();

		setContentView(R.layout.activity_login);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

		// The watcher keeps the button state in step with the account field: empty text gives a
		// disabled, gray button and any text gives an enabled, red one. Only the account is
		// checked, so an empty password is caught later in dologin.
		edaccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (edaccount.getText().length() == 0) {
					btn_login.setEnabled(false);
					btn_login.setBackgroundResource(R.drawable.shape_input_login_gray);
				} else {
					btn_login.setEnabled(true);
					btn_login.setBackgroundResource(R.drawable.shape_input_login_red);
				}

			}
		});
		// Set to true only when the extra parses to an entity with a non-null id.
		Boolean isreg = false;
		// Any failure is swallowed: a missing extras bundle, bad JSON or a null entity all leave
		// the fields empty and isreg false.
		try {
			String val = getIntent().getExtras().getString("VAL");
			Gson gson = new Gson();
			ComWebEntity regu = gson.fromJson(val, ComWebEntity.class);
			if (regu != null && regu.id != null)
				isreg = true;
			// These fields are assigned even when id is null, so a title and content without an id
			// still fill the fields and can still trigger auto-login.
			acctmp = regu.title;
			pwdtmp = regu.content;
			edaccount.setText(acctmp);
			edpwd.setText(pwdtmp);
		} catch (Exception e) {
		}

		// With no current user and no valid extra, the guide screen is opened on top of this one.
		if (user == null && !isreg) {
			baseFunc.GOTOActivity(GuideActivity.class);
		}
		if (user != null) {
			// The saved "current_user" value wins over the user's member_mobile, which is used
			// only when no preference is stored.
			edaccount.setText(PreferenceUtils.getPrefString(mContext, "current_user", user.member_mobile));
		}
		if (pwdtmp != null) {
			login(acctmp, pwdtmp);
		}
	}

	// 事件响应定义
	@OnClick({ R.id.btn_login, R.id.tvregister, R.id.tv_agreement, R.id.iv_wx, R.id.iv_qq, R.id.iv_weibo })
	public void onViewClick(View v) {

		switch (v.getId()) {
		case R.id.iv_wx:
			// 微信点击
			LoginByWechat();
			break;
		case R.id.iv_qq:
			// qq点击
			LoginByQQ();
			break;
		case R.id.iv_weibo:
			// 微博点击
			LoginBySina();
			break;
		case R.id.btn_login:
			dologin(edaccount.getText().toString(), edpwd.getText().toString());
			break;
		case R.id.tvregister:
			baseFunc.GOTOActivity(RegisterActivity.class);
			break;
		case R.id.tv_agreement:
			baseFunc.GOTOActivity(PasswordActivity.class);
			break;

		}

	}

	/**
	 * The three social login methods differ only in the auth model and the type tag they send
	 * ("qq", "sina", "wx"), and in which avatar and name fields they pass on.
	 */
	private void LoginByQQ() {
		new ThirdLoginUtil(mContext).setQQCallBack(new ThirdLoginUtil.qqLoginCallBack() {
			@Override
			public void onSuccess(QQAuth res) {
				thirdlogin(new Gson().toJson(res), "qq", res.figureurl_qq_2, res.nickname);
			}

			@Override
			public void onError() {
				baseFunc.ShowMsgST("授权出错");
			}

			@Override
			public void onCancel() {
				baseFunc.ShowMsgST("取消授权");
			}

		}).QQLogin();
	}

	private void LoginBySina() {
		new ThirdLoginUtil(mContext).setSinaCallBack(new ThirdLoginUtil.sinaLoginCallBack() {

			@Override
			public void onSuccess(SinaAuth sa) {
				thirdlogin(new Gson().toJson(sa), "sina", sa.avatar_large, sa.name);
			}

			@Override
			public void onError() {
				baseFunc.ShowMsgST("授权出错");
			}

			@Override
			public void onCancel() {
				baseFunc.ShowMsgST("取消授权");

			}
		}).sinalogin();

	}

	private void LoginByWechat() {
		new ThirdLoginUtil(mContext).setweChatCallBack(new ThirdLoginUtil.weChatLoginCallBack() {

			@Override
			public void onSuccess(WechatAuth wa) {
				thirdlogin(new Gson().toJson(wa), "wx", wa.headimgurl, wa.nickname);
			}

			@Override
			public void onError() {
				baseFunc.ShowMsgST("授权出错");
			}

			@Override
			public void onCancel() {
				baseFunc.ShowMsgST("取消授权");
			}
		}).wechatLogin(null);
	}

	private void thirdlogin(final String info, final String type, final String img, final String nick) {

		baseBO.third_login(info, type).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					// A result of "unbound" means the social account has no matching user here. In
					// that case type, info, img and nick are packed into JSON and passed to
					// ThirdRegisterActivity instead of logging in.
					if (TextUtils.equals(res, "unbound")) {
						JSONObject obj = new JSONObject();
						obj.put("type",  type);
						obj.put("info", info);
						obj.put("img", img);
						obj.put("nick", nick);
						baseFunc.GOTOActivity(ThirdRegisterActivity.class, obj.toString());
					} else {

						// Any other result is parsed as a User JSON string. Parse errors land in
						// the catch below.
						User u = new Gson().fromJson(res, User.class);
						fhapp.setUser(u);
						db.deleteAll(User.class);
						db.save(u);
						TryLoginLogic();
						// Third-party login stores the returned member_mobile, while password
						// login stores the account as typed.
						PreferenceUtils.setPrefString(mContext, "current_user", u.member_mobile);
						baseFunc.GOTOActivity(MainActivity.class);
						finish();
					}
				} catch (Exception e) {
					fhapp.ClearUserData(mContext);
					baseFunc.ShowMsgST("授权失败");
				}
			}

			@Override
			public void onError(String msg) {
				fhapp.ClearUserData(mContext);
				baseFunc.ShowMsgST("授权失败");
			}
		}).invokeByPOST();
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

	private void dologin(final String account, final String pwd) {
		fhapp.ClearUserData(mContext);
		// The empty-account check comes first, so when both fields are blank only the account
		// field shakes.
		if (account.equals("") || account == null) {
			YoYo.with(Techniques.Shake).duration(700).playOn(edaccount);
			baseFunc.ShowMsgST("请输入账号或手机号");
			return;
		}
		if (pwd.equals("") || pwd == null) {
			YoYo.with(Techniques.Shake).duration(700).playOn(edpwd);
			baseFunc.ShowMsgST("请输入密码");
			return;
		}

		login(account, pwd);

	}

	private void login(final String account, final String pwd) {

		baseBO.login(account, pwd).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					// getString throws if "error" is missing, which sends the response to the
					// catch block and shows a generic failure.
					String err = json.getString("error");
					// An error value of exactly "0" counts as success. For example, {"error":"1"}
					// shows the wrong-credentials toast and logs "1".
					if (TextUtils.equals(err, "0")) {
						User u = new Gson().fromJson(res, User.class);
						fhapp.setUser(u);
						db.deleteAll(User.class);
						db.save(u);
						TryLoginLogic();
						// Saving the typed account here lets init pre-fill it on the next visit.
						PreferenceUtils.setPrefString(mContext, "current_user", account);
						baseFunc.GOTOActivity(MainActivity.class);
						finish();
					} else {
						baseFunc.ShowMsgLT("用户名或密码错误!");
						Log.e("login_json", err);
					}

				} catch (Exception e) {
					fhapp.ClearUserData(mContext);
					baseFunc.ShowMsgLT("登录失败");
					Log.e("login_db", e.getMessage());
				}
			}

			@Override
			public void onError(String msg) {
				fhapp.ClearUserData(mContext);
				Log.e("login_http", msg);
				baseFunc.ShowMsgLT("登录失败");

			}
		}).invokeByPOST();
	}

	/**
	 * initXG exceptions are swallowed, so the navigation after this call always goes ahead.
	 */
	private void TryLoginLogic() {
		try {
			fhapp.initXG(mContext);
		} catch (Exception e) {

		}

	}
}
