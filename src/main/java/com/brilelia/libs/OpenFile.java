package com.brilelia.libs;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 用系统应用打开本地文件的 Intent
 */
public class OpenFile {
	/**
	 * 查看图片
	 */
	public static Intent getImageFileIntent(String path) {
		return getFileIntent(path, "image/*");
	}

	/**
	 * 安装 apk
	 */
	public static Intent getApkFileIntent(String path) {
		return getFileIntent(path, "application/vnd.android.package-archive");
	}

	private static Intent getFileIntent(String path, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		return intent;
	}
}
