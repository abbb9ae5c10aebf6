/*
 * Splash screen that shows the version name, plays a 3-second fade-in on the title image, and then
 * routes to the main or login screen based on the saved user token.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.MainActivity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class LoadingActivity extends BaseActivity {

	@ViewInject(R.id.iv_title)
	ImageView iv_title;
	@ViewInject(R.id.tversion)
	TextView tversion;

	@Override
	public void init() {
		// Set before super.init().
		notExitFlag = true;
		super.init();

		View view = View.inflate(mContext, R.layout.mloading, null);
		setContentView(view);
		fhapp.AddActivity(this);
		// 注入所有控件
		ViewUtils.inject(this);
		MobclickAgent.updateOnlineConfig(mContext);
		AnalyticsConfig.enableEncrypt(false);

		tversion.setText(BaseLib.getPkgInfo(mContext).versionName);

		showTitleAnim();
	}

	/**
	 * Runs only when the fade-in ends. A user with a token goes to the main screen; otherwise, or
	 * with no user, the login screen opens. The splash finishes in both cases so Back does not
	 * return to it.
	 */
	private void initdata() {
		// 检查版本更新
		fhapp.getVersion();

		if (user != null && user.token != null) {
			baseFunc.GOTOActivity(MainActivity.class);
			finish();
		} else {
			baseFunc.GOTOActivity(LoginActivity.class);
			finish();
		}
	}

	private void showTitleAnim() {
		// Navigation waits for this 3000 ms animation to end, so the splash always lasts at least
		// that long.
		YoYo.with(Techniques.FadeIn).duration(3000).withListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {

				initdata();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		}).playOn(iv_title);
	}

}
