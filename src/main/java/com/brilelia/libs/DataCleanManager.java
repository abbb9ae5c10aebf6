package com.brilelia.libs;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 应用缓存大小统计
 */
public class DataCleanManager {
	/**
	 * 内部缓存与外部缓存目录的总大小, 如 "0K"、"1.5MB"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			size += getFolderSize(context.getExternalCacheDir());
		return getFormatSize(size);
	}

	private static long getFolderSize(File file) throws Exception {
		if (file == null || !file.exists())
			return 0;
		if (!file.isDirectory())
			return file.length();
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files)
				size += getFolderSize(f);
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1)
			return "0K";
		double mb = kb / 1024;
		if (mb < 1)
			return format(kb) + "KB";
		double gb = mb / 1024;
		if (gb < 1)
			return format(mb) + "MB";
		double tb = gb / 1024;
		if (tb < 1)
			return format(gb) + "GB";
		return format(tb) + "TB";
	}

	private static String format(double value) {
		return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.stripTrailingZeros().toPlainString();
	}
}
