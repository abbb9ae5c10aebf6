/*
 * Holds the settings for one capture-and-crop request as public mutable fields; by default it asks
 * for a square 1:1 crop scaled to 300 by 300 as JPEG and no returned data.
 */
package com.brilelia.libs.cropper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 拍照/裁剪参数; uri 为拍照与裁剪结果共用的缓存文件
 */
public class CropParams {
	private static final String CACHE_FILE = "microshop_crop_cache.jpg";

	public Uri uri;
	public boolean crop = true;
	public boolean scale = true;
	public boolean returnData = false;
	public boolean noFaceDetection = true;
	public String outputFormat = Bitmap.CompressFormat.JPEG.toString();
	public int aspectX = 1;
	public int aspectY = 1;
	public int outputX = 300;
	public int outputY = 300;

	public CropParams() {
		// The file name is fixed, so every instance points at the same file under the external
		// storage root.
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CACHE_FILE));
	}
}
