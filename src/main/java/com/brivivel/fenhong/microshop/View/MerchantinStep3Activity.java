/*
 * Shows a merchant's join-in application summary: account, shop, fees, a category list and a
 * submit button whose visibility and label follow the application step returned by the server.
 * getinfo queries common_store_joinin with the member id and an optional step, parses the JSON
 * reply into mpv and hands it to RefreshView, which either forwards to the step 1 or step 2 screen
 * or fills the views. The submit button either re-requests with step "6" or "7" or opens
 * WXPayEntryActivity with mpv as JSON. A successful return from that screen under request code 1
 * reloads the data.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.MerchantinPreView;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.MerchantinListAdapter;
import com.brivivel.fenhong.microshop.wxapi.WXPayEntryActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.merchant.BaseBO_M;
import com.brilelia.toolkits.webservice.merchant.WebServiceUtil_M;
import com.brilelia.toolkits.widgets.ListViewinScroll;

import org.json.JSONObject;

public class MerchantinStep3Activity extends BaseActivity {
	private BaseBO_M baseBO_M;
	@ViewInject(R.id.listView)
	ListViewinScroll listView;
	MerchantinListAdapter adapter;
	@ViewInject(R.id.tv_account)
	TextView tv_account;
	@ViewInject(R.id.tv_shopname)
	TextView tv_shopname;
	@ViewInject(R.id.tv_feelv)
	TextView tv_feelv;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.tv_shopcls)
	TextView tv_shopcls;
	@ViewInject(R.id.tv_bond)
	TextView tv_bond;
	@ViewInject(R.id.tv_topay)
	TextView tv_topay;
	@ViewInject(R.id.tv_tips)
	TextView tv_tips;
	@ViewInject(R.id.btn_submit)
	TextView btn_submit;
	/**
	 * Last preview parsed from a successful reply; null until the first reply arrives, which is
	 * why the submit handler checks it before opening payment.
	 */
	MerchantinPreView mpv;

	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, 2131099924, 2131099925 })
	public void onTopClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_merchantin_step3);
		fhapp.AddActivity(this);
		// Injection needs the layout set first; initView reads the injected fields right after.
		ViewUtils.inject(this);
		// Must exist before initView, because initView immediately calls getinfo.
		baseBO_M = new BaseBO_M(mContext);
		initView();
	}

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	private void initView() {
		headTV.setText("付款/类目清单");
		comment.setVisibility(View.INVISIBLE);
		adapter = new MerchantinListAdapter(mContext);
		listView.setAdapter(adapter);
		// A null step only fetches the current state without asking the server to change it.
		getinfo(null);
	}

	@OnClick(R.id.btn_submit)
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// The branch is picked by the button's current label, which RefreshView changes only
			// for steps "6" and "7"; for step "4" the label stays as the layout set it, so a click
			// goes straight to payment. Example: after a step "7" reply the label is the
			// retry-payment text, so the click calls getinfo("7"), whose reply then opens payment
			// automatically.
			if (TextUtils.equals("重新提交信息", btn_submit.getText().toString())) {
				getinfo("6");
			} else if (TextUtils
					.equals("重新付款", btn_submit.getText().toString())) {
				getinfo("7");
			} else if (mpv == null) {
				baseFunc.ShowMsgST("信息有误，请重试!");
			} else
				baseFunc.GOTOActivityForResult(WXPayEntryActivity.class,
						new Gson().toJson(mpv), 1);

			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 matches both GOTOActivityForResult calls; the reload happens only
			// with RESULT_OK and a non-null result Intent.
			case 1:
				if (data != null)
					getinfo(null);
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void RefreshView(MerchantinPreView pv) {
		if (pv != null) {
			// For steps "1" and "2" this screen forwards to the matching step activity and closes
			// itself, so nothing below runs.
			if (TextUtils.equals("1", pv.step)) {
				baseFunc.GOTOActivity(MerchantinStep1Activity.class);
				finish();
			} else if (TextUtils.equals("2", pv.step)) {
				baseFunc.GOTOActivity(MerchantinStep2Activity.class);
				finish();
			} else {
				tv_account.setText(pv.seller_name);
				tv_shopname.setText(pv.store_name);
				tv_feelv.setText(pv.charge_std);
				tv_time.setText(pv.joinin_year + "年");
				tv_shopcls.setText(pv.store_class);
				tv_bond.setText(pv.deposit + "元");
				tv_topay.setText(pv.pay_amount + "元");
				tv_tips.setText(pv.tip);
				adapter.setList(pv.store_class_names, pv.store_class_deduct_rates);
				adapter.notifyDataSetChanged();
				// Steps "4", "6" and "7" show the button and "3", "5" and "8" hide it; any other
				// step value leaves visibility and label as they were.
				if (TextUtils.equals("3", pv.step))
					btn_submit.setVisibility(View.GONE);
				else if (TextUtils.equals("4", pv.step))
					btn_submit.setVisibility(View.VISIBLE);
				else if (TextUtils.equals("5", pv.step))
					btn_submit.setVisibility(View.GONE);
				else if (TextUtils.equals("6", pv.step)) {
					btn_submit.setVisibility(View.VISIBLE);
					btn_submit.setText("重新提交信息");
				} else if (TextUtils.equals("7", pv.step)) {
					btn_submit.setVisibility(View.VISIBLE);
					btn_submit.setText("重新付款");
				} else if (TextUtils.equals("8", pv.step))
					btn_submit.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * step may be null; the same callback serves the plain reload and the "6"/"7" re-requests.
	 */
	private void getinfo(final String step) {
		baseBO_M.common_store_joinin(user.member_id, step)
				.setCallBack(new WebServiceUtil_M.WebServiceCallBack() {

					@Override
					public void onSuccess(String res) {
						Log.e("common_store_joinin", res);
						try {
							JSONObject json = new JSONObject(res);
							String result = json.getString("result");
							String error = json.getString("error");
							// Only error "0" is success. A missing "result" or "error" key makes
							// getString throw, which lands in the format-error message below.
							if (TextUtils.equals("0", error)) {
								mpv = new Gson().fromJson(result,
										MerchantinPreView.class);
								RefreshView(mpv);

								// A step "7" request opens payment as soon as the fresh data is
								// shown, so one click both refreshes and pays; the null check
								// covers a reply whose result parses to null.
								if (TextUtils.equals("7", step)) {
									// 自动跳转支付页
									if (mpv == null) {
										baseFunc.ShowMsgST("信息有误，请重试!");
									} else
										baseFunc.GOTOActivityForResult(
												WXPayEntryActivity.class,
												new Gson().toJson(mpv), 1);
								}

							} else {
								baseFunc.ShowMsgST("信息获取失败,请重试!");
							}
						} catch (Exception e) {
							baseFunc.ShowMsgST("信息格式有误!");
						}
					}

					@Override
					public void onError(String error) {
						baseFunc.ShowMsgST("信息获取失败，请重试!");
					}
				}).invokeByGET();
	}
}
