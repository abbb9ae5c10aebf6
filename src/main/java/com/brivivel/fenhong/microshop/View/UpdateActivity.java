/*
 * Shows whether a newer version than the installed one is recorded in the local database, and
 * downloads and installs it. checkVersion compares the stored version_code with the installed
 * versionCode to choose between the up-to-date image and the download panel. iv_download works as
 * a two-state button: unselected starts download(), whose callbacks drive the arc progress and
 * mark it selected when the file is saved. Selected checks that the saved APK has this app's
 * package name and signatures, then starts the installer and exits the app.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.R;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.OpenFile;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UpdateActivity extends BaseActivity {
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(R.id.IV_Lasted)
	ImageView IV_Lasted;
	@ViewInject(R.id.LDownload)
	LinearLayout LDownload;
	@ViewInject(R.id.arc_progress)
	ArcProgress arcProgress;
	@ViewInject(R.id.iv_download)
	ImageView iv_download;

	/**
	 * Only backBtn has a case, so clicks on comment do nothing.
	 */
	@OnClick(parentId = R.id.llcomtop, value = { R.id.backBtn, R.id.comment })
	public void onbackBtn(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_update);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		headTV.setText("版本更新");
		comment.setVisibility(View.INVISIBLE);
		checkVersion();
	}

	@OnClick({ R.id.iv_download })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.iv_download:
			// Only download's onSuccess sets the selected state, so this branch means a finished
			// file is at the download path.
			if (iv_download.isSelected()) {
				// A mismatched APK is deleted and the button goes back to the same download state
				// that onFailure sets.
				if (!isSignedLikeThisApp("/sdcard/microshop/download/microshop.apk")) {
					new File("/sdcard/microshop/download/microshop.apk").delete();
					arcProgress.setBottomText("下载失败");
					iv_download.setSelected(false);
					iv_download.setEnabled(true);
					iv_download.setImageResource(R.drawable.imgbtn_download);
					break;
				}
				Intent i = OpenFile.getApkFileIntent("/sdcard/microshop/download/microshop.apk");
				startActivity(i);
				((Activity) mContext).finish();
				fhapp.AppExit();
			} else {
				download();
			}
			break;
		}
	}

	private boolean isSignedLikeThisApp(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			// The result is null when the file is missing or is not a readable APK.
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Missing data on either side counts as a mismatch rather than an error.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed == null || installed.signatures == null) {
				return false;
			}
			if (!getPackageName().equals(archive.packageName)) {
				return false;
			}
			// Comparing as sets ignores order: the same two certificates listed in a different
			// order match, but an APK with one extra certificate does not.
			Set<Signature> a = new HashSet<Signature>(Arrays.asList(archive.signatures));
			Set<Signature> b = new HashSet<Signature>(Arrays.asList(installed.signatures));
			return a.equals(b);
		} catch (Exception e) {
			return false;
		}
	}

	private void checkVersion() {
		AppVersion version = null;
		try {
			// A failed lookup is treated the same as having no stored version.
			version = fhapp.getdb().findFirst(AppVersion.class);
		} catch (Exception e) {
		}
		if (version == null) {
			IV_Lasted.setVisibility(View.VISIBLE);
			LDownload.setVisibility(View.GONE);
		} else {
			int appcode = BaseLib.getPkgInfo(mContext).versionCode;
			// The comparison is strict, so equal version codes show the up-to-date image.
			if (version.getVersion_code() > appcode) {// 当前有版本
				IV_Lasted.setVisibility(View.GONE);
				LDownload.setVisibility(View.VISIBLE);
			} else {
				IV_Lasted.setVisibility(View.VISIBLE);
				LDownload.setVisibility(View.GONE);
			}
		}
	}

	private void download() {
		HttpUtils http = new HttpUtils();
		// The file is saved to the same path that the install branch checks and opens.
		http.download("http://app.example/shop/index.php?act=app_verson&op=index&platfrom=1",
				"/sdcard/microshop/download/microshop.apk",
				new RequestCallBack<File>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						// Multiplying before dividing keeps precision. For example, 512 of 2048
						// bytes gives 51200 / 2048 = 25; an unknown length shows 0.
						int rate = total > 0 ? (int) (current * 100 / total) : 0;
						arcProgress.setProgress(rate);
						arcProgress.setBottomText("下载中");
						iv_download.setSelected(false);
						// Disabling the button during loading stops a second tap from starting
						// another download.
						iv_download.setEnabled(false);
						iv_download.setImageResource(R.drawable.imgbtn_download_unable);
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						arcProgress.setBottomText("下载完成");
						// Enabled and selected together make the next tap take the install branch.
						iv_download.setEnabled(true);
						iv_download.setSelected(true);
						iv_download.setImageResource(R.drawable.imgbtn_install);
					}

					@Override
					public void onFailure(HttpException exception, String message) {
						arcProgress.setBottomText("下载失败");
						iv_download.setVisibility(View.VISIBLE);
						iv_download.setSelected(false);
						iv_download.setEnabled(true);
						iv_download.setImageResource(R.drawable.imgbtn_download);
					}
				});
	}
}
