package com.brilelia.libs.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;

/**
 * 拍照、从图库裁剪的 Intent 构造与结果处理
 */
public class CropHelper {
	/** 从图库选图并裁剪 */
	public static final int REQUEST_CROP = 127;
	/** 拍照 */
	public static final int REQUEST_CAMERA = 128;

	private static final String ACTION_CROP = "com.android.camera.action.CROP";

	/**
	 * 处理 REQUEST_CROP / REQUEST_CAMERA 的返回结果, 其它请求码忽略
	 */
	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA))
			return;
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onCropFailed("裁剪失败");
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null) {
			handler.onCropFailed("裁剪参数为空");
			return;
		}
		if (requestCode == REQUEST_CROP || !params.crop) {
			Uri uri = params.uri;
			if (!hasContent(uri) && data != null && data.getData() != null)
				uri = data.getData();
			if (uri == null)
				handler.onCropFailed("未取得图片");
			else
				handler.onPhotoCropped(uri);
			return;
		}
		// 拍照完成, 对照片进行裁剪
		Activity context = handler.getContext();
		if (context == null) {
			handler.onCropFailed("Activity 为空");
			return;
		}
		try {
			context.startActivityForResult(buildCropFromUriIntent(params), REQUEST_CROP);
		} catch (Exception e) {
			handler.onCropFailed(e.getMessage());
		}
	}

	/**
	 * 拍照, 照片写入 uri
	 */
	public static Intent buildCaptureIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * 从图库选图并裁剪, 结果写入 params.uri
	 */
	public static Intent buildCropFromGalleryIntent(CropParams params) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		putCropExtras(intent, params);
		return intent;
	}

	/**
	 * 裁剪 params.uri 中的图片, 结果写回 params.uri
	 */
	private static Intent buildCropFromUriIntent(CropParams params) {
		Intent intent = new Intent(ACTION_CROP);
		intent.setDataAndType(params.uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		putCropExtras(intent, params);
		return intent;
	}

	private static void putCropExtras(Intent intent, CropParams params) {
		intent.putExtra("crop", String.valueOf(params.crop));
		intent.putExtra("scale", params.scale);
		intent.putExtra("scaleUpIfNeeded", params.scale);
		intent.putExtra("aspectX", params.aspectX);
		intent.putExtra("aspectY", params.aspectY);
		intent.putExtra("outputX", params.outputX);
		intent.putExtra("outputY", params.outputY);
		intent.putExtra("return-data", params.returnData);
		intent.putExtra("outputFormat", params.outputFormat);
		intent.putExtra("noFaceDetection", params.noFaceDetection);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
	}

	/**
	 * 删除上次裁剪留下的缓存文件
	 */
	public static void clearCachedCropFile(Uri uri) {
		File file = toFile(uri);
		if (file != null && file.exists())
			file.delete();
	}

	/**
	 * 读取图片, 失败返回 null
	 */
	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (uri == null)
			return null;
		File file = toFile(uri);
		if (file != null)
			return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private static boolean hasContent(Uri uri) {
		File file = toFile(uri);
		if (file != null)
			return file.exists() && file.length() > 0;
		return uri != null;
	}

	private static File toFile(Uri uri) {
		if (uri == null || uri.getPath() == null)
			return null;
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme))
			return new File(uri.getPath());
		return null;
	}
}
