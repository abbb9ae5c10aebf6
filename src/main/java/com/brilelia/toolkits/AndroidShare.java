/*
 * Opens the Android share sheet, or one named app, with a message, a link and an optional image.
 * The constructor either takes a local image path or starts a background thread that downloads a
 * remote image into a hidden cache folder. Both share methods join that thread before reading
 * mImgPath, so the download must finish, or fail, before the intent is built. If there is no
 * image, or the file is missing, the intent is sent as plain text.
 */
package com.brilelia.toolkits;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Patterns;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AndroidShare {
	/**
	 * Written by the loader thread and read only after mLoader.join(), which makes the write
	 * visible to the sharing thread.
	 */
	private String mImgPath;
	private Context mContext;
	private Thread mLoader;

	public AndroidShare(final Context context, final String imgUrl) {
		mContext = context;
		// Only strings matching Patterns.WEB_URL are downloaded. Anything else, including an empty
		// string, is used directly as a file path.
		if (Patterns.WEB_URL.matcher(imgUrl).matches()) {
			mLoader = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mImgPath = getImagePath(imgUrl, getFileCache());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			mLoader.start();
		} else {
			mImgPath = imgUrl;
		}

	}

	/**
	 * 调用系统分享对话框
	 * 
	 * @param msg
	 * @param Url
	 */
	public Boolean shareBySystem(String msg, String Url) {
		try {
			// Blocks the caller until the image download ends. Calling this on the UI thread can
			// stall it for as long as the download takes.
			if (mLoader != null) mLoader.join();
			String msgTitle = BaseLib.getString(mContext, R.string.please_choose_app);
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (mImgPath == null || mImgPath.equals("")) { // 分享文字
				intent.setType("text/plain");
			} else { // 分享图文
				File f = new File(mImgPath);
				if (f != null && f.exists() && f.isFile()) {
					intent.setType("image/png");
					Uri u = Uri.fromFile(f);
					intent.putExtra(Intent.EXTRA_STREAM, u);
				} else {
					intent.setType("text/plain");
				}
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, BaseLib.getString(mContext, R.string.share));
			// The body is the message, a newline, the localized site label and then Url, with no
			// separator between the label and Url.
			intent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + BaseLib.getString(mContext, R.string.web_site) + Url);
			// Needed because mContext may not be an Activity, and starting an activity from any
			// other context requires a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(Intent.createChooser(intent, msgTitle));
			return true;
		} catch (Exception e) {
			// Any failure, including an interrupted join or no app to handle the intent, is
			// reported as false.
			return false;
		}
	}

	public boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		// Checks every installed package with a case-insensitive linear scan. Flag 0 asks only for
		// basic package info.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	public Boolean shareByPKG(String pkgname, String activityName, String msg, String Url) {
		String msgTitle = BaseLib.getString(mContext, R.string.please_choose_app);

		// The installed check runs only when a package is named. An empty or null pkgname skips it
		// and falls through to the chooser.
		if (pkgname != null && !pkgname.equals("") && !isAvilible(mContext, pkgname)) {

			BaseLib.showerror(mContext, BaseLib.getString(mContext, R.string.default_dlg_title),
					BaseLib.getString(mContext, R.string.pkg_not_exsits));
			return false;
		}
		try {
			// An interrupt is swallowed, so the intent is built from whatever mImgPath holds at
			// that moment.
			if (mLoader != null) mLoader.join();
		} catch (InterruptedException e) {
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (mImgPath == null || mImgPath.equals("")) { // 分享文字
			intent.setType("text/plain");
		} else { // 分享图文
			File f = new File(mImgPath);
			if (f != null && f.exists() && f.isFile()) {
				intent.setType("image/png");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else {
				intent.setType("text/plain");
			}
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, BaseLib.getString(mContext, R.string.share));
		intent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + BaseLib.getString(mContext, R.string.web_site) + Url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (pkgname != null && !pkgname.equals("")) {
			// Targets one activity directly, so activityName must be a full class name inside
			// pkgname.
			intent.setComponent(new ComponentName(pkgname, activityName));
			mContext.startActivity(intent);
		} else {
			mContext.startActivity(Intent.createChooser(intent, msgTitle));
		}
		return true;
	}

	private File getFileCache() {
		File cache;
		// Uses a hidden folder named "." plus the package name, on external storage when it is
		// mounted and otherwise under the app cache dir.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			cache = new File(Environment.getExternalStorageDirectory() + "/."
					+ mContext.getPackageName());
		} else {
			cache = new File(mContext.getCacheDir().getAbsolutePath() + "/."
					+ mContext.getPackageName());
		}
		if (cache != null) {
			if (!cache.exists()) {
				cache.mkdirs();
			}
		}
		return cache;
	}

	/**
	 * 获取资源文件路径，如果不存在则下载原始图片到缓存目录
	 * 
	 * @param imageUrl
	 * @param cache
	 * @return
	 */
	public String getImagePath(String imageUrl, File cache) throws Exception {
		String imagePath = null;
		// Names the file by the URL's hashCode plus everything from the last '.'. For example, a
		// URL ending "/a.png" with hash -12345 becomes "-12345.png". A URL with no '.' throws
		// here.
		String fileName = imageUrl.hashCode() + imageUrl.substring(imageUrl.lastIndexOf("."));
		File file = new File(cache, fileName);
		// A file already on disk under that name is reused without downloading again.
		if (file.exists()) {
			imagePath = file.getAbsolutePath();
		} else {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// 获得图片的数据流
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				// The body is written to a ".part" file first and renamed only once it is
				// complete, so a partial download never takes the final name that the exists()
				// check above would accept.
				File part = new File(cache, fileName + ".part");
				FileOutputStream fos = new FileOutputStream(part);
				try {
					int len = -1;
					byte[] buffer = new byte[1024];
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
				} finally {
					is.close();
					fos.close();
					conn.disconnect();
				}
				// If the rename fails, the method returns null even though the .part file remains.
				if (part.renameTo(file))
					imagePath = file.getAbsolutePath();
			}
		}
		return imagePath;
	}
}
