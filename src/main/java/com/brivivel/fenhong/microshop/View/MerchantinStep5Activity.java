/*
 * Collects proof of an offline payment and submits it. The upload row opens an action sheet to
 * pick a gallery image (request code 1) or take a photo (request code 2); onActivityResult turns
 * the result into a file path and upload sends it through UpYunUtil. The uploaded static path is
 * kept as the tag of iv_license, which is the shared state between upload, the thumbnail click,
 * dosubmit and pay_offline. The header button calls dosubmit, which refuses until that tag is set,
 * then pay_offline posts the path and the explanation text and, on error "0", finishes with
 * RESULT_OK.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ypyun.UpYunUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.OpenFile;
import com.brilelia.toolkits.webservice.merchant.BaseBO_M;
import com.brilelia.toolkits.webservice.merchant.WebServiceUtil_M;
import com.brilelia.toolkits.widgets.ActionSheet;

import java.io.File;

import org.json.JSONObject;

public class MerchantinStep5Activity extends BaseFragmentActivity {
	private BaseBO_M baseBO_M;
	@ViewInject(R.id.Lupload)
	LinearLayout Lupload;
	@ViewInject(R.id.edscope)
	EditText edscope;
	@ViewInject(R.id.iv_license)
	ImageView iv_license;
	/**
	 * Set by BaseLib.takeCamera when the camera option is chosen; onActivityResult for request
	 * code 2 uploads this path and ignores the returned data.
	 */
	private File cameraFile;

	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, 2131099924, 2131099925 })
	public void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			dosubmit();
			break;
		default:
			break;
		}
	}

	private void dosubmit() {
		// The tag is set only in the upload success callback, so null means no proof has been
		// uploaded yet; the shake draws the eye to the upload row.
		if (iv_license.getTag() == null) {
			baseFunc.ShowMsgST("请上传付款凭证!");
			YoYo.with(Techniques.Shake).duration(700).playOn(Lupload);
		} else
			pay_offline();
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_merchantin_step5);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	private void initView() {
		headTV.setText("线下支付");
		baseBO_M = new BaseBO_M(mContext);
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_finish);
		// Placeholder shown by bUtils.display while the proof image loads.
		bUtils.configDefaultLoadingImage(R.drawable.loading_img);
	}

	@OnClick({ R.id.iv_license, R.id.Lupload })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_license:
			// Tapping the thumbnail opens the disk-cached copy in a viewer; nothing happens before
			// an upload or when the cache has no file for that path.
			if (iv_license.getTag() != null) {
				File f = bUtils.getBitmapFileFromDiskCache(iv_license.getTag()
						.toString());
				if (f != null) {
					Intent i = OpenFile.getImageFileIntent(f.getPath());
					startActivity(i);
				}
			}
			break;
		case R.id.Lupload:
			showActionSheet();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera case is tested first because it relies on cameraFile, not on data; the
		// gallery case needs data's Uri, converted to a path by BaseLib.getPhotoPath.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (cameraFile != null) {
				upload(cameraFile.getPath(), iv_license);
			}
		} else {
			if (resultCode == RESULT_OK && null != data) {
				Uri selectedImage = null;
				switch (requestCode) {
				case 1:
					selectedImage = data.getData();
					String photoPath = BaseLib.getPhotoPath(mContext,
							selectedImage);
					upload(photoPath, iv_license);
					break;

				default:
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void upload(String path, final ImageView iv) {
		new UpYunUtil(mContext, user.member_id).setUploadFile(path)
				.setOnUploaded(new UpYunUtil.OnUploaded() {

					@Override
					public void onSuccess(String static_path) {
						// The cache entry for this path is cleared first so display fetches the
						// image again instead of showing a stale copy for the same path.
						bUtils.clearCache(static_path);
						iv.setVisibility(View.VISIBLE);
						// This tag is what dosubmit checks and what pay_offline sends as
						// pay_certificate.
						iv.setTag(static_path);
						bUtils.display(iv, static_path);
					}

					@Override
					public void onError(String error) {
						baseFunc.ShowMsgST("上传失败,请重试!");
					}
				}).upload();
	}

	private void pay_offline() {
		// dosubmit guarantees the tag is non-null before this call.
		String pay_certificate = iv_license.getTag().toString();
		String pay_certificate_explain = edscope.getText().toString();
		baseBO_M.pay_offline(user.member_id, user.token, pay_certificate,
				pay_certificate_explain).setCallBack(new WebServiceUtil_M.WebServiceCallBack() {

			@Override
			public void onSuccess(String res) {
				try {
					JSONObject json = new JSONObject(res);
					String error = json.getString("error");
					if (TextUtils.equals("0", error)) {
						Intent i = new Intent(mContext,
								WXPayEntryActivity.class);
						// The result Intent carries no extras; the caller only learns of success
						// through RESULT_OK.
						setResult(RESULT_OK, i);
						finish();
					} else {
						// The generic failure message appears only when chkToken(error) returns
						// false.
						if (!chkToken(error)) {
							baseFunc.ShowMsgST("提交失败,请重试!");
						}
					}
				} catch (Exception e) {
					baseFunc.ShowMsgST("提交失败,请重试!");
				}
			}

			@Override
			public void onError(String error) {
				baseFunc.ShowMsgST("提交失败,请重试!");
			}
		}).invokeByPOST();
	}

	private void showActionSheet() {
		// The activity theme is switched before the sheet is built and stays switched afterwards.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.Builder builder = new ActionSheet.Builder(this,
				getSupportFragmentManager());
		builder.setCancelButtonTitle("取消").
		setOtherButtonTitles("从相册选取", "拍照")
				.setListener(new ActionSheet.ActionSheetListener() {

					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						// Index 0 launches the picker with request code 1 and index 1 the camera
						// with request code 2, matching the codes onActivityResult handles.
						switch (index) {
						case 0:
							baseFunc.SelectFile("image/*", 1);
							break;
						case 1:
							cameraFile = BaseLib.takeCamera(
									MerchantinStep5Activity.this, 2);
							break;
						default:
							break;
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).setCancelableOnTouchOutside(true);
		builder.show();
	}
}
