/*
 * Static helpers shared by the shop screens: navigation through BaseFunc, phone and email checks,
 * system intents for home, browser, dialer, camera and clipboard, a cached icon font, enabling
 * whole view trees, days in a month, turning a picked image Uri into a file path, and SweetAlert
 * dialogs. No method keeps state except the cached Typeface, which is loaded from assets once it
 * succeeds and then reused.
 */
package com.brivivel.fenhong.microshop.Base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brilelia.libs.BaseFunc;

import java.io.File;
import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * 公共静态工具: 页面跳转、格式校验、系统意图、提示框等
 */
public class BaseLib {
	/** assets 中的图标字体 */
	private static final String ICON_FONT = "fonts/iconfont.ttf";
	/**
	 * Exactly 11 digits starting with 1, e.g. 12345678901 matches, while a 10-digit string or one
	 * with a + or spaces does not.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile(
			"^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * Set on first use by setTypeFace; it stays null if the asset fails to load, so each later
	 * call tries again.
	 */
	private static Typeface iconFont;

	/**
	 * 跳转到 cls, val 不为空时放入 extra "VAL"
	 */
	public static void GOTOActivity(Context ctx, Class<?> cls, String val) {
		startActivity(ctx, cls, val);
	}

	/**
	 * 跳转到 cls, 不带参数
	 */
	public static void GotoActivity(Context ctx, Class<?> cls) {
		startActivity(ctx, cls, null);
	}

	/**
	 * 跳转到 cls, val 可为 null; 非 Activity 的 context(如推送广播)同样可用
	 */
	public static void gotoActivity(Context ctx, Class<?> cls, String val) {
		startActivity(ctx, cls, val);
	}

	/**
	 * All three navigation entry points end here, so BaseFunc alone decides how the activity is
	 * started and how val is passed.
	 */
	private static void startActivity(Context ctx, Class<?> cls, String val) {
		new BaseFunc(ctx).GOTOActivity(cls, val);
	}

	public static int dp2px(Context ctx, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel, e.g. density 1.5 and 3dp give
		// 4.5 + 0.5 = 5 rather than 4.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				ctx.getResources().getDisplayMetrics()) + 0.5f);
	}

	/**
	 * 手机号: 1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// Null gives false instead of an exception.
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean isEmail(String email) {
		// Surrounding spaces are trimmed before the check, which isMobileNO does not do.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 本应用的包信息, 取不到时返回 null
	 */
	public static PackageInfo getPkgInfo(Context ctx) {
		try {
			// Flags 0 asks for the basic package info only; any failure yields null, so callers
			// must check.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 回到桌面, 不结束当前界面
	 */
	public static void gohome(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK lets a non-activity context start the launcher.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * 用外部浏览器打开网址
	 */
	public static void OpenBrowser(Context ctx, String url) {
		startView(ctx, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * 打开拨号界面并填入号码
	 */
	public static void CallPhone(Context ctx, String phone) {
		// ACTION_DIAL only fills in the number; the user still places the call, so no call
		// permission is needed.
		startView(ctx, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	private static void startView(Context ctx, Intent intent) {
		// A non-activity context has no task to join, so startActivity needs NEW_TASK.
		if (!(ctx instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			// 没有可处理的应用
		}
	}

	public static String getString(Context ctx, int resId) {
		return ctx.getResources().getString(resId);
	}

	/**
	 * 设置图标字体, 字体文件缺失时保留默认字体
	 */
	public static void setTypeFace(TextView tv, Context ctx) {
		if (tv == null)
			return;
		try {
			if (iconFont == null)
				iconFont = Typeface.createFromAsset(ctx.getApplicationContext().getAssets(), ICON_FONT);
			tv.setTypeface(iconFont);
		} catch (Exception e) {
		}
	}

	/**
	 * 递归设置 ViewGroup 及其所有子 View 的可用状态
	 */
	public static void EnableViewGroup(ViewGroup group, boolean enabled) {
		if (group == null)
			return;
		group.setEnabled(enabled);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// The group and every descendant get the same state; groups are handled by recursion
			// and leaves directly.
			if (child instanceof ViewGroup)
				EnableViewGroup((ViewGroup) child, enabled);
			else
				child.setEnabled(enabled);
		}
	}

	/**
	 * 某年某月(1-12)的天数
	 */
	public static int getMonthDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, month and day set below decide
		// the result.
		c.clear();
		c.set(Calendar.YEAR, year);
		// Calendar months are 0-based, e.g. month 2 sets Calendar.FEBRUARY, which returns 28 or 29
		// depending on the year.
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 图库/文件返回的 Uri 转为本地文件路径, 取不到时返回 null
	 */
	public static String getPhotoPath(Context ctx, Uri uri) {
		if (uri == null)
			return null;
		String scheme = uri.getScheme();
		// With no scheme, or a file scheme, the Uri's path is already a file path.
		if (scheme == null || "file".equalsIgnoreCase(scheme))
			return uri.getPath();
		if (!"content".equalsIgnoreCase(scheme))
			return null;
		// From API 19 on, document-provider Uris carry an id of the form type:rest, which each
		// provider resolves in its own way.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(ctx, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String[] split = docId.split(":");
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// Only the primary volume maps to the external storage directory, e.g.
				// "primary:DCIM/a.jpg" gives that directory plus "/DCIM/a.jpg"; other volumes give
				// null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0]))
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				return null;
			}
			// The id after the colon is looked up as an _ID in the external images table.
			if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
				return queryData(ctx, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.MediaColumns._ID + "=?",
						new String[] { split[1] });
			}
		}
		// Any other content Uri, other document providers included, is queried directly for its
		// DATA column.
		return queryData(ctx, uri, null, null);
	}

	private static String queryData(Context ctx, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri,
					new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
			// Only the first row is read; an empty cursor, a missing column or a provider error
			// all give null.
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0)
					return cursor.getString(index);
			}
		} catch (Exception e) {
		} finally {
			// The cursor is closed on every path, the early return included.
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/**
	 * 调用相机拍照, 照片存到返回的文件; 结果通过 requestCode 回到 activity
	 */
	public static File takeCamera(Activity activity, int requestCode) {
		// Tries the external cache, then the external Pictures directory, then the internal cache,
		// and takes the first one available.
		File dir = activity.getExternalCacheDir();
		if (dir == null)
			dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = activity.getCacheDir();
		if (!dir.exists())
			dir.mkdirs();
		// A millisecond timestamp keeps file names distinct between shots.
		File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, requestCode);
		// The caller keeps this file to read the photo once the result for requestCode arrives.
		return file;
	}

	/**
	 * 警告提示框, 由调用者设置按钮事件后 show()
	 */
	public static SweetAlertDialog WarningAlert(Context ctx, String title, String content) {
		return new SweetAlertDialog(ctx, SweetAlertDialog.WARNING_TYPE)
				.setTitleText(title)
				.setContentText(content);
	}

	public static void showsuccess(Context ctx, String title, String msg) {
		new SweetAlertDialog(ctx, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText(title)
				.setContentText(msg)
				.show();
	}

	public static void showerror(Context ctx, String title, String msg) {
		new SweetAlertDialog(ctx, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(title)
				.setContentText(msg)
				.show();
	}

	/**
	 * 复制文本到剪贴板; 成功提示由调用者给出
	 */
	public static void Clip(Context ctx, String text) {
		ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label "text" only describes the clip; the copied content is the given text.
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
