/*
 * Builds the category tab from TplClass rows in the local database, turning each top-level class
 * (sc_parent_id 0) into a titled grid of its child classes. A pull to refresh asks FHApp to fetch
 * the classes, and FHApp reports back through the tpl refresh callback. That callback ends the
 * refresh animation and rebuilds the tab on success, or clears the table and rebuilds it empty on
 * failure. RefreshView reads only the database, so it can be called at any time to redraw. Tapping
 * a grid cell opens ShopByCidActivity for that class and logs an analytics event.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.TplClass;
import com.brivivel.fenhong.microshop.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TabFind {
	private FHApp fhapp;
	private Context mContext;
	public PullToRefreshLayout refresh_view;
	private View view;
	private LinearLayout LHold;
	private FindCallBack callback;
	private View.OnLayoutChangeListener layoutListener;
	private View targetView;

	public TabFind(Context c, FHApp app) {
		mContext = c;
		fhapp = app;
		view = View.inflate(mContext, R.layout.tabfind, null);

		// Views must be found before initView, which draws into LHold and wires up refresh_view.
		findViewById();
		initView();
	}

	private void initView() { // 初始化
		RefreshView();

		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				fhapp.getTplClass(mContext);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});

		// The callback methods map onto setRefreshLayout codes: 0 for success followed by a
		// redraw, 1 for error, 2 for exception; codes 1 and 2 also clear the table.
		fhapp.setTplRefreshCallBack(new FHApp.OnTplRefreshCallBack() {

			@Override
			public void onSuccess() {
				setRefreshLayout(0);
				RefreshView();
			}

			@Override
			public void onError() {
				setRefreshLayout(1);
			}

			@Override
			public void onExcpt() {
				setRefreshLayout(2);
			}
		});
	}

	public View getView() {
		return view;
	}

	private void findViewById() {
		LHold = (LinearLayout) view.findViewById(R.id.LHold);
		refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
	}

	/**
	 * Fetches from the server only when the query returns null or no rows; a query exception skips
	 * the fetch. Separately, an empty LHold is redrawn from whatever the table currently holds.
	 */
	public void checknull() { // 检查空并更新GridView
		try {
			List<TplClass> lst = fhapp.getdb().findAll(Selector.from(TplClass.class));
			if (lst == null || lst.size() == 0) {
				fhapp.getTplClass(mContext);
			}
		} catch (Exception e) {} 

		if (LHold.getChildCount() == 0)
			RefreshView();

	}

	public void RefreshView() {

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				LHold.removeAllViews();
				
				if(callback != null){
					// The layout listener is only attached if a callback was set before this
					// rebuild; the one of an earlier rebuild is taken off first.
					LHold.removeOnLayoutChangeListener(layoutListener);
					LHold.addOnLayoutChangeListener(layoutListener = new View.OnLayoutChangeListener(){

						@Override
						public void onLayoutChange(View v, int left, int top,
								int right, int bottom, int oldLeft,
								int oldTop, int oldRight, int oldBottom) {
							callback.onLayoutChange();
						}
					});
				}
				
				try{
					// A failure in the top-level query leaves LHold empty; a failure for one
					// parent skips only that parent's grid.
					List<TplClass> topClasses = fhapp.getdb().findAll(Selector.from(TplClass.class).where("sc_parent_id", "=", "0"));

					if (topClasses != null && topClasses.size() > 0) {
					  for (int i = 0; i < topClasses.size(); i++) {
						String pid = topClasses.get(i).sc_id;
						String pname = topClasses.get(i).sc_name;
						
						try {
							List<TplClass> subClasses = fhapp.getdb().findAll(Selector.from(TplClass.class).where("sc_parent_id", "=", pid));

							if (subClasses != null && subClasses.size() > 0) {
								// 补齐占位项，使每行满3个
								int icheat = 3 - subClasses.size() % 3;
								icheat = icheat == 3 ? 0 : icheat;
								for (int j = 0; j < icheat; j++) {
									TplClass tpl = new TplClass();
									tpl.sc_id = "icheat";
									subClasses.add(tpl);
								}

								// 商品分类GridView
								View classGrid = View.inflate(mContext, R.layout.shopclsgrid, null);
								TextView tv_title = (TextView) classGrid.findViewById(R.id.tv_title);
								GridView gridView = (GridView) classGrid.findViewById(R.id.gridView);
								tv_title.setText(pname);

								// Each grid gets its own adapter, and so its own BitmapUtils
								// instance.
								GridAdapter adapter = new GridAdapter(mContext);
								adapter.setList(subClasses);
								gridView.setAdapter(adapter);
								
								LHold.addView(classGrid);
							}
						} catch (Exception e) {}
					}
				  }
				} catch(Exception e){}
			}
		});
	}

	public class GridAdapter extends BaseAdapter {
		private Context context;
		private List<TplClass> list = new ArrayList<TplClass>();
		private BitmapUtils bUtils;

		public GridAdapter(Context c) {
			context = c;
			bUtils = new BitmapUtils(context);
			bUtils.configDefaultLoadFailedImage(R.drawable.default_user_portrait);
		}

		public void setList(List<TplClass> lst) {
			list = lst;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public TplClass getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public ImageView logoImageView;
			public TextView nameTextView;

			public ViewHolder(View v) {
				logoImageView = (ImageView) v.findViewById(R.id.logoImageView);
				nameTextView = (TextView) v.findViewById(R.id.nameTextView);
				v.setTag(this);
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new cell stores its holder as its tag, and a recycled cell reads that holder back.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.shopcls_grid_item, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Placeholder cells are blank and get no click listener.
			if (TextUtils.equals("icheat", list.get(position).sc_id)) { // 占位项
				holder.nameTextView.setText("");
				holder.logoImageView.setImageDrawable(null);
			} else {
				holder.nameTextView.setText(list.get(position).sc_name);

				String imgUrl = list.get(position).sc_pic;
				// An invalid or missing sc_pic loads a fixed default portrait URL instead.
				if (imgUrl != null&& Patterns.WEB_URL.matcher(imgUrl).matches()) {
					bUtils.display(holder.logoImageView, imgUrl);
				} else { // 地址无效时显示默认图片
					bUtils.display(holder.logoImageView,"http://www.store.example/data/upload/shop/common/default_user_portrait.gif");
				}

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BaseLib.gotoActivity(mContext, ShopByCidActivity.class,new Gson().toJson(list.get(position)));
						
						Map<String, String> map_ekv1 = new HashMap<String, String>();
						// The event carries the user's member_name plus the class name and id, so
						// fhapp.getuser() must be non-null at click time.
						map_ekv1.put("user", fhapp.getuser().member_name);
						map_ekv1.put("name", list.get(position).sc_name);
						map_ekv1.put("id", list.get(position).sc_id);
						MobclickAgent.onEvent(mContext, "evt002-1", map_ekv1);
					}
				});
			}
			
			// Keeps the first view rendered at position 1 in any grid; once set, it is never
			// replaced.
			if(position == 1 && targetView == null){
				targetView = convertView;
			}
			
			return convertView;
		}

	}

	/**
	 * The callback must be set before RefreshView runs, or no layout listener is attached during
	 * that rebuild.
	 */
	public void setCallBack(FindCallBack cb) {
		 callback = cb;
	}
	
	public interface FindCallBack{
		public void onLayoutChange();
	}
	
	/**
	 * Status 0 marks success. Statuses 1 and 2 mark failure with different texts and then clear
	 * the cached classes. Any other value does nothing.
	 */
	public void setRefreshLayout(int status) {
		switch(status){
		case 0:
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			break;
		case 1:
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.refreshFinishText("无数据更新");
			noDataRefersh();
			break;
		case 2:
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.refreshFinishText("刷新异常");
			noDataRefersh();
			break;
		}
	}

	private void noDataRefersh(){
		try{
			// Deleting every TplClass row before RefreshView means a failed refresh leaves the tab
			// empty rather than showing older data.
			fhapp.getdb().deleteAll(TplClass.class);
		}catch(Exception e){}
		
		RefreshView();
	}
}
