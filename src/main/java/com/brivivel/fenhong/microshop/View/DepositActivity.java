/*
 * Runs the withdrawal screen: it shows the user's bank cards and available balance, then validates
 * and sends a withdrawal request. Each onResume shows the cached cards and balance at once, then
 * asks the server for a fresh card list and balance, and the replies overwrite what is on screen.
 * The selected card's id lives in cid and the balance in fhapp.restMoney, and dosubmit checks
 * both. A withdrawal that succeeds is subtracted from the balance locally.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.ypyun.api.utils.UpYunUtils;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.BankCards;
import com.brivivel.fenhong.microshop.Model.Deduct;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.citypicker.ScrollerNumberPicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DepositActivity extends BaseActivity {
	/**
	 * The same name is passed to the analytics page start and end calls so the two pair up.
	 */
	private String mPageName = "提现界面";
	
	
	@ViewInject(R.id.ed_amount)EditText ed_amount;
	@ViewInject(R.id.ed_password)EditText ed_password;
	@ViewInject(R.id.iv_bank_icon_small)ImageView iv_bank_icon_small;
	@ViewInject(R.id.tv_carduser)TextView tv_carduser;
	@ViewInject(R.id.tv_cardno)TextView tv_cardno;
	@ViewInject(R.id.iv_select)ImageView iv_select;
	@ViewInject(R.id.tv_rest)TextView tv_rest;
	@ViewInject(R.id.LAmount)LinearLayout LAmount;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV)TextView headTV;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment)ImageView comment;
	@ViewInject(R.id.SV)ScrollView SV;
	/**
	 * First filled from the local db, then replaced by the server list. showSelect reads it.
	 */
	List<BankCards> cards = new ArrayList<BankCards>();
	
	/**
	 * Holds the card_id of the selected card, set only by setSelectedCard. dosubmit refuses to
	 * send while it is null or empty.
	 */
	String cid=null;
	@OnClick(parentId=R.id.comtop,value={R.id.backBtn,R.id.comment})
	public void onTopBtn(View view){
		switch(view.getId()){
		case R.id.backBtn:
			finish();
			break;
		case R.id.comment:
			BaseLib.GotoActivity(mContext, DepositRecordActivity.class);
			break;
		}
	}
	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_deposit);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		comment.setVisibility(View.INVISIBLE);
		if(uname_notExisit){
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			finish();
		}
	}
	
	
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
		// Runs on every resume, so coming back from binding a card or setting the pay password
		// refreshes both cards and balance.
		initView();
	}
   
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}



	private void initView(){
		headTV.setText("申请提现");
		try {
			cards = db.findAll(BankCards.class);
			tv_rest.setText("可用余额:"+String.valueOf(fhapp.restMoney));
		} catch (Exception e) {
			cards = new ArrayList<BankCards>();
		}
		
		if(cards!=null && cards.size()>0){
			// Shows the first cached card straight away, before the server replies.
			setSelectedCard(cards.get(0));
		}
		chkbankcards();
		getMoney();
	}

	private void chkbankcards(){
		baseBO.getBankCards(user.member_id, user.token)
		.setCallBack(new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					
					// An error value of "0" means success, and any other value is ignored here.
					// The cache is replaced as a whole and the first card is reselected, which
					// replaces any card picked earlier.
					if(TextUtils.equals("0", err)){
						List<BankCards> list = new Gson().fromJson(res, new TypeToken<List<BankCards>>(){}.getType());
						db.deleteAll(BankCards.class);
						db.saveAll(list);
						cards = list;
						if(list==null || list.size()==0){
							nobankcardsConfirm();
						}else{
							setSelectedCard(cards.get(0));
						}
					}
				} catch (Exception e) {
					// Any parse or db failure also offers the card-binding prompt.
					nobankcardsConfirm();
				}
			}
			
			@Override
			public void onError(String msg) {
			}
		}).invokeByPOST();
	}
	
	private void nobankcardsConfirm(){
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE).setTitleText("温馨提示")
		.setContentText("你还未绑定银行卡,去看看吧!")
		.setConfirmText("确定").setCancelText("取消")
		.showCancelButton(true)
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				baseFunc.GOTOActivity(MyBankCardsActivity.class);
			}
		}).show();
	}
	
	@OnClick({R.id.LSelectBank,R.id.Lpaypwd,R.id.btn_submit,R.id.btn_record})
	public void onViewClick(View v){
		switch(v.getId()){
		case R.id.LSelectBank:
			showSelect(cards);
			break;
		case R.id.Lpaypwd:
			baseFunc.GOTOActivity(EditPayPwdActivity.class);
			break;
		case R.id.btn_submit:
			dosubmit();
			break;
		case R.id.btn_record:
			baseFunc.GOTOActivity(DepositRecordActivity.class);
			break;
		}
	}
	
	
	private void showSelect(final List<BankCards> lst){
		if(lst==null || lst.size()==0){
			nobankcardsConfirm();
			return;
		}
		// The labels are built in the same order as lst, so the picker's index maps straight back
		// to a card at the submit button.
		final ArrayList<String> mycards = new ArrayList<String>();
		for(int i=0;i<lst.size();i++){
			String bankname = lst.get(i).bank_name;
			String bankno = lst.get(i).bank_no;
			String maskno = "尾号";
			// Alipay entries show the full account. A card number such as "12345678" becomes
			// "尾号5678", and a number of four or fewer digits shows only "尾号".
			if(BaseVar.getIdByName(bankname)==R.drawable.ic_zhifubao){
				maskno= bankno;
			}else{
				if(bankno!=null && bankno.length()>4){
					maskno+= bankno.substring(bankno.length()-4);
				}
			}
			mycards.add(bankname+" "+maskno);
		}
		final CustomeDialog cd = new CustomeDialog(mContext);
		View sv = View.inflate(mContext, R.layout.selectbanks, null);
		
		final ScrollerNumberPicker selectsCards = (ScrollerNumberPicker)sv.findViewById(R.id.selectsCards);
		selectsCards.setData(mycards);
		selectsCards.setDefault(0);
		
		Button btn_submit = (Button)sv.findViewById(R.id.btn_submit);
		Button btn_cancel = (Button)sv.findViewById(R.id.btn_cancel);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BankCards bc = lst.get(selectsCards.getSelected());
				setSelectedCard(bc);
				cd.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cd.dismiss();
			}
		});
		
		cd.setCustomeView(sv);
		cd.show();
	}
	
	
 
	
	
	
	private void setSelectedCard(BankCards bc){
		// A null card is ignored, so the previous cid stays in place.
		if(bc==null)return;
		int iconindex = BaseVar.getIdByName(bc.bank_name);
		iv_bank_icon_small.setImageResource(iconindex);
		tv_carduser.setText(bc.bank_user);
		// Alipay accounts show the full number, bank cards only the last four digits
		String bankno = bc.bank_no;
		String maskno = "尾号";
		if(iconindex==R.drawable.ic_zhifubao){
			maskno= bc.bank_no;
		}else{
			if(bankno!=null && bankno.length()>4){
				maskno+= bankno.substring(bankno.length()-4);
			}
		}
		tv_cardno.setText(maskno);
		cid = bc.card_id;
	}
	
	/**
	 * Holds the amount being sent so the asynchronous success callback can subtract it from the
	 * balance.
	 */
	double am = 0;
	private void dosubmit(){
		// The checks run in order: positive balance, selected card, balance of at least 10, amount
		// of at least 10, password, amount within the balance. With a balance of 25, an amount of
		// "30" passes the first five checks and stops at the last one.
		if(!(fhapp.restMoney>0)){
			baseFunc.ShowMsgLT("可用余额不足！");
			YoYo.with(Techniques.Shake).duration(700).playOn(tv_rest);
			return;
		}
		
		if(cid==null || cid.length()==0){
			baseFunc.ShowMsgLT("请先选择一张银行卡！");
			YoYo.with(Techniques.Shake).duration(700).playOn(iv_select);
			return;
		}
		
		if(fhapp.restMoney<10){
			baseFunc.ShowMsgLT("满十元才能提现，继续努力哦！");
			YoYo.with(Techniques.Shake).duration(700).playOn(tv_rest);
			return;
		}
		
		String amount = ed_amount.getText().toString();
		String password = ed_password.getText().toString();
		double typed = 0;
		// Text that is not a number parses as 0, so "abc" and "9.5" both fail the check for at
		// least ten.
		try {typed = Double.valueOf(amount);} catch (Exception e) {typed=0;}
		if(amount==null || amount.length()==0 || typed<10){
			baseFunc.ShowMsgLT("提现金额满十元才能提现！");
			YoYo.with(Techniques.Shake).duration(700).playOn(LAmount);
			return;
		}
		if(password==null || password.length()==0){
			baseFunc.ShowMsgLT("请输入提现密码！");
			YoYo.with(Techniques.Shake).duration(700).playOn(ed_password);
			return;
		}
		am = 0;
		try {am = Double.valueOf(amount);} catch (Exception e) {am=0;}
		if(am>fhapp.restMoney){
			baseFunc.ShowMsgLT("提现金额超出了可用金额！");
			YoYo.with(Techniques.Shake).duration(700).playOn(LAmount);
			return;
		}
		// The signature of the typed password is sent instead of the typed text.
		password = UpYunUtils.signature(password);
		// The amount goes to the server as the typed string, not the parsed double.
		baseBO.withdrawCash(user.member_id, user.member_name, cid, amount, user.token, password)
		.setCallBack(new WebServiceUtil.WebServiceCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String err = json.getString("error");
					
					if(TextUtils.equals("0", err)){
						// The balance is updated locally and shown with two decimals: 25.0 minus
						// 12.5 displays "可用余额:12.50".
						fhapp.restMoney-=am;
						tv_rest.setText("可用余额:"+String.format("%.2f", fhapp.restMoney));
						showDepSuccess();
						ed_amount.getText().clear();
						ed_password.getText().clear();
					}else if("invalid_token".equals(err) || "outdate_token".equals(err)){
						baseFunc.ShowMsgST("密钥已失效,请重新登录");
						try {
							user.token = null;
							db.update(user);
							finish();
						} catch (Exception e) {}
					}else if("wrong_paypwd".equals(err)){
						baseFunc.ShowMsgST("支付密码有误");
					}else {
						// Any other error code is shown to the user as returned.
						baseFunc.ShowMsgST(err);
					}
				} catch (Exception e) {
					// Also reached when the reply is not JSON or has no "error" key.
					baseFunc.ShowMsgST("提现失败,请重试!");
				}
			}
			
			@Override
			public void onError(String msg) {
				baseFunc.ShowMsgLT(msg);
			}
		}).invokeByPOST();
	
	}
	
	/**
	 * Fetches the available balance and overwrites fhapp.restMoney. Until the reply arrives,
	 * dosubmit checks against the cached value.
	 */
	private void getMoney(){
		baseBO.getDeduct(
				user.member_id,
				user.token).setCallBack(
						new WebServiceUtil.WebServiceCallBack() {									
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject json = new JSONObject(result);
									String res = json.getString("result");
									String err = json.getString("error");
									if(TextUtils.equals("0", err)){
										Deduct deduct = new Gson().fromJson(res, Deduct.class);
										// Shown unformatted here, unlike the two-decimal text
										// after a withdrawal.
										tv_rest.setText("可用余额:"+String.valueOf(deduct.getAvailable_predeposit()));
										fhapp.restMoney = deduct.getAvailable_predeposit();
									} else 	if("invalid_token".equals(err) || "outdate_token".equals(err)){
										baseFunc.ShowMsgST("密钥已失效,请重新登录");
										try {
											user.token = null;
											db.update(user);
											finish();
										} catch (Exception e) {}
									}
								} catch (Exception e) {
									baseFunc.ShowMsgST("收入获取失败!");
								}
							}
							
							@Override
							public void onError(String msg) {
								baseFunc.ShowMsgLT("收入获取失败!");
							}
						}).invokeByPOST();
	}
	
	
	/**
	 * Confirming opens the withdrawal record list, and cancel only closes the dialog.
	 */
	private void showDepSuccess(){
		new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE).setTitleText("温馨提示")
		.setContentText("提现申请提交成功,去看看吧!")
		.setConfirmText("确定").setCancelText("取消")
		.showCancelButton(true)
		.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
			}
		}).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismiss();
				BaseLib.GotoActivity(mContext, DepositRecordActivity.class);
			}
		}).show();
	}
	
	
}
