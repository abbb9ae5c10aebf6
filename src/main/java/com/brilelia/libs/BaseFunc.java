package com.brilelia.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 绑定某个 Context 的常用操作: 提示、跳转、选择文件、弹出菜单等
 */
public class BaseFunc {
	/** 界面间传值统一使用的 Intent extra 名 */
	private static final String EXTRA_VAL = "VAL";
	/** SelectFile(String) 使用的请求码 */
	private static final int REQUEST_SELECT_FILE = 1009;

	private Context mContext;
	/** 最近一次 ShowPopUpMenu 显示的弹窗 */
	public PopupWindow wnd;

	public BaseFunc(Context context) {
		this.mContext = context;
	}

	public void ShowMsgST(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}

	public void ShowMsgLT(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * 非主线程调用时转到主线程显示
	 */
	private void showToast(final String msg, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(mContext, msg, duration).show();
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, duration).show();
			}
		});
	}

	public void GOTOActivity(Class<?> cls) {
		GOTOActivity(cls, null);
	}

	/**
	 * 跳转到 cls, val 不为空时放入 extra "VAL"
	 */
	public void GOTOActivity(Class<?> cls, String val) {
		Intent intent = buildIntent(cls, val);
		if (!(mContext instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 需要 Context 为 Activity
	 */
	public void GOTOActivityForResult(Class<?> cls, int requestCode) {
		GOTOActivityForResult(cls, null, requestCode);
	}

	public void GOTOActivityForResult(Class<?> cls, String val, int requestCode) {
		((Activity) mContext).startActivityForResult(buildIntent(cls, val), requestCode);
	}

	private Intent buildIntent(Class<?> cls, String val) {
		Intent intent = new Intent(mContext, cls);
		if (val != null)
			intent.putExtra(EXTRA_VAL, val);
		return intent;
	}

	/**
	 * 当前网络: 0 无网络, 其它为 ConnectivityManager 的网络类型 + 1
	 */
	public int getNetworkType() {
		try {
			ConnectivityManager cm = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return 0;
			return info.getType() + 1;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 屏幕分辨率: flag 为 0 返回宽度(px), 否则返回高度(px)
	 */
	public int GetScreenResolution(int flag) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		return flag == 0 ? dm.widthPixels : dm.heightPixels;
	}

	/**
	 * 选择文件, 结果以请求码 1009 返回
	 */
	public void SelectFile(String mime) {
		SelectFile(mime, REQUEST_SELECT_FILE);
	}

	public void SelectFile(String mime, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(mime);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		((Activity) mContext).startActivityForResult(intent, requestCode);
	}

	/**
	 * 在 anchor 下方弹出菜单 content, 点击外部关闭; 弹窗保存在 wnd
	 */
	public void ShowPopUpMenu(View content, View anchor, boolean focusable) {
		if (wnd != null && wnd.isShowing())
			wnd.dismiss();
		if (content.getParent() instanceof ViewGroup)
			((ViewGroup) content.getParent()).removeView(content);
		wnd = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
		wnd.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		wnd.setOutsideTouchable(true);
		wnd.showAsDropDown(anchor);
	}

	/**
	 * 是否为纯数字
	 */
	public boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 按格式输出当前时间, 如 "yyyy"
	 */
	public String FormatCurDate(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
	}
}
