/*
 * Wraps the support_goods layout. Its submit image opens MoneyWays, then hides one view and shows
 * another; the caller supplies both through setHideView.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.R;

public class SupportGoods {
	private Context mContext;
	private View view;
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				BaseLib.GotoActivity(mContext, MoneyWays.class);
				// Either view may be left unset; the null checks let the button work before
				// setHideView is called, or without it.
				if (hideView != null) {
					hideView.setVisibility(View.GONE);
				}
				if (showView != null) {
					showView.setVisibility(View.VISIBLE);
				}
				break;
			}

		}
	};
	private View hideView;
	private View showView;

	public SupportGoods(Context c) {
		mContext = c;
		view = View.inflate(mContext, R.layout.support_goods, null);
		initView();
	}

	public void setHideView(View vhide, View vshow) {
		hideView = vhide;
		showView = vshow;
	}

	private void initView() {
		ImageView btn_submit = (ImageView) view.findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(listener);
	}

	public View getView() {
		return view;
	}
}
