/*
 * Featured-shop screen that hosts a TabFind view inside LHold. The top bar's right icon is shown
 * with a "more" drawable and opens Activity_Shoptpl, while back finishes. init injects views
 * before initView, which needs the injected fields.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/***
 *
 *
 *@类名称 SeedshopActivity 
 *@类描述 精品微店
 */
public class SeedshopActivity extends BaseActivity {
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(R.id.LHold)
	LinearLayout LHold;

	TabFind tabFind;

	@OnClick(parentId = R.id.comtop, value = { R.id.comment, R.id.backBtn })
	public void onbackBtn(View v) {
		switch (v.getId()) {
		case R.id.comment:
			BaseLib.GotoActivity(mContext, Activity_Shoptpl.class);
			break;
		case R.id.backBtn:
			finish();
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_seedshop);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		headTV.setText("精品微店");
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_more);

		// TabFind builds its own view from the context and app object; it is appended below
		// anything LHold already holds.
		tabFind = new TabFind(mContext,fhapp);
		LHold.addView(tabFind.getView());
	  }
	}
