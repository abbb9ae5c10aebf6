/*
 * Shows the newest version name and update log from the first stored AppVersion. Submit opens that
 * version's app URL in a browser and exits the app, or closes with a fade when no version is
 * stored, as the close icon does.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UpdateTipActivity extends BaseActivity {

	@ViewInject(R.id.tv_lastver)
	TextView tv_lastver;
	@ViewInject(R.id.tv_content)
	TextView tv_content;

	private AppVersion av;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.updatetipsview);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		try {
			// A failed lookup leaves av null, so both text views keep their layout text.
			av = this.db.findFirst(AppVersion.class);
		} catch (Exception e) {
			av = null;
		}
		if (av != null) {
			tv_lastver.setText("最新版本" + av.getVersion_name());
			tv_content.setText(av.getUpdate_log());
		}
	}

	@OnClick({ R.id.iv_close, R.id.btn_submit })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// With no stored version there is no URL to open, so submit acts like close.
			if (av != null) {
				BaseLib.OpenBrowser(mContext, av.getApp_url());
				fhapp.AppExit();
			} else {
				finish();
				this.overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
			}
			break;
		case R.id.iv_close:
			finish();
			this.overridePendingTransition(R.anim.anim_fadein, R.anim.anim_fadeout);
			break;
		}
	}
}
