package com.brilelia.libs.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 拍照/图库裁剪的基类: 请求码 127(裁剪)、128(拍照) 的结果交给 CropHandler 的回调
 */
public class BasePhotoCropActivity extends Activity implements CropHandler {
	private CropParams mCropParams;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public CropParams getCropParams() {
		if (mCropParams == null)
			mCropParams = new CropParams();
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
	}
}
