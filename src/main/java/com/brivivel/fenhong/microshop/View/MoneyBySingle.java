/*
 * Builds a shop's stock list screen: it inflates a layout, wires four sort tabs, a keyword search,
 * pull-to-refresh and load-more, and a bottom bar for putting selected goods on the shelf. Every
 * fetch goes through getData, which reads the shared Page object (offset, sort, order, key,
 * refresh flag) and then either replaces or appends the adapter list. setRefreshView then closes
 * the matching pull gesture. A successful refresh also rewrites the local Goods table, and
 * initContentView reads that table to show cached rows before the first reply arrives.
 */
package com.brivivel.fenhong.microshop.View;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.AddGoodsUtils;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Goods;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.CardsAnimationAdapter;
import com.brivivel.fenhong.microshop.View.adapter.GoodsAgentAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Wraps an inflated view instead of extending View, so the host must add getView() to its own
 * layout.
 */
public class MoneyBySingle {
	/**
	 * Public so code outside this class can reach the search bar container.
	 */
	public LinearLayout LSearch;

	private FHApp fhapp;
	private DbUtils db;
	private User user;
	private BaseBO baseBO;
	public BaseFunc baseFunc;
	private View aView;
	private Context mContext;
	private PullToRefreshLayout refresh_view;
	private PullableSwipeMenuListView content_view;
	private LinearLayout LFloatBottom;// 底部上补货id
	private TextView tv_count;// 显示加入计划中的商品个数
	private Button btn_submit;// 提交

	// 排序相关变量
	private LinearLayout LSortDefault, LSortTime, LSortPrice, LSortsupprot;
	private TextView TVSortDefault, TVSortTime, TVSortPrice, TVSortsupprot;
	private View VSortDefault, VSortTime, VSortPrice, VSortsupprot;

	private EditText Ed_Key;
	private ImageView IV_Search;

	private GoodsAgentAdapter mAdapter = null;// 商品列表

	/**
	 * Holds the shared query state. The offset here counts rows already loaded and is sent as the
	 * start position of the next request.
	 */
	private Page page;
	/**
	 * Only receives the cached rows read in initContentView. Network replies go straight into the
	 * adapter instead.
	 */
	private List<Goods> goods = new ArrayList<Goods>();

	/**
	 * Red for the active sort tab and grey for the others, applied by chgSortStatues.
	 */
	private int tabViewColorSelected = Color.rgb(253, 76, 78);
	private int tabViewColorNormal = Color.rgb(102, 102, 102);

	/**
	 * While this is null, getData does not fetch and dodelete does nothing.
	 */
	private String shopid=null;

	/**
	 * The context must be an Activity, because its Application is taken by casting it.
	 */
	public MoneyBySingle(Context context,String shopid) {
		mContext = context;
		this.shopid = shopid;
		aView = View.inflate(mContext, R.layout.moneybysingle, null);
		baseFunc = new BaseFunc(mContext);
		baseBO = new BaseBO(mContext);
		fhapp = (FHApp) ((Activity) mContext).getApplication();
		db = fhapp.getdb();
		user = fhapp.getuser();
		page = new Page();

		// The order of these calls matters: views must be found before listeners are attached, and
		// init creates mAdapter, which every listener uses.
		findViewByID();
		initSortView();
		init();
	}

	private void findViewByID() {
		refresh_view = (PullToRefreshLayout) aView
				.findViewById(R.id.refresh_view);
		content_view = (PullableSwipeMenuListView) aView
				.findViewById(R.id.content_view);
		LFloatBottom = (LinearLayout) aView.findViewById(R.id.LFloatBottom);
		tv_count = (TextView) aView.findViewById(R.id.tv_count);
		btn_submit = (Button) aView.findViewById(R.id.btn_submit);

		LSortDefault = (LinearLayout) aView.findViewById(R.id.LSortDefault);
		TVSortDefault = (TextView) aView.findViewById(R.id.TVSortDefault);
		VSortDefault = aView.findViewById(R.id.VSortDefault);
		LSortTime = (LinearLayout) aView.findViewById(R.id.LSortTime);
		TVSortTime = (TextView) aView.findViewById(R.id.TVSortTime);
		VSortTime = aView.findViewById(R.id.VSortTime);
		LSortPrice = (LinearLayout) aView.findViewById(R.id.LSortPrice);
		TVSortPrice = (TextView) aView.findViewById(R.id.TVSortPrice);
		VSortPrice = aView.findViewById(R.id.VSortPrice);
		LSortsupprot = (LinearLayout) aView.findViewById(R.id.LSortsupprot);
		TVSortsupprot = (TextView) aView.findViewById(R.id.TVSortsupprot);
		VSortsupprot = aView.findViewById(R.id.VSortsupprot);
		LSearch = (LinearLayout) aView.findViewById(R.id.LSearch);
		Ed_Key = (EditText) aView.findViewById(R.id.Ed_Key);
		IV_Search = (ImageView) aView.findViewById(R.id.IV_Search);
	}

	/**
	 * Clears the selection and hides the bottom bar because the list is about to be replaced. An
	 * empty key becomes null, so getStock receives no keyword.
	 */
	private void OnSearchClick(Boolean flag) {
		mAdapter.ClearSelected();
		LFloatBottom.setVisibility(View.GONE);
		String key = Ed_Key.getText().toString();
		if (key.length() == 0) {
			key = null;
		}
		// Resetting the offset to 0 and marking a refresh makes the reply replace the list rather
		// than append to it.
		page.setIsRefresh(true);
		page.setPage(0);
		page.setKey(key);

		getData(flag);
	}

	private void initSortView() {
		View.OnClickListener lsort = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAdapter.ClearSelected();
				LFloatBottom.setVisibility(View.GONE);

				// 切换升降序
				String order = page.getOrder();
				if ("2".equals(order)) {
					order = "1";
				} else {
					order = "2";
				}

				switch (v.getId()) {
				// Default clears both sort and order, so the next tap on any other tab starts at
				// "2".
				case R.id.LSortDefault:
					chgSortStatues(0);
					page.setIsRefresh(true);
					page.setPage(0);
					page.setSort(null);
					page.setOrder(null);
					getData(true);
					break;
				case R.id.LSortTime:
					chgSortStatues(1);
					page.setIsRefresh(true);
					page.setPage(0);
					page.setSort("1");
					page.setOrder(order);
					getData(true);
					break;
				case R.id.LSortPrice:
					chgSortStatues(2);
					page.setIsRefresh(true);
					page.setPage(0);
					page.setSort("2");
					page.setOrder(order);
					getData(true);
					break;
				case R.id.LSortsupprot:
					chgSortStatues(3);
					page.setIsRefresh(true);
					page.setPage(0);
					page.setSort("3");
					page.setOrder(order);
					getData(true);
					break;
				}
			}
		};

		LSortDefault.setOnClickListener(lsort);
		LSortTime.setOnClickListener(lsort);
		LSortPrice.setOnClickListener(lsort);
		LSortsupprot.setOnClickListener(lsort);

		IV_Search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnSearchClick(false);
			}
		});

		Ed_Key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;

				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					OnSearchClick(false);
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Index 0 to 3 selects default, time, price or supprot. The chosen tab's text is colored and
	 * its underline shown, the other three are greyed and their underlines hidden, and any other
	 * value changes nothing.
	 */
	private void chgSortStatues(int sortType) {
		switch (sortType) {
		case 0:
			TVSortDefault.setTextColor(tabViewColorSelected);
			VSortDefault.setVisibility(View.VISIBLE);
			TVSortTime.setTextColor(tabViewColorNormal);
			VSortTime.setVisibility(View.INVISIBLE);
			TVSortPrice.setTextColor(tabViewColorNormal);
			VSortPrice.setVisibility(View.INVISIBLE);
			TVSortsupprot.setTextColor(tabViewColorNormal);
			VSortsupprot.setVisibility(View.INVISIBLE);
			break;
		case 1:
			TVSortTime.setTextColor(tabViewColorSelected);
			VSortTime.setVisibility(View.VISIBLE);
			TVSortDefault.setTextColor(tabViewColorNormal);
			VSortDefault.setVisibility(View.INVISIBLE);
			TVSortPrice.setTextColor(tabViewColorNormal);
			VSortPrice.setVisibility(View.INVISIBLE);
			TVSortsupprot.setTextColor(tabViewColorNormal);
			VSortsupprot.setVisibility(View.INVISIBLE);
			break;
		case 2:
			TVSortPrice.setTextColor(tabViewColorSelected);
			VSortPrice.setVisibility(View.VISIBLE);
			TVSortDefault.setTextColor(tabViewColorNormal);
			VSortDefault.setVisibility(View.INVISIBLE);
			TVSortTime.setTextColor(tabViewColorNormal);
			VSortTime.setVisibility(View.INVISIBLE);
			TVSortsupprot.setTextColor(tabViewColorNormal);
			VSortsupprot.setVisibility(View.INVISIBLE);
			break;
		case 3:
			TVSortsupprot.setTextColor(tabViewColorSelected);
			VSortsupprot.setVisibility(View.VISIBLE);
			TVSortDefault.setTextColor(tabViewColorNormal);
			VSortDefault.setVisibility(View.INVISIBLE);
			TVSortTime.setTextColor(tabViewColorNormal);
			VSortTime.setVisibility(View.INVISIBLE);
			TVSortPrice.setTextColor(tabViewColorNormal);
			VSortPrice.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Called from the adapter's delete callback with the ids to take off the shelf. Error "0"
	 * reruns the search from offset 0 so the removed goods vanish. Any other error string is shown
	 * as is, and parse or network failures show a generic failure.
	 */
	private void dodelete(String ids) {
		if (shopid!=null) {
			baseBO.delShopGoods(user.member_id, shopid, ids, user.token)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String err = json.getString("error");

								if (TextUtils.equals("0", err)) {
									OnSearchClick(false);
									baseFunc.ShowMsgST("下架成功!");
								} else {
									baseFunc.ShowMsgLT(err);
								}
							} catch (Exception e) {
								baseFunc.ShowMsgLT("下架失败");
							}
						}

						@Override
						public void onError(String msg) {
							baseFunc.ShowMsgLT("下架失败");
						}
					}).invokeByPOST();
		}
	}

	/**
	 * The offset grows by the size of each reply: a refresh returning 10 rows sets it to 10, and a
	 * following load-more returning 8 sets it to 18.
	 */
	private void getData(Boolean flag) {
		if (shopid==null||shopid.length()==0) return;
		
		baseBO.getStock(shopid, page.getPage(), page.getGcid(),
				page.getDeepth(), page.getKey(), null, null, page.getOrder(),
				page.getSort()).setShowDlg(false)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							// Error "0" ends with status 0. Any other error code gives status 1.
							// Any exception while parsing, updating the adapter or writing the
							// database gives status 2.
							if (TextUtils.equals("0", err)) {

								List<Goods> lists = new Gson().fromJson(res,
										new TypeToken<List<Goods>>() {
										}.getType());

								if (page.getIsRefresh()) {
									mAdapter.setList(lists);
									page.setPage(lists.size());
									mAdapter.notifyDataSetChanged();

									// The cache is replaced only on refresh, so it holds just the
									// first page of the latest query.
									db.deleteAll(Goods.class);
									db.saveAll(lists);
								} else {
									mAdapter.AddList(lists);
									page.setPage(page.getPage() + lists.size());
									mAdapter.notifyDataSetChanged();
								}
								setRefreshView(0);
							} else
								setRefreshView(1);
						} catch (Exception e) {
							setRefreshView(2);
						}
					}

					@Override
					public void onError(String msg) {
						setRefreshView(2);
					}
				}).invokeByGET();
	}

	/**
	 * Status 0 means success, 1 means the server returned no goods, and 2 means the request or
	 * parsing failed. The refresh flag decides whether the pull-down or the pull-up indicator is
	 * finished, so that flag must not change between the request and its reply.
	 */
	private void setRefreshView(int status) {
		switch (status) {
		case 0:
			// refreshFinish(PullToRefreshLayout.SUCCEED):表示刷新成功
			// loadmoreFinish(PullToRefreshLayout.SUCCEED):表示加载成功
			if (page.getIsRefresh())
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			else
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			break;
		case 1:
			// refreshFinish(PullToRefreshLayout.FAIL):表示刷新失败，加载异常
			// loadmoreFinish(PullToRefreshLayout.FAIL):表示无更多数据
			// 上拉刷新时服务器无数据，默认为刷新失败
			if (page.getIsRefresh()) {
				// A failed refresh empties the list and the cache, so stale rows from an earlier
				// query are not left on screen.
				nogoodsRefresh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("无商品");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("无更多商品");
			}
			break;
		case 2:
			// 请求异常：刷新失败或加载失败
			if (page.getIsRefresh()) {
				nogoodsRefresh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("刷新失败");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("加载失败");
			}
			break;
		}
	}

	/**
	 * Exceptions are swallowed, so a database failure here does not stop the indicator from being
	 * finished afterwards.
	 */
	private void nogoodsRefresh() {
		try {
			List<Goods> lst = new ArrayList<Goods>();
			mAdapter.setList(lst);
			page.setPage(0);
			mAdapter.notifyDataSetChanged();

			db.deleteAll(Goods.class);
		} catch (Exception e) {
		}
	}

	private void init() {

		initContentView();

		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

				// Clearing first lets onSelected show a count of 0 and hide the bottom bar before
				// the list is reloaded.
				mAdapter.ClearSelected();
				onSelected();
				page.setPage(0);
				page.setIsRefresh(true);
				getData(false);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// The offset is left as it is, so the request continues after the rows already
				// shown.
				page.setIsRefresh(false);
				getData(false);
			}
		});

		btn_submit.setOnClickListener(listener);
	}

	/**
	 * Updates the counter with a slide-in effect. The bottom bar is shown only while at least one
	 * item is selected.
	 */
	private void onSelected() {
		int c = mAdapter.getSelectedCount();
		tv_count.setText(String.valueOf(c));
		YoYo.with(Techniques.SlideInUp).duration(400).playOn(tv_count);

		if (c > 0) {
			BOTAnimation(true);
		} else {
			BOTAnimation(false);
		}
	}

	private void initContentView() {

		mAdapter = new GoodsAgentAdapter(mContext, fhapp, shopid);
		mAdapter.setOnSelectBtnClick(new GoodsAgentAdapter.OnSelectBtnClick() {

			@Override
			public void onselectclick(View v) {
				onSelected();
			}

			@Override
			public void ondel(String id) {
				dodelete(id);
			}
		});

		// Wraps the goods adapter for card animations. The list must be attached to the wrapper
		// before it is set as the list's adapter.
		AnimationAdapter animationAdapter = new CardsAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(content_view);

		content_view.setAdapter(animationAdapter);
		content_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The detail page URL includes a visit id from getVid, plus fixed query parameters
				// marking it as a goods page.
				String wapUrl = WebVar.getShareGoodsUrl(mAdapter.getItem(position).goods_id, user.member_id, getVid(),shopid,"0")+"&flag=a&f=goods";

				ComWebEntity entity = new ComWebEntity();
				entity.title = "商品详情";
				entity.url = wapUrl;
				entity.shareType = "goods";
				entity.content = mAdapter.getItem(position).goods_name;
				entity.id = mAdapter.getItem(position).goods_id;
				entity.thumb = mAdapter.getItem(position).goods_image;
				BaseLib.GOTOActivity(mContext, ComWeb.class,
						new Gson().toJson(entity));

			}
		});

		try {
			// Cached rows are shown at once, but the offset stays 0 because they are not counted,
			// so the next fetch starts from the first server row.
			goods = db.findAll(Goods.class);

			if (goods != null && goods.size() > 0) {
				mAdapter.setList(goods);
				page.setPage(0);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
		// The fetch runs after the cached rows are shown, and its reply replaces or extends them
		// according to the current refresh flag.
		getData(true);
	}

	public View getView() {
		return aView;
	}

	/**
	 * Only the submit button is handled. On success it clears the selection, hides the bar and
	 * refreshes from offset 0.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_submit:
				new AddGoodsUtils(mContext, fhapp).setCallBack(
						new AddGoodsUtils.AddGoodsCallBack() {

							@Override
							public void onSuccess() {
								mAdapter.ClearSelected();
								onSelected();
								page.setPage(0);
								page.setIsRefresh(true);
								getData(false);
								baseFunc.ShowMsgLT("上架成功");
							}

							@Override
							public void onError(String msg) {
								baseFunc.ShowMsgST("上架失败");
							}
						}).ShowAddGoods(shopid, mAdapter.getSelectdeIds(),null);
				break;

			default:
				break;
			}
		};
	};

	/***
	 * 底部动画操作
	 * 
	 * @param action
	 *            true 显示 false 隐藏
	 **/
	public void BOTAnimation(Boolean action) {
		// The bar slides in only when it is hidden, so further selections do not replay the
		// animation. Hiding always sets GONE and attaches the slide-out.
		if (action) {
			if (LFloatBottom.getVisibility() == View.GONE) {
				LFloatBottom.setVisibility(View.VISIBLE);
				LFloatBottom.setAnimation(getTransAnim(true));
			}
		} else {
			LFloatBottom.setVisibility(View.GONE);
			LFloatBottom.setAnimation(getTransAnim(false));
		}
	}

	/**
	 * Moves vertically by multiples of the view's own height: showing goes from 1 (one height
	 * below) to 0, and hiding goes from 0 to 1. It runs for 200 ms and does not hold the end
	 * position.
	 */
	private TranslateAnimation getTransAnim(Boolean action) {
		float dxfrom = action ? 1 : 0;
		float dxto = action ? 0 : 1;

		TranslateAnimation titleup = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0f, Animation.RELATIVE_TO_SELF, dxfrom,
				Animation.RELATIVE_TO_SELF, dxto);

		titleup.setDuration(200);
		titleup.setFillAfter(false);
		return titleup;
	}

	/**
	 * Joins member id and current time in whole seconds. For example, member "42" at 1234567 ms
	 * gives "42@1234".
	 */
	public String getVid() {
		long tstamp = System.currentTimeMillis() / 1000;
		return user.member_id + "@" + Long.toString(tstamp);
	}
}
