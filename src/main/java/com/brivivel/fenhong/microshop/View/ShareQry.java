/*
 * Shows the promotion statistics list in a pull-to-refresh view and caches it in the local
 * database. initView displays any cached TraceModel rows first and then fetches from the server.
 * Pulling down restarts at offset 0 and replaces both the list and the cache; pulling up appends
 * the next rows. The Page object is shared state: it holds the current offset and whether the
 * request is a refresh. getTraces reads Page, its callback updates Page and the adapter, and
 * setReafreshLayout ends the gesture that matches the result.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.TraceModel;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.TraceAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShareQry extends BaseActivity {
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	private TraceAdapter mAdapter = null;
	/**
	 * The page value is used as an offset equal to the number of rows already loaded, not as a
	 * page index.
	 */
	private Page page;
	private List<TraceModel> traces = new ArrayList<TraceModel>();

	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onbackBtn(View v) {
		finish();
	}

	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;

	public void init() {
		super.init();
		setContentView(R.layout.shareqry);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		headTV.setText("推广统计");

		comment.setVisibility(View.INVISIBLE);
		page = new Page();
		mAdapter = new TraceAdapter(mContext, user);
		content_view.setAdapter(mAdapter);
		try {
			// Cached rows appear immediately, and the page is reset to 0 so the first fetch starts
			// from the beginning. Because getTraces is inside this try block, the initial fetch is
			// skipped if reading the cache throws.
			traces = db.findAll(TraceModel.class);
			if (traces != null && traces.size() > 0) {
				mAdapter.setList(traces);
				page.setPage(0);
				mAdapter.notifyDataSetChanged();
			}
			getTraces();
		} catch (Exception e) {
		}
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The refresh flag decides whether the callback replaces or appends rows, and
				// which finish method is called.
				page.setIsRefresh(true);
				page.setPage(0);
				getTraces();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				page.setIsRefresh(false);
				// The page value is left unchanged, so the request continues after the rows
				// already shown.
				getTraces();
			}
		});
	}

	public void getTraces() {
		// page.getPage() is sent as the starting offset, with the sort and order taken from Page.
		baseBO.getTrace(user.member_id, user.token, page.getPage(), null, null,
				page.getSort(), page.getOrder()).setShowDlg(false)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							if (TextUtils.equals("0", err)) {
								List<TraceModel> lists = new Gson()
										.fromJson(
												res,
												new TypeToken<List<TraceModel>>() {
												}.getType());
								// On a refresh the offset becomes the row count: for example, 20
								// returned rows set it to 20. The cache is rewritten with the new
								// list.
								if (page.getIsRefresh()) {
									mAdapter.setList(lists);
									page.setPage(lists.size());
									mAdapter.notifyDataSetChanged();

									db.deleteAll(TraceModel.class);
									db.saveAll(mAdapter.getList());
								} else {
									mAdapter.addList(lists);
									// Load more advances the offset, so 20 plus 15 new rows gives
									// 35. Appended rows are not written to the cache.
									page.setPage(page.getPage() + lists.size());
									mAdapter.notifyDataSetChanged();
								}
								setReafreshLayout(0);
							} else {
								// A nonzero error code is treated as having no data.
								setReafreshLayout(1);
							}
						} catch (Exception e) {
							// Parse errors here and request errors in onError both map to status
							// 2.
							setReafreshLayout(2);
						}
					}

					@Override
					public void onError(String msg) {
						setReafreshLayout(2);
					}
				}).invokeByGET();
	}

	/**
	 * Empties the list, resets the offset and deletes the cache. It is only called when a refresh
	 * fails, so a failed refresh leaves the screen empty.
	 */
	private void nogoodsRefresh() {
		try {
			List<TraceModel> lst = new ArrayList<TraceModel>();
			mAdapter.setList(lst);
			page.setPage(0);
			mAdapter.notifyDataSetChanged();

			db.deleteAll(TraceModel.class);
		} catch (Exception e) {
		}
	}

	/**
	 * Status 0 means success, 1 means the server returned an error code, and 2 means an exception
	 * or request failure. Each status ends the refresh or the load-more gesture, depending on the
	 * refresh flag.
	 */
	private void setReafreshLayout(int status) {
		switch (status) {
		case 0:// 刷新成功
			if (page.getIsRefresh())
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			else
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			break;
		case 1:// 无更多数据
			if (page.getIsRefresh()) {
				nogoodsRefresh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("无数据");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("无更多数据");
			}
			break;
		case 2:// 加载异常
			if (page.getIsRefresh()) {
				nogoodsRefresh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("刷新失败");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("加载异常");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The same name is passed to onPageStart and onPageEnd so that analytics can pair the two
	 * calls.
	 */
	private String mPageName = "分享统计界面";
	protected void onResume() {
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}
}
