/*
 * Lists the third level of goods categories under the parent id passed in the intent and hands the
 * tapped one back to the screen that opened it. Data comes from the same get_goods_class GET call
 * as the second-level screen, and a pull-down repeats that call. A tap sets RESULT_OK with gc_id3
 * and gc_name3 and finishes, which is what SelectMerchantGoodsClsActivity1 waits for under request
 * code 5.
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

public class SelectMerchantGoodsClsActivity2 extends BaseActivity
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
		// The injected fields need refresh_view, content_view and the comtop children from this
		// layout, so ViewUtils.inject must run after setContentView.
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
	private void initView()
	{
		headTV.setText("选择经营类目(三)");
		comment.setVisibility(View.INVISIBLE);
		adapter = new MerchantinGoodsClsAdapter(mContext);
		content_view.setAdapter(adapter);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// The class named here only makes a carrier intent. setResult delivers its extras
				// to whichever activity started this one for a result.
				Intent i = new Intent(mContext, SelectMerchantGoodsClsActivity1.class);
				i.putExtra("gc_id3", adapter.getItem(pos).gc_id);
				i.putExtra("gc_name3", adapter.getItem(pos).gc_name);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener()
		{
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
			{
				// Pull-down reloads the full list. Load-more below just closes its indicator,
				// since there is no paging.
				getData();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
			{
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}
	
	List<MerchantinGoodCls> list = new ArrayList<MerchantinGoodCls>();
	private void getData()
	{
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
					// A reply counts as success only when error is the string "0". Any other value
					// shows the retry toast, and bad JSON or a missing field lands in the catch
					// below.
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
				// A network failure still closes the pull indicator, so the list can be pulled
				// again.
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				baseFunc.ShowMsgST("信息获取失败,请检查网络!");
			}
		}).invokeByGET();
	}
}
