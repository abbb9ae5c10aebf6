/*
 * Shared base for the app's activities. In onCreate, init gathers helpers from FHApp, starts
 * ShareSDK and push setup, and flags a missing display name. Each onResume reloads the user and
 * own-shop record from the local database and forces a re-login dialog when no token is stored;
 * onPause and finish close the analytics, push and share sessions. Subclasses also get helpers for
 * SMS codes, repeated view animations, visit ids, fonts and token errors; these use user and
 * baseFunc, so they assume init has run.
 */
package com.brivivel.fenhong.microshop.BaseUI;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.ShareSDK;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.ShareUtils;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.LoginActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.nineoldandroids.animation.Animator;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.CountDownUtil;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class BaseFragmentActivity extends FragmentActivity {
	/*---------------APP全局参数--------------------*/
	public FHApp fhapp;
	public User user = null;
	public DbUtils db;
	public BitmapUtils bUtils;
	public ShareUtils shareUtils;
	public BaseFunc baseFunc;
	public BaseBO baseBO;
	public Context mContext;
	public String ownshopid;// 自己店铺id
	public Boolean uname_notExisit = false;// 初始化姓名手机场景
	/**
	 * When true, onResume skips the re-login dialog even if the token is missing.
	 */
	public Boolean notExitFlag = false;// 账号被挤掉标记
	/*---------------颜色--------------------*/
	public final static int COLOR_GREEN = Color.rgb(49, 203, 67);
	public final static int COLOR_RED = Color.rgb(255, 71, 119);
	public final static int COLOR_666 = Color.rgb(0x66, 0x66, 0x66);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	public void init() {
		mContext = this;
		baseFunc = new BaseFunc(mContext);
		baseBO = new BaseBO(mContext);
		bUtils = new BitmapUtils(mContext);
		bUtils.configDefaultLoadingImage(R.drawable.default_banner);
		fhapp = (FHApp) getApplication();
		db = fhapp.getdb();
		user = fhapp.getuser();
		shareUtils = new ShareUtils(mContext, fhapp);
		ShareSDK.initSDK(mContext);
		initdata();
	}

	// --------------------安检--------------------------------
	private void initdata() {
		// 初始化姓名场景初始
		if (user == null || user.member_name == null
				|| TextUtils.equals(user.member_mobile, user.member_name))
			uname_notExisit = true;
		fhapp.initXG(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Reloaded on every resume, so a token cleared by chkToken in another screen is seen
			// here.
			user = db.findFirst(User.class);
			fhapp.setUser(user);
		} catch (Exception e) {
			user = null;
		}
		// Unlike BaseFragment, this also fires when no user is stored at all.
		if ((user == null || user.token == null) && !notExitFlag)
			confirmLogin();
		// 初始化姓名场景初始
		if (user == null || user.member_name == null
				|| TextUtils.equals(user.member_mobile, user.member_name))
			uname_notExisit = true;
		try {
			OwnShopList own = db.findFirst(OwnShopList.class);
			if (own != null)
				ownshopid = own.shop_id;
			else {
				// With no stored shop row, FHApp is asked to load it and ownshopid stays empty
				// until a later resume finds the row.
				fhapp.getmyOwnShop(mContext);
				ownshopid = "";
			}
		} catch (Exception e) {
			ownshopid = "";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Matches the Umeng onResume call; push and analytics stop tracking this screen here.
		XGPushManager.onActivityStoped(this);
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		super.finish();
		// ShareSDK is started in init, so stopping it on finish keeps one start and one stop per
		// activity.
		ShareSDK.stopSDK(mContext);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls see it instead of the one that first
		// launched the activity.
		setIntent(intent);
	}

	/******************************** 通用 ************************************/

	/**
	 * 获取手机验证码
	 * @param phone
	 * @param btnauth
	 */
	public void getCode(String phone, final TextView btnauth) {
		// 验证手机号
		if (phone == null || phone.length() == 0 || !BaseLib.isMobileNO(phone)) {
			// Returns before the countdown starts, so an invalid number leaves the button enabled.
			baseFunc.ShowMsgST("手机号格式不正确");
			return;
		}
		// 发动画
		new CountDownUtil(60).setCDCallBack(new CountDownUtil.CDCallBack() {

			@Override
			public void onTask(int count) {
				String second = String.valueOf(count);
				btnauth.setText(second + "秒");
			}

			@Override
			public void onStop() {
				btnauth.setEnabled(true);
				btnauth.setText("获取验证码");
			}

			@Override
			public void onStart() {
				btnauth.setEnabled(false);
			}
		}).start();
		// 发送短信
		baseBO.getcode(phone, user == null ? null : user.member_id, null).setCallBack(
				new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// A reply without "result" or "error" throws here and shows the
							// generic failure message.
							String res = json.getString("result");
							String err = json.getString("error");
							if (res.equals("1")) {
								baseFunc.ShowMsgLT("验证码已发出,请注意接收");
							} else {
								baseFunc.ShowMsgLT(err);
							}
						} catch (Exception e) {
							baseFunc.ShowMsgLT("验证码获取失败");
						}
					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgLT("验证码获取失败");
					}
				}).invokeByGET();
	}

	// 确认登录
	private void confirmLogin() {
		SweetAlertDialog sad = new SweetAlertDialog(mContext,
				SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
				.setContentText("安全信息已重置,为确保账号安全\n请重新登录")
				.setConfirmText("确定");
		sad.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		});
		sad.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				baseFunc.GOTOActivity(LoginActivity.class);
				finish();
			}
		});
		sad.show();
	}

	// -----------------Animation Repeat-----------------------
	public void YOYORepeate(final Techniques technique, final View target, final long duration) {
		YoYo.with(technique).duration(duration).withListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				try {
					// 视图的tag保存剩余重复次数
					Object tag = target.getTag();
					// A null tag plays once with no callback; a non-numeric tag throws and the
					// error is swallowed.
					if (tag != null) {
						int count = Integer.valueOf(tag.toString());
						target.setTag(count - 1);
						if (count > 0) {
							YOYORepeate(technique, target, duration);
						}
						if (count == 0) {
							onYOYORepeateEnd();
						}
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).playOn(target);
	}

	/**
	 * Hook for subclasses, called once a tag-driven repeat sequence has finished.
	 */
	public void onYOYORepeateEnd() {
	}

	public String getVid() {
		String vid = "";
		long tstamp;
		tstamp = System.currentTimeMillis() / 1000;
		vid = Long.toString(tstamp);
		// Needs a loaded user; for example, member_id 42 at 1700000000123 ms gives
		// "42@1700000000".
		vid = user.member_id + "@" + vid;
		return vid;
	}

	/******************************** 设置所有字体 ************************************/
	public void setFont(ViewGroup group, Typeface font) {
		int count = group.getChildCount();
		View v;
		for (int i = 0; i < count; i++) {
			v = group.getChildAt(i);
			// EditText and Button extend TextView, so the cast holds; other ViewGroups are walked
			// recursively.
			if (v instanceof TextView || v instanceof EditText
					|| v instanceof Button) {
				((TextView) v).setTypeface(font);
			} else if (v instanceof ViewGroup)
				setFont((ViewGroup) v, font);
		}
	}

	/******************************** token验证 ************************************/
	public Boolean chkToken(String err) {
		Boolean b = false;
		// Only these two error codes count as token failures; any other value returns false and
		// changes nothing.
		if (TextUtils.equals("invalid_token", err)
				|| TextUtils.equals("outdate_token", err)) {
			baseFunc.ShowMsgST("密钥已失效,请重新登录");
			try {
				// Clearing the stored token makes the next resumed screen of this class show the
				// re-login dialog.
				user.token = null;
				db.update(user);
				finish();
			} catch (Exception e) {
			}
			// Still returns true if the database update fails, since that error is swallowed and
			// finish is skipped.
			b = true;
		}
		return b;
	}
}
