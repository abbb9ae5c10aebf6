/*
 * Shows the user's income screen: a banner, the available and frozen balances, and a paged
 * pull-to-refresh list of money records. init injects the views, and initView sets defaults,
 * creates the shared Page, wires the refresh listener and starts getMoney and getRecords. The Page
 * object carries list state between calls. Its refresh flag decides whether a response replaces or
 * extends the adapter, and its page value is the count of records already loaded, sent as the
 * offset. Clicks in onViewClick change the selection state that getRecords reads, then reload from
 * the start.
 */
package com.brivivel.fenhong.microshop.View;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Deduct;
import com.brivivel.fenhong.microshop.Model.MoneyRecords;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.MoneyRecordsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyincomeActivity extends BaseActivity {

	@ViewInject(parentId=R.id.comtop,value=R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId=R.id.comtop,value=R.id.headTV)
	TextView headTV;
	@ViewInject(parentId=R.id.comtop,value=R.id.comment)
	ImageView comment;
	@ViewInject(R.id.arcrest)
	LinearLayout arcrest;
	@ViewInject(R.id.tv_rest)
	TextView tv_rest;
	@ViewInject(R.id.tv_all)
	TextView tv_all;
	@ViewInject(R.id.tv_chk)
	TextView tv_chk;
	@ViewInject(R.id.tv_unchk)
	TextView tv_unchk;
	@ViewInject(R.id.tv_date)
	TextView tv_date;
	@ViewInject(R.id.tv_price)
	TextView tv_price;

	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;

	private MoneyRecordsAdapter adapter;
	private Page page;

	/**
	 * Text colours for the two tabs: white when the tab is selected, grey otherwise.
	 */
	private int cwhite = Color.rgb(0xff, 0xff, 0xff);
	private int cnormal = Color.rgb(86, 80, 83);

	@OnClick(parentId=R.id.fhtop,value={R.id.backBtn,R.id.comment})
	public void onTopClick(View v){
		switch (v.getId()) {
			case R.id.backBtn:finish();break;
			case R.id.comment:doDeposite();break;
		}
	}

    @Override
    public void init() {
    	super.init();
    	setContentView(R.layout.activity_myincome);
		fhapp.AddActivity(this);
    	ViewUtils.inject(this);
    	initView();
    }

    @OnClick(value={R.id.tv_chk,R.id.tv_unchk,R.id.tv_date,R.id.tv_price})
    public void onViewClick(View v){
    	switch (v.getId()) {
    	// The two tabs are mutually exclusive. getRecords reads only tv_unchk's selection to build
    	// its state filter, and every tab change restarts from offset 0 in refresh mode.
    	case R.id.tv_chk:page.setIsRefresh(true);tv_chk.setSelected(true);tv_unchk.setSelected(false);page.setPage(0);break;
    	case R.id.tv_unchk:page.setIsRefresh(true);tv_unchk.setSelected(true);tv_chk.setSelected(false);page.setPage(0);break;
    	case R.id.tv_date:{
    		// The header's selection before the click picks the request: if it was selected, the
    		// order is "2" and the down icon is shown; otherwise the order is "1" with the up
    		// icon. The date header always sends sort "1" and the price header sort "2". Each
    		// click flips the selection, so repeated clicks alternate the order.
    		Boolean dflag = tv_date.isSelected();
    		tv_date.setSelected(!dflag);
			Drawable dd = mContext.getResources().getDrawable(dflag?R.drawable.icon_order_selected_down:R.drawable.icon_order_selected_up);
			tv_date.setCompoundDrawablesWithIntrinsicBounds(null, null, dd, null);
    		page.setIsRefresh(true);page.setPage(0);page.setOrder(dflag?"2":"1");page.setSort("1");
			break;}
    	case R.id.tv_price:{
    		Boolean pflag = tv_price.isSelected();
    		tv_price.setSelected(!pflag);
			Drawable dp = mContext.getResources().getDrawable(pflag?R.drawable.icon_order_selected_down:R.drawable.icon_order_selected_up);
			tv_price.setCompoundDrawablesWithIntrinsicBounds(null, null, dp, null);
    		page.setIsRefresh(true);page.setPage(0);page.setOrder(pflag?"2":"1");page.setSort("2");
			break;}
    	default:break;
		}
    	// Tab colours are recomputed after every click so they always match the tab selection.
    	tv_chk.setTextColor(tv_chk.isSelected()?cwhite:cnormal);
    	tv_unchk.setTextColor(tv_unchk.isSelected()?cwhite:cnormal);
    	getRecords();
    }

	private void initView(){
		headTV.setText("我的收入");
		comment.setVisibility(View.VISIBLE);
		comment.setImageResource(R.drawable.selector_btn_deposit);
		tv_unchk.setSelected(true);
		tv_chk.setSelected(false);
		tv_chk.setTextColor(tv_chk.isSelected()?cwhite:cnormal);
    	tv_unchk.setTextColor(tv_unchk.isSelected()?cwhite:cnormal);

    	// page must exist before the refresh listener and getRecords use it.
    	page = new Page();

    	adapter = new MoneyRecordsAdapter(mContext);
    	content_view.setAdapter(adapter);

    	refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				page.setIsRefresh(true);
				page.setPage(0);
				getRecords();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more keeps the current offset, so the next request continues after the
				// records already shown.
				page.setIsRefresh(false);
				getRecords();
			}
		});

    	initBanner();
    	getMoney();
    	getRecords();
    }

	private void initBanner(){
		Shopinfo shopinfo = null;
		String banner = null;
		try {
			shopinfo = fhapp.getdb().findFirst(Selector.from(Shopinfo.class));
			banner = shopinfo.shop_banner;
		} catch (Exception e) {}
		// Any failure reading the stored Shopinfo, including no stored row, leaves banner null and
		// falls back to the bundled default banner. A stored string is loaded only if it matches
		// Patterns.WEB_URL.
		if(banner!=null && Patterns.WEB_URL.matcher(banner).matches()){
			bUtils.display(arcrest, banner);
		}else{
			arcrest.setBackgroundResource(R.drawable.default_banner);
		}
	}

	private void getMoney(){
		baseBO.getDeduct(user.member_id,user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					// The response is a JSON object with string fields "result" and "error". "0"
					// means success; any other code goes to chkToken. The available balance is
					// also kept in fhapp.restMoney, which onResume writes back to tv_rest.
					if (TextUtils.equals("0", err)) {
						Deduct deduct = new Gson().fromJson(res, Deduct.class);
						tv_rest.setText(String.valueOf(deduct.getAvailable_predeposit()));
						tv_all.setText(String.valueOf(deduct.getFreeze_deduct()));
						fhapp.restMoney=deduct.getAvailable_predeposit();
					} else {
						chkToken(err);
					}
				} catch (Exception e) {baseFunc.ShowMsgST("收入获取失败!");}
			}
			@Override
			public void onError(String msg) {baseFunc.ShowMsgLT("收入获取失败!");}
		}).invokeByPOST();
	}

	@Override
	protected void onResume() { MobclickAgent.onPageStart(mPageName); super.onResume();
		// Reads the shared value on every resume instead of refetching, so the field shows
		// whatever fhapp.restMoney holds when the screen returns to the foreground.
		tv_rest.setText(String.valueOf(fhapp.restMoney));
	}
	@Override
	protected void onPause() { MobclickAgent.onPageEnd(mPageName); super.onPause(); }
	private String mPageName = "个人信息编辑界面";

	public void getRecords(){
		// The unchecked tab sends state "50"; the checked tab sends null for the state filter.
		String state = tv_unchk.isSelected()?"50":null;
		baseBO.deduct(user.member_id,user.token,page.getPage(),null,null,page.getSort(),page.getOrder(),state).setShowDlg(false).setCallBack(new WebServiceUtil.WebServiceCallBack() {
			@Override
			public void onSuccess(String result) {
			try {
				JSONObject json = new JSONObject(result);
				String res = json.getString("result");
				String err = json.getString("error");
				if (TextUtils.equals("0", err)) {
					List<MoneyRecords> lists = new Gson().fromJson(res, new TypeToken<List<MoneyRecords>>() {}.getType());
					// Worked example: a refresh returning 10 records sets the offset to 10, and a
					// following load-more returning 8 appends them and sets it to 18. An empty
					// load-more leaves the offset unchanged.
					if(page.getIsRefresh()){
						adapter.setList(lists);
						page.setPage(lists.size());
						adapter.notifyDataSetChanged();
					} else{
						adapter.addList(lists);
						page.setPage(page.getPage()+lists.size());
						adapter.notifyDataSetChanged();
					}
					// A non-zero error code is treated as no data (status 1), while a parse
					// failure or a network error is status 2.
					setRefreshViewStatus(0);
				} else { setRefreshViewStatus(1); }
			} catch (Exception e) {setRefreshViewStatus(2);}
			}
			@Override
			public void onError(String msg) { setRefreshViewStatus(2); }
		}).invokeByGET();
	}

	// 0:成功  1:无数据  2:异常
	private void setRefreshViewStatus(int status){
		// Each status ends whichever action is pending, chosen by page's refresh flag. On a failed
		// or empty refresh, noRecords also clears the list so stale rows are not shown.
		switch (status) {
		case 0:
			if(page.getIsRefresh()) {refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			}else {refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}break;
		case 1:
			if(page.getIsRefresh()){
				refresh_view.refreshFinish(PullToRefreshLayout.EMPTY);noRecords();
				refresh_view.refreshFinishText("无记录");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.EMPTY); refresh_view.loadmoreFinishText("无更多记录");
			}break;
		case 2:
			if(page.getIsRefresh()){
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);refresh_view.refreshFinishText("刷新异常");noRecords();
			} else {refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL); refresh_view.loadmoreFinishText("加载异常");
			}break;
		default:break;
		}
	}

	/**
	 * Replaces the adapter data with an empty list rather than null.
	 */
	private void noRecords(){
		List<MoneyRecords> list =new ArrayList<MoneyRecords>();
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	private void doDeposite(){
		baseFunc.GOTOActivity(DepositActivity.class);
	}

}
