/*
 * Supplies one tab page of a pager. The constructor reads the signed-in user and the first stored
 * shop from the app database. onCreateView then turns the page index into the matching money view,
 * built from that context, user and shop id. The index is the shared key: it picks the tab title
 * from TabAdapter.CONTENT and is saved by onSaveInstanceState. After the framework recreates the
 * page, onCreate uses the saved index to rebuild the same state before onCreateView runs.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.View.adapter.TabAdapter;
import com.brilelia.libs.BaseFunc;

/**
 * 各控件视图的控制器
 * 
 */
public class FragCtrl extends Fragment {
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final String KEY_INDEX = "FragCtrl:Index";
	private String mContent = "";
	private String shopid=null;
	// 借助下标对应来控制
	private int index;
	public MoneyByStoreFix shop;
	public MoneyByBrand brand;
	public MoneyBySingle  mSingle;
	private Context mContext;
	private FHApp fhapp;
	private BaseFunc baseFunc;
	private User user;
	/** For the framework, which recreates a page with this; onCreate builds it again from the saved index. */
	public FragCtrl() {
	}

	public FragCtrl(int idex,Context ctx,FHApp app) {
		index = idex;
		mContext=ctx;
		fhapp=app;
		baseFunc=new BaseFunc(mContext);
	
		// Any of these failures lands in the catch and leaves shopid null: a missing user or shop
		// row, or findFirst giving null, which makes shoplist.shop_id throw. A null shopid then
		// shows a message, requests a reload of the shop and finishes the host activity, but
		// construction still completes, so the title is still set.
		try {
			 user =fhapp.getdb().findFirst(User.class);
		OwnShopList shoplist=fhapp.getdb().findFirst(OwnShopList.class);
          shopid=shoplist.shop_id;
		} catch (Exception e) {
              shopid=null;
		}
		if(shopid==null){
			baseFunc.ShowMsgST("信息尚未加载完毕,请稍后重试!");
			fhapp.getmyOwnShop(mContext);
			((Activity)mContext).finish();
		}
		mContent = TabAdapter.CONTENT[index];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the three-argument constructor sets mContext, so null here marks an instance made
		// by the no-arg constructor. The fields are copied from a temporary page because a
		// constructor can't be rerun on this object.
		if (mContext == null) {
			// Recreated by the framework: the page is built for its new host as TabAdapter builds it.
			FragCtrl page = new FragCtrl(savedInstanceState.getInt(KEY_INDEX), getActivity(), (FHApp) getActivity().getApplication());
			index = page.index;
			mContext = page.mContext;
			fhapp = page.fhapp;
			baseFunc = page.baseFunc;
			user = page.user;
			shopid = page.shopid;
			mContent = page.mContent;
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewitem;
		// Indexes 0, 1 and 2 each build a fresh view object and keep it in the matching public
		// field. Any other index falls back to a centered label showing the tab title.
		switch (index) {
		case 0:
			mSingle=new MoneyBySingle(mContext,shopid);
			viewitem=mSingle.getView();
			break;
		case 1:
			shop=new MoneyByStoreFix(mContext,user,shopid);
			viewitem=shop.getView();
			break;
		case 2:
			brand=new MoneyByBrand(mContext,user,shopid);
			viewitem=brand.getView();
			break;	

		default:
			viewitem=GetTestView();
			break;
		}
		return viewitem;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the tab title under KEY_CONTENT and the page under KEY_INDEX across recreation.
		outState.putString(KEY_CONTENT, mContent);
		outState.putInt(KEY_INDEX, index);
	}
    public View GetTestView(){
    	TextView text = new TextView(mContext);
		text.setGravity(Gravity.CENTER);
		text.setText(mContent);
		// The size is scaled by screen density, so a density of 2.0 passes 40.
		text.setTextSize(20 * getResources().getDisplayMetrics().density);
		text.setPadding(20, 20, 20, 20);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.addView(text);
		return layout;
    }

}
