/*
 * Shows one withdrawal request that the caller passes as JSON under the "VAL" intent extra. init
 * sets up the layout and header, then initView parses the extra into an ADeposit and fills the
 * detail fields, masking the card number and choosing a status line from the payment state.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ADeposit;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.TimeUtil;

/**
 * 提现申请单详情页面
 */
public class MyOrders extends BaseActivity {

	@ViewInject(parentId=R.id.comtop,value=R.id.headTV)
	TextView headTV;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment)
	ImageView comment;

	@ViewInject(R.id.tv_sn)
	TextView tv_sn;
	@ViewInject(R.id.tv_amount)
	TextView tv_amount;
	@ViewInject(R.id.tv_addtime)
	TextView tv_addtime;
	@ViewInject(R.id.tv_bankuser)
	TextView tv_bankuser;
	@ViewInject(R.id.tv_bank_name)
	TextView tv_bank_name;
	@ViewInject(R.id.tv_bankno)
	TextView tv_bankno;
	@ViewInject(R.id.tv_memo)
	TextView tv_memo;

	private ADeposit deposit;

	@Override
	public void init() {
		super.init();
		// The layout must be set before ViewUtils.inject, since injection looks up the annotated
		// views by id in the content view.
		setContentView(R.layout.myorders);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);

		headTV.setText("申请单详情");
		comment.setVisibility(View.INVISIBLE);

		initView();

	}

	private void initView(){
		// A missing bundle, missing extra or bad JSON all land in the catch. The fallback below
		// then supplies an empty ADeposit, so the setters never dereference a null deposit.
		try {
			Intent intent = getIntent();
			String val = intent.getExtras().getString("VAL");
			deposit = new Gson().fromJson(val, ADeposit.class);
		} catch (Exception e) {
			deposit = null;
		}
		if(deposit==null) {
			deposit = new ADeposit();
		}
		tv_sn.setText(deposit.getPdc_sn());
		tv_amount.setText(deposit.getPdc_amount()+"元");
		if(deposit.getPdc_add_time()!=null){tv_addtime.setText(TimeUtil.getStrTime(Long.parseLong(deposit.getPdc_add_time())));}
		tv_bankuser.setText(deposit.getPdc_bank_user());
		tv_bank_name.setText(deposit.getPdc_bank_name());
		String cardno = deposit.getPdc_bank_no();
		// 卡号只显示后四位
		if(cardno!=null && cardno.length()>4){cardno = "**********"+cardno.substring(cardno.length()-4);}
		// For example "6222001234567890" becomes "**********7890"; numbers of four characters or
		// fewer are shown unmasked.
		tv_bankno.setText(cardno);
		// Only state "1" counts as paid, and it needs a payment time that parses as a long. Any
		// other state, including null, shows the pending text.
		if("1".equals(deposit.getPdc_payment_state())){
			tv_memo.setText("提现成功! 付款日期"+ TimeUtil.getStrTime(Long.parseLong(deposit.getPdc_payment_time())));
		}else{
			tv_memo.setText("提现审核中...");
		}
	}

	@OnClick(parentId=R.id.fhtop,value=R.id.backBtn)
	public void onbackBtn(View v){
		finish();
	}

}
