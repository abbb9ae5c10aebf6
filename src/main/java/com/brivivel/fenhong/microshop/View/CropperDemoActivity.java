/*
 * Crops a photo taken with the camera or picked from the gallery, shows the cropped image, and
 * uploads the cropped file. The base class handles the activity results and calls the crop
 * callbacks here, reading the shared CropParams through getCropParams. After a successful upload,
 * the returned data is loaded into the same image view in place of the local bitmap.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.ypyun.UpYunUtil;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseCropperActivity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.cropper.CropHelper;
import com.brilelia.libs.cropper.CropParams;

public class CropperDemoActivity extends BaseCropperActivity {
	/**
	 * Its uri is both the camera target and the crop output, shared with the base class through
	 * getCropParams.
	 */
	CropParams mCropParams = new CropParams();
	BitmapUtils bitmapUtils;

	@Override
	public void onPhotoCropped(Uri uri) {

		super.onPhotoCropped(uri);
		Bitmap bitmap = CropHelper.decodeUriAsBitmap(this, uri);
		iv1.setImageBitmap(bitmap);
		// The local file path of the crop is what gets uploaded.
		upload(uri.getPath());
	}

	@Override
	public void onCropCancel() {
		super.onCropCancel();
	}

	@Override
	public void onCropFailed(String message) {
		super.onCropFailed(message);
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@ViewInject(R.id.iv1)
	ImageView iv1;

	@OnClick({ R.id.btn1, R.id.btn2 })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
			startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
			break;
		case R.id.btn2:
			// Removes any earlier crop file at the target uri before a gallery crop starts.
			CropHelper.clearCachedCropFile(mCropParams.uri);
			Intent cropIntent = CropHelper.buildCropFromGalleryIntent(mCropParams);
			startActivityForResult(cropIntent, CropHelper.REQUEST_CROP);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropperactivity);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(this);
	}

	private void upload(String uri) {
		// A null path skips the upload; on success bitmapUtils loads the returned data into iv1,
		// and on failure a message dialog appears.
		if (uri != null) {
			UpYunUtil upload = new UpYunUtil(this, "328386");
			upload.setUploadFile(uri).setOnUploaded(new UpYunUtil.OnUploaded() {

				@Override
				public void onSuccess(String data) {
					bitmapUtils.display(iv1, data);
				}

				@Override
				public void onError(String data) {
					BaseLib.showsuccess(CropperDemoActivity.this, "a", "上传失败,请在示例商店设置头像!");

				}
			}).upload();
		}

	}

}
