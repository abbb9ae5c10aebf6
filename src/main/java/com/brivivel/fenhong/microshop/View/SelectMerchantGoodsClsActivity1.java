/*
 * Shows the second level of goods categories under a parent id passed in the intent, fetched from
 * the server by GET and listed in a pull-to-refresh list. Tapping a row stores it in mgc and opens
 * SelectMerchantGoodsClsActivity2 with request code 5 to pick the third level. When that screen
 * returns RESULT_OK, this screen packs the remembered row together with the returned third-level
 * id and name into its own result and finishes. init has to run first, because it injects the
 * views and builds baseBO_M before initView and getData use them.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.MerchantinGoodCls;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.merchant.BaseBO_M;
import com.brilelia.toolkits.webservice.merchant.WebServiceUtil_M;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectMerchantGoodsClsActivity1 extends BaseActivity
{
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onTopClick(View v)
	{
		switch (v.getId())
		{
		case R.id.backBtn:
			finish();
			break;
		}
	}
	
	// 上级分类ID
	private String pid = "0";
	private BaseBO_M baseBO_M;
	
	@Override
	public void init()
	{
		super.init();
		setContentView(R.layout.activity_deposit_record);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		baseBO_M = new BaseBO_M(mContext);
		try
		{
			pid = getIntent().getExtras().getString("VAL");
		}
		catch (Exception e)
		{
		}
		initView();
		getData();
	}
	MerchantinGoodsClsAdapter adapter;
	/**
	 * Row tapped last. onActivityResult reads its id and name, so a click must set it before a
	 * request-code-5 result comes back.
	 */
	MerchantinGoodCls mgc;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a confirmed pick from the third-level screen (request code 5 with data) completes
		// the chain. A back press there gives no RESULT_OK and leaves this list open.
		if (resultCode == RESULT_OK && data != null && requestCode == 5)
		{
			// The result intent carries both levels: gc_id2 and gc_name2 from this screen, and
			// gc_id3 and gc_name3 from the child. The caller gets the whole path in one result.
			Intent i = new Intent(mContext, SelectMerchantGoodsClsActivity.class);
			i.putExtra("gc_id2", mgc.gc_id);
			i.putExtra("gc_name2", mgc.gc_name);
			i.putExtra("gc_id3", data.getExtras().getString("gc_id3"));
			i.putExtra("gc_name3", data.getExtras().getString("gc_name3"));
			setResult(RESULT_OK, i);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initView()
	{
		headTV.setText("选择经营类目(二)");
		comment.setVisibility(View.INVISIBLE);
		adapter = new MerchantinGoodsClsAdapter(mContext);
		content_view.setAdapter(adapter);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				mgc = adapter.getItem(pos);
				// Request code 5 is the value onActivityResult checks before it builds the
				// combined result.
				baseFunc.GOTOActivityForResult(SelectMerchantGoodsClsActivity2.class, mgc.gc_id, 5);
			}
		});
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				getData();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				// There is no paging. Load-more ends at once as a success, so the whole list comes
				// from the single refresh call.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}
	
	List<MerchantinGoodCls> list = new ArrayList<MerchantinGoodCls>();
	private void getData()
	{
		// Each success replaces the whole list. The reply must hold an "error" field equal to "0"
		// and a "result" field that Gson can read as a list of categories; otherwise the refresh
		// ends as failed and a toast is shown.
		baseBO_M.get_goods_class(pid).setCallBack(new WebServiceUtil_M.WebServiceCallBack()
		{
			
			@Override
			public void onSuccess(String result)
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					if (TextUtils.equals("0", err))
					{
						list = new Gson().fromJson(res, new TypeToken<List<MerchantinGoodCls>>()
						{
						}.getType());
						adapter.setList(list);
						adapter.notifyDataSetChanged();
						refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
					}
					else
					{
						refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
						baseFunc.ShowMsgST("数据获取失败,请返回重试!");
					}
				}
				catch (Exception e)
				{
					refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
					baseFunc.ShowMsgST("数据格式出错!");
				}
			}
			
			@Override
			public void onError(String msg)
			{
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				baseFunc.ShowMsgST("信息获取失败,请检查网络!");
			}
		}).invokeByGET();
	}
}
