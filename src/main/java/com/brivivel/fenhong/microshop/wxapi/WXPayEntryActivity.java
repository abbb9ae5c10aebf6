/*
 * init parses the order JSON from the Intent to show the amount due and keeps the raw string for
 * the payment call. The WeChat button hands that string to WXPayUtils.pay. The offline button
 * opens the voucher screen for a result, and only a RESULT_OK from it finishes this screen with
 * RESULT_OK. Any other result leaves the user here to choose again.
 */
package com.brivivel.fenhong.microshop.wxapi;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.wxpay.WXPayUtils;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.MerchantinPreView;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.MerchantinStep5Activity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Pays the sign-up fee of the order handed in "VAL" (a MerchantinPreView): by WeChat pay, or
 * offline with a payment voucher (MerchantinStep5Activity). Once the voucher is submitted the
 * caller gets RESULT_OK with an Intent.
 */
public class WXPayEntryActivity extends BaseActivity {
	private static final int reqcode_offline = 1;
	@ViewInject(R.id.tv_topay)
	TextView tv_topay;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	private String order;

	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onTopClick(View v) {
		finish();
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_wxpay_entry);
		fhapp.AddActivity(this);
		// Must follow setContentView, since the injected views are looked up in that layout. It
		// must also come before the headTV and comment calls, because those fields are null until
		// injection.
		ViewUtils.inject(this);
		headTV.setText("支付");
		comment.setVisibility(View.INVISIBLE);
		order = getIntent().getStringExtra("VAL");
		MerchantinPreView mpv = new Gson().fromJson(order, MerchantinPreView.class);
		tv_topay.setText(mpv.pay_amount + "元");
	}

	@OnClick({ R.id.btn_wxpay, R.id.btn_offline })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_wxpay:
			// A false return only shows a toast; the screen stays open.
			if (!WXPayUtils.pay(mContext, order))
				baseFunc.ShowMsgST("微信支付未完成,未付款");
			break;
		case R.id.btn_offline:
			baseFunc.GOTOActivityForResult(MerchantinStep5Activity.class, reqcode_offline);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == reqcode_offline && resultCode == RESULT_OK) {
			// An empty Intent: the caller learns only that the voucher was submitted.
			setResult(RESULT_OK, new Intent());
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
