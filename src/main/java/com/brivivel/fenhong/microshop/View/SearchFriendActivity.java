/*
 * Searches for people by keyword and shows the results in a pull-to-refresh list; tapping a row
 * opens a detail screen. The launching intent's "VAL" extra is parsed as JSON into entity: its
 * content becomes the search hint and its id is sent as the search type. The search button,
 * keyboard send/Enter, pull-down refresh and pull-up load-more all go through getdata, which calls
 * the web service and either replaces or appends the adapter rows. The shared page object carries
 * the keyword, the refresh flag and the running row count, and RefreshViewStatus then closes the
 * matching refresh or load-more animation.
 */
package com.brivivel.fenhong.microshop.View;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.SearchFriend;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.SearchFriendAdapter;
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

/**
 * @类描述	搜索好友页面
 *
 */
public class SearchFriendActivity extends BaseActivity {

	@ViewInject(R.id.Ed_Key)
	EditText Ed_Key;
	@ViewInject(R.id.IV_Search)
	ImageView IV_Search;
	@ViewInject(R.id.LSearch)
	LinearLayout LSearch;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.backBtn)
	ImageView backBtn;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;

	private SearchFriendAdapter adapter;
	/**
	 * Query state shared by the listeners and the web callback: the keyword, whether the next
	 * result replaces or appends, and the number of rows loaded so far.
	 */
	private Page page = new Page();
	private ComWebEntity entity;

	@OnClick(parentId = R.id.comtop, value = R.id.backBtn)
	public void onbackBtn(View v) {
		finish();
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.activity_searchfriend);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		// Any failure reading or parsing the extra is swallowed, leaving entity unset before
		// initView reads it.
		try {
			String val = getIntent().getExtras().getString("VAL");
			entity = new Gson().fromJson(val, ComWebEntity.class);
		} catch (Exception e) {
		}
		initView();
	}

	@OnClick(R.id.IV_Search)
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.IV_Search:
			// A new search starts from offset 0 in replace mode, takes the keyword from the field
			// and shows the progress dialog.
			page.setIsRefresh(true);
			page.setPage(0);
			page.setKey(Ed_Key.getText().toString());
			getdata(true);
			break;
		}
	}

	private void initView() {
		comment.setVisibility(View.INVISIBLE);
		headTV.setText("添加好友");
		Ed_Key.setHint(entity.content);
		refresh_view
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Pull-down reruns the last submitted keyword, not the current field text,
						// from offset 0 without a dialog.
						page.setPage(0);
						page.setIsRefresh(true);
						getdata(false);
					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// 加载操作
						page.setIsRefresh(false);
						getdata(false);
					}
				});
		adapter = new SearchFriendAdapter(mContext);
		content_view.setAdapter(adapter);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				ComWebEntity entity = new ComWebEntity();
				// The tapped row is serialized to JSON into a fresh entity's id, and that wrapper
				// is serialized again as the extra for FriendDetailActivity.
				entity.id = new Gson().toJson(adapter.getItem(pos));
				BaseLib.GOTOActivity(mContext, FriendDetailActivity.class,
						new Gson().toJson(entity));
			}
		});
		Ed_Key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				boolean flag = false;
				// Fires on the IME send action or a key event with Enter; returning true consumes
				// the action.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					page.setIsRefresh(true);
					page.setPage(0);
					page.setKey(Ed_Key.getText().toString());
					getdata(true);
					flag = true;
				}
				return flag;
			}
		});
	}

	/**
	 * flag only decides whether a progress dialog is shown; the request always uses page's offset
	 * and key plus entity.id as the type.
	 */
	private void getdata(Boolean flag) {
		String type = entity.id;
		baseBO.searchShopers(page.getPage(), page.getKey(), type)
				.setShowDlg(flag)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							if ("0".equals(err)) {
								List<SearchFriend> lst = new Gson().fromJson(
										res,
										new TypeToken<List<SearchFriend>>() {
										}.getType());
								// Example: a refresh returning 10 rows sets page to 10; a
								// following load-more returning 5 appends them and sets 15.
								if (page.getIsRefresh()) {
									adapter.setList(lst);
									page.setPage(lst.size());
									adapter.notifyDataSetChanged();
								} else {
									adapter.addList(lst);
									page.setPage(page.getPage() + lst
											.size());
									adapter.notifyDataSetChanged();
								}
								RefreshViewStatus(0);
							} else {
								// Any error code other than "0" is reported as status 1, no data.
								RefreshViewStatus(1);
							}
						} catch (Exception e) {
							// Malformed JSON, missing keys or a failed list parse all end as
							// status 2, like a network error.
							RefreshViewStatus(2);
						}

					}

					@Override
					public void onError(String msg) {
						RefreshViewStatus(2);
					}
				}).invokeByGET();
	}

	/**
	 * @param status
	 *            0 成功, 1 无数据, 2 加载失败
	 */
	public void RefreshViewStatus(int status) {
		// On refresh, statuses 1 and 2 also clear the list; on load-more the rows already shown
		// are kept.
		switch (status) {
		case 0:
			if (page.getIsRefresh()) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			break;
		case 1:
			if (page.getIsRefresh()) {
				noResultRefresh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("无数据");
				baseFunc.ShowMsgLT("无符合条件好友");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("无更多数据");
			}
			break;
		case 2:
			if (page.getIsRefresh()) {
				noResultRefresh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("刷新失败");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("加载失败");
			}
			break;
		}
	}

	public void noResultRefresh() {
		List<SearchFriend> lst = new ArrayList<SearchFriend>();
		adapter.setList(lst);
		adapter.notifyDataSetChanged();
	}

    /**
     * The same name is passed to start and end so the analytics tool pairs page visits.
     */
    private String mPageName = "搜索好友界面";
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(mPageName);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
    }
}
