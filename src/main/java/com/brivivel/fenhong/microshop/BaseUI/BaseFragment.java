/*
 * Shared base for the app's fragments. In onCreate, init pulls helpers from the host activity and
 * the FHApp application object: the database, the cached user, the image loader and the share
 * helper. Each onResume reloads the user and own-shop record from the local database and pushes
 * the user back into FHApp. It may also show a re-login dialog that sends the host activity to
 * LoginActivity.
 */
package com.brivivel.fenhong.microshop.BaseUI;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.ShareSDK;

import com.brivivel.fenhong.microshop.Base.ShareUtils;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.LoginActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {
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
	/**
	 * True when there is no user, no member name, or the name equals the mobile number; nothing in
	 * this class sets it back to false.
	 */
	public Boolean uname_notExisit = false;// 初始化姓名手机场景
	/**
	 * When true, onResume never shows the re-login dialog.
	 */
	public Boolean notExitFlag = false;// 账号被挤掉标记
	/*---------------颜色--------------------*/
	public final static int COLOR_GREEN = Color.rgb(49, 203, 67);
	public final static int COLOR_RED = Color.rgb(255, 71, 119);
	public final static int COLOR_666 = Color.rgb(0x66, 0x66, 0x66);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		try {
			// The first stored User replaces the one init took from FHApp; any database error
			// leaves user null.
			user = db.findFirst(User.class);
			fhapp.setUser(user);
		} catch (Exception e) {
			user = null;
		}
		// This reduces to: a stored user with a member_id but no token, and notExitFlag unset; a
		// missing user never triggers the dialog here.
		if ((user == null || user.token == null) && !notExitFlag
				&& user != null && user.member_id != null) {
			confirmLogin();
		}
		// 初始化姓名场景初始
		if (user == null || user.member_name == null
				|| TextUtils.equals(user.member_mobile, user.member_name))
			uname_notExisit = true;
		// 初始化自己店铺id
		try {
			// If no row is found, FHApp is asked to fetch the shop and ownshopid stays empty until
			// a later resume finds the row.
			OwnShopList own = db.findFirst(OwnShopList.class);
			if (own != null)
				ownshopid = own.shop_id;
			else {
				fhapp.getmyOwnShop(mContext);
				ownshopid = "";
			}
		} catch (Exception e) {
			ownshopid = "";
		}
	}

	public void init() {
		// The host is cast to Activity below, so init must run while the fragment is attached, as
		// it does in onCreate.
		mContext = getActivity();
		baseFunc = new BaseFunc(mContext);
		baseBO = new BaseBO(mContext);
		bUtils = new BitmapUtils(mContext);
		bUtils.configDefaultLoadingImage(R.drawable.default_banner);
		fhapp = (FHApp) ((Activity) mContext).getApplication();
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
		// Dismissal by any route, not only the confirm button, opens LoginActivity and finishes
		// the host activity.
		sad.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				baseFunc.GOTOActivity(LoginActivity.class);
				((Activity) mContext).finish();
			}
		});
		sad.show();
	}
}
