/*
 * Lists the shop templates of one category in a pull-to-refresh list and lets the user agent or
 * drop each shop. The category arrives as JSON in the intent. Pull-down and load-more both call
 * get_shops and share the page object. Its page value is an item offset: reset to 0 on refresh and
 * advanced by the rows received. Its refresh flag tells setRefreshLayout which finish call to
 * make. Adapter callbacks send each row's add and delete buttons to UseShopTpl and delshop, which
 * post to the server, then update the row in place and the local ForkShopList table.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.BaseUI.BaseActivity;
import com.brivivel.fenhong.microshop.Model.ForkShopList;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.Model.TplClass;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.ShopByCidAdapter;
import com.brivivel.fenhong.microshop.View.guide.CopyShop_Guide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShopByCidActivity extends BaseActivity {
	/**
	 * Page name handed to MobclickAgent in onResume and onPause, so both calls track this screen
	 * under one label.
	 */
	private String mPageName = "精品微店分类向下界面";
	private String cid; // 分类id
	private String cname;
	/**
	 * Holds the category id sent with every fetch, the item offset of the next request, and
	 * whether the current request is a refresh or a load-more.
	 */
	private Page page; // 页码
	private ShopByCidAdapter adapter;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	@ViewInject(parentId = R.id.comtop, value = R.id.comment)
	ImageView comment;
	@ViewInject(parentId = R.id.comtop, value = R.id.headTV)
	TextView headTV;
	@ViewInject(R.id.guidecopy)
	View guidecopy;
	CopyShop_Guide copy_guide;

	/**
	 * Only the back button acts here; clicks on the comment view, which initView hides, fall
	 * through to the default branch.
	 */
	@OnClick(parentId = R.id.comtop, value = { R.id.backBtn, R.id.comment })
	public void onbackBtn(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
		default:
			break;
		}
	}

	@Override
	public void init() {
		super.init();
		// The layout must be set before ViewUtils.inject, because injection looks up the annotated
		// fields in the content view.
		setContentView(R.layout.activity_shopbycid);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		try {
			// VAL carries a TplClass as JSON; a missing extra or bad JSON is swallowed and leaves
			// cid null, and then none of the list, listeners or first load below is set up.
			String val = getIntent().getExtras().getString("VAL");
			TplClass tcls = new Gson().fromJson(val, TplClass.class);
			this.cid = tcls.sc_id;
			this.cname = tcls.sc_name;
		} catch (Exception e) {
		}

		if (cid != null) {
			page = new Page();
			comment.setVisibility(View.INVISIBLE);
			headTV.setText(cname);
			// The category id is kept in page so get_shops reads it together with the offset.
			page.setGcid(cid);
			adapter = new ShopByCidAdapter(mContext);

			// 点击代理后做相关处理
			adapter.setCallBack(new ShopByCidAdapter.ShopByCidCallBack() {

				@Override
				public void ondel(int pos) {
					delshop(pos);
				}

				@Override
				public void onadd(int pos) {
					UseShopTpl(pos);
				}
			});

			content_view.setAdapter(adapter);
			content_view
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The tapped template is serialized back to JSON and handed to
							// ShopWebView as its extra.
							Shoptpl tpl = adapter.getItem(position);
							BaseLib.GOTOActivity(mContext, ShopWebView.class, new Gson()
									.toJson(tpl));
						}
					});

			// 设置监听器
			refresh_view
					.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh(
								PullToRefreshLayout pullToRefreshLayout) {
							// Refresh restarts from offset 0 and flags the request, so the
							// response replaces the list instead of appending to it.
							page.setPage(0);
							page.setIsRefresh(true);
							get_shops();
						}

						@Override
						public void onLoadMore(
								PullToRefreshLayout pullToRefreshLayout) {
							// Load-more keeps the current offset, so the server is asked for the
							// rows after those already shown.
							page.setIsRefresh(false);
							get_shops();
						}
					});

			// Fires onRefresh, so the first batch loads as soon as the screen opens.
			refresh_view.startOnRefresh();
			copy_guide = new CopyShop_Guide(guidecopy);
		}
	}

	private void get_shops() {
		// The response holds a result and an error field; error "0" means success, and result is
		// then a JSON array of Shoptpl.
		baseBO.get_shops(page.getPage(), user.member_id, page.getGcid())
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");

							if (TextUtils.equals("0", err)) {
								List<Shoptpl> lst = new Gson().fromJson(res,
										new TypeToken<List<Shoptpl>>() {
										}.getType());

								if (page.getIsRefresh()) {
									if (lst != null && lst.size() > 0) {
										adapter.setList(lst);
										// The offset becomes the row count: 20 rows give offset
										// 20, and a following load-more of 15 rows moves it to 35.
										page.setPage(lst.size());
										adapter.notifyDataSetChanged();
									} else {
										// An empty refresh clears the list and shows the no-data
										// alert; status 0 is still reported below, so the
										// pull-down ends as succeeded.
										noDataRefersh();
									}
								} else {
									// On load-more an empty list leaves the offset unchanged and
									// still finishes as succeeded.
									adapter.addList(lst);
									page.setPage(page.getPage() + lst.size());
									adapter.notifyDataSetChanged();
								}
								setRefreshLayout(0);
							} else {
								// A nonzero error code is reported as status 1, meaning no data.
								setRefreshLayout(1);
							}

						} catch (Exception e) {
							// Malformed JSON, any exception while applying the result, and network
							// errors in onError all map to status 2.
							setRefreshLayout(2);
						}
					}

					@Override
					public void onError(String msg) {
						setRefreshLayout(2);
					}
				}).setShowDlg(false).invokeByGET();
	}

	// 0: 完成 1: 无数据 2: 异常
	private void setRefreshLayout(int status) {
		// Each status ends either the pull-down or the load-more animation, chosen by the refresh
		// flag of the request that just finished; on refresh, both failure statuses also clear the
		// list and show the no-data alert.
		switch (status) {
		case 0:
			if (page.getIsRefresh()) {
				refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
				// The copy guide is only offered after a successful refresh.
				showguide();
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
			break;
		case 1:
			if (page.getIsRefresh()) {
				noDataRefersh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("无数据");
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("无更多数据");
			}
			break;

		case 2:
			if (page.getIsRefresh()) {
				noDataRefersh();
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
			}
			break;
		}
	}

	private void noDataRefersh() {
		// The adapter gets an empty list rather than null; confirming the alert below closes the
		// screen.
		List<Shoptpl> lst = new ArrayList<Shoptpl>();
		adapter.setList(lst);
		adapter.notifyDataSetChanged();
		BaseLib.WarningAlert(mContext, "温馨提示", "无数据!去别的类目看看吧!")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						finish();
					}
				}).show();
	}

	private void showguide() {
		// guide_copyshop defaults to true and is set to false right after the first display, so
		// the overlay shows once until that preference is reset.
		Boolean showcopy = PreferenceUtils.getPrefBoolean(mContext,
				"guide_copyshop", true);
		if (showcopy) {
			guidecopy.setVisibility(View.VISIBLE);
			PreferenceUtils.setPrefBoolean(mContext, "guide_copyshop", false);
		}
	}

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

	// 代理该店铺，返回值为该代理店铺的forkid
	public void UseShopTpl(final int index) {
		// The shop is captured here, so the response marks this shop even if the list was
		// reloaded meanwhile.
		final Shoptpl tpl = adapter.getItem(index);
		// No request is sent when the position has no item or the shop has no shop_id.
		if (tpl != null && tpl.shop_id != null) {
			baseBO.UseShopTpl(tpl.shop_id, user.member_id, tpl.store_id,
					user.token).setCallBack(new WebServiceUtil.WebServiceCallBack() {
				@Override
				public void onSuccess(String result) {
					String res = null;
					try {
						JSONObject json = new JSONObject(result);
						// On success, result is the fork id of the newly agented shop; parse
						// failures are only logged and leave the row unchanged.
						res = json.getString("result");
						String err = json.getString("error");
						if (!TextUtils.equals("0", err)) {
							baseFunc.ShowMsgST("代理失败");
							return;
						}
					} catch (Exception e) {
						Log.e("UseShopTpl", e.getMessage());
						return;
					}

					try {
						// 保存数据库和刷新adapter
						tpl.existed = 1;
						tpl.fork_id = res;
						adapter.notifyDataSetChanged();

						// The agented shop is recorded locally under the returned fork id, the
						// same id delshop later uses to delete the record.
						ForkShopList splist = new ForkShopList();
						splist.fork_id = res;
						splist.shop_id = tpl.shop_id;
						splist.shop_name = tpl.shop_name;
						splist.member_id = user.member_id;
						splist.shop_banner = tpl.shop_banner;
						splist.shop_scope = tpl.shop_scope;
						splist.store_id = tpl.store_id;
						db.saveOrUpdate(splist);

						// The dialog lets the user open AllShopListActivity or keep browsing this
						// list.
						ShowcopySuccess(index);
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(String msg) {
					Log.e("UseShopTpl", msg);
				}
			}).invokeByPOST();
		}
	}

	/**
	 * 代理成功提示
	 */
	private void ShowcopySuccess(final int index) {
		new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("温馨提示").setContentText("微店代理成功!")
				.setConfirmText("管理微店").setCancelText("继续浏览")
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
					}
				})
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						sweetAlertDialog.dismiss();
						baseFunc.GOTOActivity(AllShopListActivity.class);
					}
				}).show();
	}

	// 删除代理的微店
	private void delshop(final int index) {
		// param: forkid shopid memberid token
		final Shoptpl tpl = adapter.getItem(index);
		// The request carries the row's fork_id and shop_id with the member id and token; the row
		// object is captured when the button is pressed, as in UseShopTpl.
		baseBO.delShop(tpl.fork_id,
				tpl.shop_id, user.member_id, user.token)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {
					@Override
					public void onSuccess(String result) {
						String err;
						try {
							JSONObject json = new JSONObject(result);
							err = json.getString("error");
							if (TextUtils.equals("0", err)) {
								// The fork id is copied before the row's field is cleared, because
								// the local ForkShopList delete below still needs it.
								String forkId = tpl.fork_id;
								tpl.existed = 0;
								tpl.fork_id = null;
								adapter.notifyDataSetChanged();
								baseFunc.ShowMsgLT("操作成功!");

								// 从数据库删除
								db.deleteById(ForkShopList.class, forkId);
							} else {
								baseFunc.ShowMsgLT("操作失败!");
							}
						} catch (Exception e) {
							baseFunc.ShowMsgLT("操作失败!");
						}
					}

					@Override
					public void onError(String msg) {
						// Network failures show the same failure toast as a rejected request.
						baseFunc.ShowMsgLT("操作失败!");
					}
				}).invokeByPOST();
	}
}
