/*
 * Binds a phone number to an account authorized through a third party. init reads type, info, img
 * and nick from a JSON string in the "VAL" extra, and closes the screen when type or info is
 * missing. The auth button checks the number and starts a 60-second countdown whose onStart
 * requests a code through getcode. Submit checks the inputs and posts third_bind: a "register"
 * result sends type, info, code and num on to ThirdBindActivity, while any other result is stored
 * as the current User before MainActivity opens. cdUtils is shared by the click handler, getcode
 * and onDestroy.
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
import com.brilelia.toolkits.widgets.CircleImageView;

import org.json.JSONObject;

public class ThirdRegisterActivity extends BaseActivity {
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	@ViewInject(R.id.profile_image)
	CircleImageView profile_image;
	@ViewInject(R.id.tv_nick)
	TextView tv_nick;
	@ViewInject(R.id.ednum)
	EditText ednum;
	@ViewInject(R.id.edcode)
	EditText edcode;
	@ViewInject(R.id.btn_auth)
	Button btn_auth;

	/**
	 * img and nick keep these defaults whenever their keys are not reached during parsing in init.
	 */
	private String type, info, img = "", nick = "分红微店";
	private CountDownUtil cdUtils;

	@OnClick(parentId = R.id.llcomtop, value = R.id.backBtn)
	public void onbackBtn(View v) {
		finish();
	}

	@Override
	public void init() {
		notExitFlag = true;
		super.init();
		setContentView(R.layout.activity_third_register);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		comment.setVisibility(View.INVISIBLE);
		// Any failure here (no extra, bad JSON, a missing key) is swallowed, and keys after the
		// failing one are skipped; for example, a JSON string without "img" leaves img as "" and
		// nick at its default.
		try {
			JSONObject obj = new JSONObject(getIntent().getExtras().getString("VAL"));
			type = obj.getString("type");
			info = obj.getString("info");
			img = obj.getString("img");
			nick = obj.getString("nick");
		} catch (Exception e) {
		}
		// finish() does not return from init, so the lines below still run with the default image
		// and nick.
		if (type == null || info == null) {
			baseFunc.ShowMsgST("授权异常,请重新授权!");
			finish();
		}
		bUtils.display(profile_image, img);
		tv_nick.setText(nick);
		headTV.setText("绑定手机号");
	}

	@OnClick({ R.id.btn_submit, R.id.btn_auth })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			dosubmit(ednum.getText().toString(), edcode.getText().toString());
			break;
		case R.id.btn_auth:
			// The length of 11 is checked before isMobileNO, so the countdown only starts for an
			// 11-character number that also passes that check.
			if (ednum.length() == 11 && BaseLib.isMobileNO(ednum.getText().toString())) {
				cdUtils = new CountDownUtil(60);
				cdUtils.setCDCallBack(new CountDownUtil.CDCallBack() {

					@Override
					public void onTask(int seconds) {
						String count = String.valueOf(seconds);
						btn_auth.setText(count + "秒");
					}

					@Override
					public void onStop() {
						btn_auth.setEnabled(true);
						btn_auth.setText("获取验证码");
					}

					@Override
					public void onStart() {
						// Disabling the button for the length of the countdown blocks repeat code
						// requests until onStop enables it again.
						btn_auth.setEnabled(false);
						getcode(ednum.getText().toString());
					}
				}).start();
			} else {
				YoYo.with(Techniques.Shake).duration(700).playOn(ednum);
				baseFunc.ShowMsgST("手机号格式不正确");
			}
			break;
		}
	}

	private void getcode(String phoneno) {
		baseBO.getcode(phoneno, null, "1").setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					// getString throws when "error" is absent, so a reply without that key lands
					// in the catch and shows the failure toast even if result is "1".
					String err = json.getString("error");
					if (res.equals("1")) {
						baseFunc.ShowMsgLT("验证码已发出,请注意接收");
					} else {
						// A taken number stops the countdown early, since no code was sent.
						if ("number_exists".equals(err)) {
							cdUtils.stopUtils();
							baseFunc.ShowMsgLT("该手机号已经被注册了哦,绑定即可!");
						} else {
							baseFunc.ShowMsgLT("验证码发送失败!");
						}
					}
				} catch (Exception e) {
					baseFunc.ShowMsgLT("验证码获取失败");
				}
			}

			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgST(msg);
			}
		}).invokeByGET();
	}

	private void dosubmit(final String num, final String code) {
		// Submit checks only isMobileNO, not the 11-character length that the auth button also
		// requires.
		if (!BaseLib.isMobileNO(num)) {
			YoYo.with(Techniques.Shake).duration(700).playOn(ednum);
			baseFunc.ShowMsgST("手机号格式不正确");
		} else if (edcode.length() < 1) {
			YoYo.with(Techniques.Shake).duration(700).playOn(edcode);
			baseFunc.ShowMsgST("验证码不能为空");
		} else {
			baseBO.third_bind(info, type, num, code).setCallBack(new WebServiceUtil.WebServiceCallBack() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						String res = json.getString("result");
						String err = json.getString("error");
						// An error of "0" means success; any other error text is shown to the user
						// as it is.
						if (TextUtils.equals(err, "0")) {
							baseFunc.ShowMsgST("验证成功!");
							// "register" means no account exists yet, so the bind details and
							// entered code move to ThirdBindActivity as one JSON string.
							if (TextUtils.equals("register", res)) {
								try {
									JSONObject obj = new JSONObject();
									obj.put("type", type);
									obj.put("info", info);
									obj.put("code", code);
									obj.put("num", num);
									baseFunc.GOTOActivity(ThirdBindActivity.class, obj.toString());
								} catch (Exception e) {
								}
							} else {
								// Any result other than "register" is parsed as a User JSON
								// object; a parse failure lands in the outer catch.
								User u = new Gson().fromJson(res, User.class);
								fhapp.setUser(u);
								// Deleting before saving leaves exactly one stored User, the one
								// now logged in.
								db.deleteAll(User.class);
								db.save(u);
								PreferenceUtils.setPrefString(mContext, "current_user", u.member_mobile);
								baseFunc.GOTOActivity(MainActivity.class);
								finish();
							}
						} else {
							baseFunc.ShowMsgLT(err);
						}
					} catch (Exception e) {
						baseFunc.ShowMsgLT("验证失败,请重试!");
					}
				}

				@Override
				public void onError(String msg) {
					baseFunc.ShowMsgST("验证失败,请重试!");
				}
			}).invokeByPOST();
		}
	}

	@Override
	protected void onDestroy() {
		// cdUtils exists only after a valid auth tap, so it may still be null here.
		if (cdUtils != null) {
			cdUtils.stopUtils();
		}
		super.onDestroy();
	}
}
