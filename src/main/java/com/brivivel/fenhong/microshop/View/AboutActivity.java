/*
 * Shows the about screen with a title, the app version and three entries. Feedback opens a
 * feedback screen, the phone entry asks for confirmation before dialing, and the user-policy entry
 * opens a web page screen whose title and address are passed as a JSON string. The back button
 * closes the screen.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutActivity extends BaseActivity {

	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	@ViewInject(R.id.versiontext)
	TextView versiontext;

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_about);
		fhapp.AddActivity(this);
		// Views must be injected after setContentView and before any annotated field is touched
		// below, or those fields would still be null.
		ViewUtils.inject(this);
		comment.setVisibility(View.INVISIBLE);
		headTV.setText(BaseLib.getString(mContext, R.string.about));
		// The version name is read from the installed package, so it follows the build rather than
		// a fixed string.
		versiontext.setText("微店" + BaseLib.getPkgInfo(mContext).versionName);

	}

	@OnClick({ R.id.LCallPhone, R.id.LFeedBack })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.LFeedBack:
			BaseLib.GotoActivity(mContext, FeedBackActivity.class);
			break;
		case R.id.LCallPhone:
			// Dialing happens only from the confirm button; cancel just closes the dialog.
			new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示").setContentText("您确定拨打客服电话吗?")
					.setConfirmText("确定").setCancelText("取消").showCancelButton(true)
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
						}
					}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							sweetAlertDialog.dismiss();
							BaseLib.CallPhone(mContext, "4000000000");
						}
					}).show();
			break;
		}
	}

	@OnClick(R.id.LUserPolicy)
	public void onViewClick1(View v) {
		switch (v.getId()) {
		case R.id.LUserPolicy:
			ComWebEntity com = new ComWebEntity();
			com.title = "用户协议";
			com.url = "http://www.site.example/shop/index.php?act=index_news_wap&id=139&f=android";
			// ComWeb receives the entity as Gson JSON, so the field names title and url form the
			// contract with that screen.
			BaseLib.GOTOActivity(mContext, ComWeb.class, new Gson().toJson(com));
			break;
		}
	}

	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onTopClick(View v) {
		finish();
	}

}
