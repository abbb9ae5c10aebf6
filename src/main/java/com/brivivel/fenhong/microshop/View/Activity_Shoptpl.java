/*
 * Lists shop templates in a pull-to-refresh list, filtered by a row of category tabs read from the
 * local database. Tab changes and pull gestures all end in get_shops, which sends the shared page
 * object's offset, the member id and the selected category to the server. The reply either
 * replaces the adapter's list on a refresh or is appended on load-more, and setRefreshLayout then
 * ends the matching spinner. The page object is created before initView because every callback
 * reads and writes it.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.Model.TplClass;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.TplAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.ColumnHorizontalScrollView;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商家模板
 */
public class Activity_Shoptpl extends BaseActivity {
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;

	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;

	@ViewInject(R.id.ll_more_columns)
	LinearLayout ll_more_columns;

	@ViewInject(R.id.shade_left)
	ImageView shade_left;

	@ViewInject(R.id.shade_right)
	ImageView shade_right;

	@ViewInject(R.id.mColumnHorizontalScrollView)
	ColumnHorizontalScrollView mColumnHorizontalScrollView;

	@ViewInject(R.id.mRadioGroup_content)
	LinearLayout mRadioGroup_content;

	@ViewInject(R.id.rl_column)
	RelativeLayout rl_column;

	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;

	@ViewInject(R.id.LClass)
	LinearLayout LClass;

	/**
	 * Shared paging state: the offset sent to the server, the selected category id, and whether
	 * the running request is a refresh or a load-more.
	 */
	private Page page;
	private List<TplClass> list = new ArrayList<TplClass>();
	private TplAdapter adapter;
	/**
	 * Last touch Y seen during a move, used to tell the scroll direction.
	 */
	private int lastY; // 平移操作

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.shoptpl_activity);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		comment.setVisibility(View.INVISIBLE);
		headTV.setText("精品微店");
		page = new Page();
		initView();

	}

	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onbackBtn(View v) {
		finish();
	}

	@OnClick(R.id.LCallPhone)
	public void onViewClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	private void initView() {
		try {
			// Only top-level categories (parent id "0") become tabs; a query error leaves list
			// null, which makes initTab hide the tab area.
			list = db.findAll(Selector.from(TplClass.class).where("sc_parent_id", "=", "0"));
		} catch (Exception e) {
			list = null;
		}

		initTab(list);
		initListView();
	}

	private void initListView() {
		adapter = new TplAdapter(mContext);
		content_view.setAdapter(adapter);

		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Shoptpl tpl = adapter.getItem(position);
				BaseLib.GOTOActivity(mContext, ShopWebView.class, new Gson().toJson(tpl));
			}
		});
		content_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					break;
				case MotionEvent.ACTION_POINTER_UP:

					break;
				case MotionEvent.ACTION_UP:
					break;
				case MotionEvent.ACTION_MOVE:
					// Comparing with the previous move's Y gives the direction: a finger moving
					// down the screen sets pull-down to false, moving up or staying level sets it
					// to true.
					int y = Math.round(event.getY());
					Log.d("MOVE", String.valueOf(y));
					if (y > lastY) {
						adapter.setPullDown(false);

					} else {
						adapter.setPullDown(true);
					}
					lastY = y;
					break;
				}
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// handles item clicks.
				return false;
			}

		});

		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh restarts from offset 0 so the reply replaces the list; load-more below
				// keeps the offset, which already counts the items shown.
				page.setPage(0);
				page.setIsRefresh(true);
				get_shops();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page.setIsRefresh(false);

				get_shops();

			}
		});
		refresh_view.startOnRefresh();

	}

	private void initTab(final List<TplClass> lst) {
		if (lst != null && lst.size() > 0) {
			mRadioGroup_content.removeAllViews();
			mColumnHorizontalScrollView.setParam(this, baseFunc.GetScreenResolution(0), mRadioGroup_content, shade_left,
					shade_right, ll_more_columns, rl_column);
			mColumnHorizontalScrollView.setCallBack(new ColumnHorizontalScrollView.CallBack() {

				@Override
				public void onItemSelected(int index) {
					page.setIsRefresh(true);
					page.setPage(0);
					// Switching tabs resets to offset 0 and stores the tab's category id, so the
					// next request is a fresh first page for that category.
					page.setGcid(list.get(index).sc_id);

					get_shops();
				}
			});
			for (int i = 0; i < lst.size(); i++) {
				final View view = View.inflate(mContext, R.layout.tabviewitem, null);
				TextView tv = (TextView) view.findViewById(R.id.tv_tab);
				tv.setText(lst.get(i).sc_name);
				// The tab's index is kept in its tag so the click handler can report which tab was
				// chosen.
				view.setTag(i);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mColumnHorizontalScrollView.onSelected((Integer) view.getTag(), lst.size());
					}
				});
				mRadioGroup_content.addView(view);
			}
			mColumnHorizontalScrollView.onSelected(0, lst.size());
		} else {
			LClass.setVisibility(View.GONE);
		}
	}

	private void get_shops() {
		baseBO.get_shops(page.getPage(), user.member_id, page.getGcid()).setCallBack(new WebServiceUtil.WebServiceCallBack() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String res = json.getString("result");
					String err = json.getString("error");
					// An error field of "0" means success, and the result field then holds the
					// JSON array of templates.
					if (TextUtils.equals("0", err)) {
						List<Shoptpl> lst = new Gson().fromJson(res, new TypeToken<List<Shoptpl>>() {
						}.getType());

						if (page.getIsRefresh()) {
							if (lst != null && lst.size() > 0) {
								adapter.setList(lst);
								// The page value is an item offset, not a page number: a refresh
								// returning 10 items sets it to 10, and a following load-more of 8
								// raises it to 18.
								page.setPage(lst.size());
								adapter.notifyDataSetChanged();
							} else {
								// An empty refresh clears the list but still ends as a success
								// below.
								noDataRefersh();
							}
						} else {
							adapter.addList(lst);
							page.setPage(page.getPage() + lst.size());
							adapter.notifyDataSetChanged();
						}
						setRefreshLayout(0);
					} else {
						setRefreshLayout(1);
					}
				} catch (Exception e) {
					setRefreshLayout(2);
				}
			}

			@Override
			public void onError(String msg) {
				setRefreshLayout(2);
			}
		}).setShowDlg(false).invokeByGET();
	}

	/**
	 * Status 0 means the server answered without error, 1 means it returned an error code, and 2
	 * means the request or parsing failed; each ends either the refresh or the load-more spinner,
	 * whichever is running.
	 */
	private void setRefreshLayout(int status) {
		switch (status) {
		case 0:
			// 无异常
			if (page.getIsRefresh()) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			break;
		case 1:
			// 返回错误信息
			if (page.getIsRefresh()) {
				noDataRefersh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				// On a refresh an error code empties the list and shows no data; on load-more it
				// is shown as no more data.
				refresh_view.refreshFinishText("无数据");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("无更多数据");
			}
			break;
		case 2:
			// 请求失败
			if (page.getIsRefresh()) {
				noDataRefersh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
			break;
		}
	}

	/**
	 * Replaces the adapter contents with an empty list so stale templates are not left on screen.
	 */
	private void noDataRefersh() {
		List<Shoptpl> lst = new ArrayList<Shoptpl>();
		adapter.setList(lst);
		adapter.notifyDataSetChanged();
	}
}
