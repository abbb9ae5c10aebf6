/*
 * Shows the owner's own shop: a header with the shop's avatar, banner and name, and a
 * pull-to-refresh list of its goods that can be shared, deleted or moved to another class, one at
 * a time or in a batch selection mode. init reads the shop id from the intent, and initView wires
 * the adapter, shows cached goods from the local database and asks the server for the shop's
 * classes. onResume refreshes shop info and the locally stored classes. The shared Page object
 * holds the list offset, class filter, sort, order and refresh flag. getGoods reads them, and
 * setRefreshLayout uses the refresh flag to decide whether the top refresh or the bottom load-more
 * indicator finishes. Every server call is skipped while shopid is null.
 */
package com.brivivel.fenhong.microshop.View;

import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Page;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.Tags;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.SelectClass.onSelectClassListener;
import com.brivivel.fenhong.microshop.View.adapter.CustomeDialog;
import com.brivivel.fenhong.microshop.View.adapter.GoodsAdapter;
import com.brivivel.fenhong.microshop.View.adapter.GoodsAdapter.OnMenuClick;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brilelia.toolkits.webservice.WebServiceUtil.WebServiceCallBack;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.ActionSheet;
import com.brilelia.toolkits.widgets.ActionSheet.ActionSheetListener;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout.OnRefreshListener;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableSwipeMenuListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOwnShop extends BaseFragmentActivity {
	/**
	 * Filled in by ViewUtils.inject in init, after setContentView, so these views are null before
	 * init runs; entries with a parentId are looked up inside that included header view.
	 */
	@ViewInject(R.id.content_view)
	PullableSwipeMenuListView content_view;
	@ViewInject(value = R.id.profile_image, parentId = R.id.vintro)
	CircleImageView profile_image;
	@ViewInject(value = R.id.tv_shopname, parentId = R.id.vintro)
	TextView tv_shop_name;
	@ViewInject(value = R.id.tv_shopscope, parentId = R.id.vintro)
	TextView tv_shopscope;
	@ViewInject(R.id.IV_Shop_Banner)
	ImageView IV_Shop_Banner;
	//右上角
	@ViewInject(value = R.id.comment, parentId = R.id.comtop)
	ImageView comment;
	@ViewInject(value = R.id.headTV, parentId = R.id.comtop)
	TextView headTV;
	@ViewInject(R.id.refresh_view)
	PullToRefreshLayout refresh_view;

	@ViewInject(R.id.LNoGoods)
	LinearLayout LNoGoods;
	@ViewInject(R.id.LFloatBottom)
	LinearLayout LFloatBottom;
	@ViewInject(R.id.tv_count)
	TextView tv_count;

	/**
	 * Holds the shown goods and each item's showselect and isSelected flags; whether selection
	 * mode is on is always read from item 0.
	 */
	private GoodsAdapter mAdapter = null;

	/**
	 * Stays null until getShopinfo succeeds, so the paths that use it either skip their work or
	 * fall back to shopid.
	 */
	private Shopinfo shopinfo;
	/**
	 * Carries the item offset, class filter (gcid), sort, order and whether the next getGoods
	 * reply replaces or extends the list.
	 */
	private Page page;

	/**
	 * Only used to hold the cached rows read in initGoods.
	 */
	private List<ShareGoods> goods = new ArrayList<ShareGoods>();
	/**
	 * Filled from the local database by RefreshClsLocal and replaced by the server list in
	 * getShopgclass; it backs the class filter sheet.
	 */
	private List<ShopClass> classes = new ArrayList<ShopClass>();
	/**
	 * Order options; each tag's flag is flipped on every tap so the next tap on it reverses the
	 * order.
	 */
	private List<Tags> tags = new ArrayList<Tags>();
	/**
	 * Read from the intent extra VAL; null when the intent has no extras, which turns off every
	 * server call and class action.
	 */
	private String shopid;

	/**
	 * Page name reported to the analytics agent in onResume and onPause.
	 */
	private String mPageName = "自主微店";

	@OnClick(parentId = R.id.comtop, value = R.id.comback)
	public void onbackBtn(View v) {
		finish();
	}

	@OnClick(parentId = R.id.comtop, value = R.id.comment)
	public void oncommentBtn(View v) {

		// A new menu view is built on each tap and shown anchored to the top-right icon.
		baseFunc.ShowPopUpMenu(getShopMenu(), comment, true);
	}

	@Override
	public void init() {
		super.init();
		setContentView(R.layout.myownshop);
		this.fhapp.AddActivity(this);
		ViewUtils.inject(this);
		if (uname_notExisit) {
			baseFunc.ShowMsgST("你的信息尚未完善,快去看看吧");
			baseFunc.GOTOActivity(MemberinfoActivity.class);
			finish();
		}
		try {
			// getExtras() returns null when the intent carries no extras, and the resulting
			// exception is caught here to leave shopid null.
			shopid = getIntent().getExtras().getString("VAL");
		} catch (Exception e) {
			shopid = null;
		}
		// initView needs both the injected views and shopid, so it must come last.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Triggers the pull layout's refresh on each resume, so the list reloads whenever the
		// screen comes back, for example from ShopInfoActivity or ClassManageActivity.
		refresh_view.startOnRefresh();
		getShopinfo();
		// Rereads classes saved locally, which class management elsewhere may have changed.
		RefreshClsLocal();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	/**
	 * Copies the adapter's selected count into the counter, then shows the bottom action bar if
	 * the count is positive and hides it at zero. For example, selecting two items shows "2" with
	 * the bar, and clearing both hides it.
	 */
	private void onSelected() {
		int c = mAdapter.getSelectedCount();
		tv_count.setText(String.valueOf(c));
		YoYo.with(Techniques.SlideInUp).duration(400).playOn(tv_count);
		if (c > 0)
			BOTAnimation(true);
		else
			BOTAnimation(false);

	}

	private void initView() {
		page = new Page();
		headTV.setText("我的微店");
		comment.setVisibility(View.VISIBLE);
		// The avatar only displays the member's picture here; taps on it are disabled.
		profile_image.setClickable(false);
		mAdapter = new GoodsAdapter(mContext);

		content_view.setAdapter(mAdapter);
		content_view.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// In selection mode a tap toggles the item and refreshes the counter and bar;
				// otherwise it opens the goods page in ComWeb with share data.
				Boolean showornot = mAdapter.getItem(0).showselect;
				if (showornot) {
					Boolean selected = mAdapter.getItem(position).isSelected;
					mAdapter.getItem(position).isSelected = !selected;
					mAdapter.notifyDataSetChanged();
					onSelected();
				} else {
					// Until getShopinfo has answered, the shop id falls back to the one passed in
					// the intent, and the share text goes without the shop's name and scope.
					String wapUrl = WebVar.getShareGoodsUrl(mAdapter.getItem(position).goods_id,user.member_id,
							getVid(), null != shopinfo ? shopinfo.shop_id
									: shopid, "0")
							+ "&flag=a";
					String price = mAdapter.getItem(position).goods_price;
					String sharetxt = mAdapter.getItem(position).goods_name
							+ "  仅需:" + price + "元哦";
					if (null != shopinfo) {
						sharetxt = "分红微店--" + shopinfo.shop_name + "\n" + sharetxt;
						sharetxt += "\n" + shopinfo.shop_scope;
					}
					// The entity is serialized to JSON and handed to ComWeb as its single extra.
					ComWebEntity entity = new ComWebEntity();
					entity.title = "商品详情";
					entity.url = wapUrl;
					entity.shareType = "mygoods";
					entity.content = sharetxt;
					entity.shop_id = null != shopinfo ? shopinfo.shop_id : shopid;
					entity.shop_type = "0";
					entity.id = mAdapter.getItem(position).goods_id;
					entity.thumb = mAdapter.getItem(position).goods_image;
					BaseLib.GOTOActivity(mContext,
							ComWeb.class,
							new Gson().toJson(entity));
				}
			}
		});
		//调用menu点击事件
		mAdapter.setOnMenuClick(new OnMenuClick() {

			@Override
			public void onShare(int position) {
				shareUtils.ShareGoods(shopinfo, "1", null,
						mAdapter.getItem(position));
			}

			@Override
			public void onManageCls(int position) {
				// Moving a class needs the shop id to list its classes.
				if (null != shopid) {
					final String ids2cls = mAdapter.getItem(position).id;
					final SelectClass selectClass = new SelectClass(mContext,
							shopid);
					final CustomeDialog sdlg = new CustomeDialog(mContext);
					selectClass.setDlg(sdlg);
					selectClass
							.setSelectClassListener(new onSelectClassListener() {
								@Override
								public void OnOkBtnClick(View v, ShopClass sc) {
									String clsid = sc.wclass_id;
									// In the single-item path the default entry "def" is sent as
									// class "0"; the batch path below ignores a "def" choice
									// instead.
									if ("def".equals(clsid)) {
										clsid = "0";
									}
									BindGoodsclass(ids2cls, clsid);
								}
							});
					sdlg.setCustomeView(selectClass.getView());
					sdlg.show();
				}
			}

			@Override
			public void onDel(int position) {
				// A single delete goes through the same confirmation as a batch delete.
				final String ids = mAdapter.getItem(position).id;
				ConfirmDelGoods(ids);
			}

		});

		// The banner fills the screen width with a 640:360 ratio; for a width of 1080, integer
		// math gives 1080*360/640 = 607.
		int lwidth = baseFunc.GetScreenResolution(0);
		int lheight = lwidth * 360 / 640;
		ViewGroup.LayoutParams params = IV_Shop_Banner.getLayoutParams();
		params.width = lwidth;
		params.height = lheight;
		IV_Shop_Banner.setLayoutParams(params);

		// Loads cached classes at once so the filter sheet works before getShopgclass answers.
		RefreshClsLocal();

		// The empty-shop placeholder content is added into LNoGoods, and SupportGoods is given
		// LNoGoods and the list so it can hide them; any failure just leaves the placeholder
		// empty.
		try {
			SupportGoods sgs = new SupportGoods(mContext);
			sgs.setHideView(LNoGoods, refresh_view);
			LNoGoods.addView(sgs.getView());
		} catch (Exception e) {

		}
		getShopgclass();
		tags = BaseVar.getOrderTags();
		// Must follow the adapter setup, since it fills the adapter and installs the refresh
		// listener.
		initGoods();
	}

	/**
	 * ids is either one item's id or the adapter's selected-ids string; only the confirm button
	 * calls dodelete.
	 */
	private void ConfirmDelGoods(final String ids) {
		new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
				.setTitleText("温馨提示").setContentText("您确定下架该商品吗?")
				.setConfirmText("确定").setCancelText("取消")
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
						dodelete(ids);
					}
				}).show();
	}

	/**
	 * Requests goods at page's offset with its class filter, sort and order. A refresh replaces
	 * the list and sets the offset to the count received, while load more appends and adds the
	 * count. For example, 10 then 10 gives offsets 10 then 20. A non-zero error code finishes with
	 * status 1, and parse or network failures with status 2.
	 */
	private void getGoods() {
		if (null != shopid) {
			//店铺商品
			baseBO.getShopGoods(shopid, page.getPage(), page.getGcid(),
					page.getKey(), null, page.getSort(), page.getOrder(), "1")
					.setShowDlg(false)
					.setCallBack(new WebServiceCallBack() {
						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								if (TextUtils.equals("0", err)) {
									List<ShareGoods> lists = new Gson()
											.fromJson(res,
													new TypeToken<List<ShareGoods>>() {
													}.getType());
									// Called before the list is touched, but it only reads
									// isRefresh, which is unchanged here.
									setRefreshLayout(0);
									if (page.getIsRefresh()) {
										mAdapter.setList(lists);
										// The Page value is an item offset, not a page number.
										page.setPage(lists.size());
										mAdapter.notifyDataSetChanged();

										// The list was rebuilt, so the selection bar is hidden.
										LFloatBottom.setVisibility(View.GONE);
										// Only the unfiltered list replaces the local cache, so
										// initGoods always starts from the whole shop rather than
										// one class.
										if (page.getGcid() == null) {
											db.deleteAll(ShareGoods.class);
											db.saveAll(mAdapter.getList());
										}
									} else {
										mAdapter.addList(lists);
										page.setPage(page.getPage()
												+ lists.size());
										mAdapter.notifyDataSetChanged();
										LFloatBottom.setVisibility(View.GONE);
									}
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
					}).invokeByGET();
		}
	}

	/**
	 * Status 0 is success, 1 is an error code from the server, and 2 is an exception or network
	 * failure. Each one finishes the refresh indicator or the load-more indicator depending on
	 * isRefresh. Failed refreshes also empty the list.
	 */
	private void setRefreshLayout(int status) {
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
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("无数据");
				baseFunc.ShowMsgST("无数据");
				// The empty-shop placeholder only replaces the list when no class filter is
				// active.
				nogoodsRefresh(page.getGcid() == null);
			} else {
				refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
				refresh_view.loadmoreFinishText("无更多数据");
			}
			break;
		case 2:
			if (page.getIsRefresh()) {
				refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
				refresh_view.refreshFinishText("刷新异常");
				nogoodsRefresh(page.getGcid() == null);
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
	 * Empties the list, resets the offset, hides the selection bar and clears the cached goods.
	 * When flag is true, checkGoodsNum gets the empty list and so always shows the placeholder and
	 * hides the list.
	 */
	private void nogoodsRefresh(Boolean flag) {
		try {
			List<ShareGoods> lst = new ArrayList<ShareGoods>();
			if (flag)
				checkGoodsNum(lst);
			mAdapter.setList(lst);
			mAdapter.notifyDataSetChanged();
			page.setPage(0);
			LFloatBottom.setVisibility(View.GONE);
			db.deleteAll(ShareGoods.class);
		} catch (Exception e) {

		}
	}

	private void initGoods() {
		try {
			// Cached goods are shown at offset 0 before any network reply; findAll may return
			// null, which is skipped.
			goods = db.findAll(ShareGoods.class);
			if (null != goods && goods.size() > 0) {
				mAdapter.setList(goods);
				page.setPage(0);
				mAdapter.notifyDataSetChanged();
			}
			refresh_view.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
					// Pull-down restarts from offset 0; load more keeps the current offset so the
					// server returns the next items.
					page.setPage(0);
					page.setIsRefresh(true);
					getGoods();
				}

				@Override
				public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
					page.setIsRefresh(false);
					getGoods();
				}
			});
		} catch (Exception e) {

		}
	}

	@OnClick({ R.id.REditShop, R.id.menu_filter, R.id.menu_orderby,
			R.id.LManage, R.id.tv_delete, R.id.tv_manacls, R.id.LExp })
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			// The selected-ids string is passed to deletion unchanged.
			final String ids = mAdapter.getSelectdeIds();
			ConfirmDelGoods(ids);
			break;
		case R.id.LExp:
			// Sharing the shop waits until shop info has loaded.
			if (null != shopinfo) {
				String vid = getVid();
				String shop_url = WebVar.getShopUrl(shopinfo.shop_id,user.member_id, vid, "0");
				String sharetxt = "分红微店--" + shopinfo.shop_name + "\n"
						+ shopinfo.shop_scope + "｛0门槛,0成本创业,就来分红微店｝";
				String shop_logo = shopinfo.shop_logo;
				String slogo = "http://www.shop.example/upload/201501/20/weidian.png";

				ComWebEntity entity = new ComWebEntity();
				entity.title = "我的店铺";
				entity.url = shop_url;
				entity.shareType = "myshop";
				entity.id = shopinfo.shop_id;
				entity.shop_id = shopinfo.shop_id;
				entity.shop_type = "0";
				entity.thumb = slogo;
				entity.content = sharetxt;
				BaseLib.GOTOActivity(mContext,
						ComWeb.class,
						new Gson().toJson(entity));
			}
			break;
		case R.id.menu_filter:
			showSortSheet();
			break;
		case R.id.menu_orderby:
			showorderby();
			break;
		case R.id.REditShop:
			if (null != shopid) {
				BaseLib.GOTOActivity(mContext,
						ShopInfoActivity.class, shopid);
			}
			break;
		case R.id.LManage:
			// Toggles selection mode from item 0's flag; needs at least one item, and the bar is
			// hidden until something is selected again.
			if (mAdapter.getCount() > 0) {
				Boolean flag = mAdapter.getItem(0).showselect;
				mAdapter.ShowSelectBtn(flag ? false : true);
				LFloatBottom.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_manacls:
			if (null != shopid) {
				final String ids2cls = mAdapter.getSelectdeIds();
				final SelectClass selectClass = new SelectClass(mContext,
						shopid);
				final CustomeDialog sdlg = new CustomeDialog(mContext);
				selectClass.setDlg(sdlg);
				selectClass.setSelectClassListener(new onSelectClassListener() {
					@Override
					public void OnOkBtnClick(View v, ShopClass sc) {
						String clsid = sc.wclass_id;
						// Choosing the default class "def" in batch mode does nothing.
						if (!"def".equals(clsid)) {
							BindGoodsclass(ids2cls, clsid);
						}
					}
				});
				sdlg.setCustomeView(selectClass.getView());
				sdlg.show();
			}
			break;
		}
	}

	/**
	 * 商品分类
	 * 
	 * @param ids
	 * @param cid
	 */
	public void BindGoodsclass(final String ids, String cid) {
		// Moves goods to class cid. On error code "0" the moved items leave the list and the local
		// cache, and the counter is refreshed. An invalid or outdated token clears the stored
		// token and closes the screen, and other errors show a failure message.
		baseBO.BindGoodsClass(user.member_id, ids, cid, user.token)
				.setCallBack(new WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String err = json.getString("error");
							if ("0".equals(err)) {
								baseFunc.ShowMsgLT("成功移动分类");
								// RemoveItems returns the removed entries, so exactly those rows
								// are also deleted from the local cache.
								List<ShareGoods> delist = mAdapter.RemoveItems(ids);
								onSelected();
								db.deleteAll(delist);
							} else if ("invalid_token".equals(err)
									|| "outdate_token".equals(err)) {
								baseFunc.ShowMsgST("密钥已失效,请重新登录");
								try {
									// The cleared token is saved so the stored user must log in
									// again.
									user.token = null;
									db.update(user);
									finish();
								} catch (Exception e) {
								}
							} else {
								baseFunc.ShowMsgLT("移动分类失败");
							}
						} catch (Exception e) {
							Log.d("Shopinfo", "好像出了点小故障");
						}
					}

					@Override
					public void onError(String msg) {
						baseFunc.ShowMsgST("好像出了点小故障");
					}
				}).invokeByPOST();
	}

	/**
	 * Fetches shop info, stores it in the field and the database, and redraws the header. If
	 * parsing fails the header is redrawn with whatever shopinfo already holds, possibly null,
	 * which RefreshShopinfo accepts.
	 */
	private void getShopinfo() {
		if (null != shopid) {
			try {
				baseBO.getShopinfo(user.member_id, user.member_name, shopid,
						user.token).setShowDlg(false)
						.setCallBack(new WebServiceCallBack() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject json = new JSONObject(result);
									String res = json.getString("result");
									String err = json.getString("error");
									if (TextUtils.equals("0", err)) {
										shopinfo = new Gson().fromJson(res,
												Shopinfo.class);
										db.saveOrUpdate(shopinfo);
										RefreshShopinfo(shopinfo);
									} else if ("invalid_token".equals(err)
											|| "outdate_token".equals(err)) {
										baseFunc.ShowMsgST("密钥已失效,请重新登录");
										try {
											user.token = null;
											db.update(user);
											finish();
										} catch (Exception e) {
										}
									}
								} catch (Exception e) {
									Log.d("Shopinfo", "店铺信息获取失败");
									RefreshShopinfo(shopinfo);
								}
							}

							@Override
							public void onError(String msg) {
								baseFunc.ShowMsgST("好像出了点小故障");
							}
						}).invokeByPOST();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Success is judged by a non-empty result string rather than the error code. After that check,
	 * token errors log out, and any other error text is shown as is.
	 */
	private void dodelete(final String ids) {
		if (null != shopid) {
			baseBO.delShopGoods(user.member_id, shopid, ids, user.token)
					.setCallBack(new WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								if (!"".equals(res)) {
									baseFunc.ShowMsgST("下架成功!");
									List<ShareGoods> delist = mAdapter.RemoveItems(ids);
									onSelected();
									db.deleteAll(delist);
								} else if ("invalid_token".equals(err)
										|| "outdate_token".equals(err)) {
									baseFunc.ShowMsgST("密钥已失效,请重新登录");
									try {
										user.token = null;
										db.update(user);
										finish();
									} catch (Exception e) {
									}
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
	 * Reads this shop's classes sorted by wclass_sort; a null result becomes an empty list, and an
	 * exception keeps the previous list.
	 */
	private void RefreshClsLocal() {
		try {
			classes = db.findAll(Selector.from(ShopClass.class)
					.where("shop_id", "=", shopid).orderBy("wclass_sort"));
			if (null == classes) {
				classes = new ArrayList<ShopClass>();
			}
			Log.d("classes", String.valueOf(classes.size()));
		} catch (Exception e) {
		}
	}

	/**
	 * The parameter hides the field; null is replaced by an empty Shopinfo, so the name fields
	 * show null text rather than failing.
	 */
	private void RefreshShopinfo(Shopinfo shopinfo) {
		if (null == shopinfo) {
			shopinfo = new Shopinfo();
		}
		String shop_logo = shopinfo.shop_logo;
		String memberAvatar = user.member_avatar;
		String shop_banner = shopinfo.shop_banner;
		// The member avatar is only used when it matches the web URL pattern; otherwise a default
		// portrait is loaded.
		if (null != memberAvatar && Patterns.WEB_URL.matcher(memberAvatar).matches()) {
			bUtils.display(profile_image, memberAvatar);
		} else {
			bUtils.display(profile_image,
					"http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
		}
		if (null != shop_banner && Patterns.WEB_URL.matcher(shop_banner).matches()) {
			bUtils.display(IV_Shop_Banner, shop_banner);
		} else {
			IV_Shop_Banner.setBackgroundResource(R.drawable.default_banner);
		}
		// The scope line shows a subdomain address built from the shop id.
		String shop_url = "http://"
				+ (null != shopinfo ? shopinfo.shop_id : user.member_id)
				+ ".shop.example";
		tv_shop_name.setText(shopinfo.shop_name);
		tv_shopscope.setText(shop_url);
		headTV.setText(shopinfo.shop_name);
	}

	/**
	 * Swaps the placeholder and the list: an empty or null list shows the placeholder, and any
	 * items show the list.
	 */
	private void checkGoodsNum(List<ShareGoods> list) {
		if (null == list || list.size() == 0) {
			LNoGoods.setVisibility(View.VISIBLE);
			refresh_view.setVisibility(View.GONE);
		} else {
			LNoGoods.setVisibility(View.GONE);
			refresh_view.setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 店铺菜单界面
	 **/
	private View getShopMenu() {
		// One listener dispatches on view id for all four menu entries.
		View view = View.inflate(mContext, R.layout.ownshopmenu, null);
		TextView tv_shareMyshop = (TextView) view
				.findViewById(R.id.tv_shareMyshop);
		TextView tv_shareQrcode = (TextView) view
				.findViewById(R.id.tv_shareQrcode);
		TextView tv_EditShopcls = (TextView) view
				.findViewById(R.id.tv_EditShopcls);
		TextView tv_EditShop = (TextView) view.findViewById(R.id.tv_EditShop);
		OnClickListener l = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_shareMyshop:
					shareUtils.shareMyShop(shopinfo, "0", null);
					break;
				case R.id.tv_shareQrcode:
					shareUtils.ShareShopQrCode(shopinfo, "0", null);
					break;
				case R.id.tv_EditShopcls:
					BaseLib.GOTOActivity(
							mContext,
							ClassManageActivity.class,
							shopid);
					break;
				case R.id.tv_EditShop:
					if (null != shopid) {
						BaseLib.GOTOActivity(
								mContext,
								ShopInfoActivity.class, shopid);
					}
					break;
				}
			}
		};
		tv_shareMyshop.setOnClickListener(l);
		tv_shareQrcode.setOnClickListener(l);
		tv_EditShopcls.setOnClickListener(l);
		tv_EditShop.setOnClickListener(l);
		return view;
	}

	/**
	 * Index 0 clears sort and order. Any other index i sends sort i, with order "2" when the tag's
	 * flag is true and "1" when it is false, and then flips the flag. For example, a first tap on
	 * index 2 with flag false sends order "1", and a second tap sends "2".
	 */
	private void showorderby() {
		if (null == tags ||tags.size() == 0) {
			return;
		}
		String[] otherbtns = new String[tags.size()];
		for (int i = 0; i < tags.size(); i++) {
			otherbtns[i] = tags.get(i).tag_name;
		}
		// The theme is set before the builder is created so the sheet uses that style.
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.Builder builder = new ActionSheet.Builder(this,
				getSupportFragmentManager());
		builder.setCancelButtonTitle("取消").setOtherButtonTitles(otherbtns)
				.setListener(new ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						Boolean bflag = tags.get(index).flag;
						if (index == 0) {
							page.setIsRefresh(true);
							page.setPage(0);
							page.setSort(null);
							page.setOrder(null);
							getGoods();
						} else {
							page.setIsRefresh(true);
							page.setPage(0);
							page.setSort(String.valueOf(index));
							page.setOrder(bflag ? "2" : "1");
							getGoods();
						}
						tags.get(index).flag = bflag ? false : true;
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).setCancelableOnTouchOutside(true);
		builder.show();
	}

	/**
	 * Lists the classes plus a final default entry that clears the class filter, sort and order.
	 * Picking a real class keeps the current sort and order. With 3 classes, indexes 0 to 2 filter
	 * and index 3 resets.
	 */
	private void showSortSheet() {
		if (null == classes ||classes.size() == 0) {
			baseFunc.ShowMsgST("暂未维护分类");
			return;
		}
		// One extra slot at the end holds the default entry.
		String[] otherbtns = new String[classes.size() + 1];
		for (int i = 0; i < classes.size(); i++) {
			otherbtns[i] = classes.get(i).wclass_name;
		}
		otherbtns[classes.size()] = "默认分类";
		setTheme(R.style.ActionSheetStyleIOS7);
		ActionSheet.Builder builder = new ActionSheet.Builder(this,
				getSupportFragmentManager());
		builder.setCancelButtonTitle("取消").setOtherButtonTitles(otherbtns)
				.setListener(new ActionSheetListener() {
					@Override
					public void onOtherButtonClick(ActionSheet actionSheet,
							int index) {
						if (index == classes.size()) {
							page.setIsRefresh(true);
							page.setPage(0);
							page.setGcid(null);
							page.setOrder(null);
							page.setSort(null);
							getGoods();
						} else {
							ShopClass sc = classes.get(index);
							page.setIsRefresh(true);
							page.setPage(0);
							page.setGcid(sc.wclass_id);
							getGoods();
						}
					}

					@Override
					public void onDismiss(ActionSheet actionSheet,
							boolean isCancel) {
					}
				}).setCancelableOnTouchOutside(true);
		builder.show();
	}

	/**
	 * Replaces both the in-memory classes and this shop's stored class rows with the server list.
	 * Failures are silent and keep the cached list.
	 */
	private void getShopgclass() {
		if (null != shopid) {
			baseBO.getShopgclass(shopid).setShowDlg(false)
					.setCallBack(new WebServiceCallBack() {
						@Override
						public void onSuccess(String result) {
							List<ShopClass> cls = null;
							try {
								JSONObject json = new JSONObject(result);
								String res = json.getString("result");
								String err = json.getString("error");
								Log.d("err", err);
								if (TextUtils.equals("0", err)) {
									cls = new Gson()
											.fromJson(
													res,
													new TypeToken<List<ShopClass>>() {
													}.getType());
									// Assigned before the database writes, so the filter sheet
									// sees the new list even if saving fails.
									MyOwnShop.this.classes = cls;
									db.delete(ShopClass.class, WhereBuilder.b(
											"shop_id", "=", shopid));
									db.saveAll(cls);
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onError(String msg) {
						}
					}).invokeByGET();
		}
	}

	/**
	 * Showing only animates when the bar is hidden, so repeated selections don't restart the
	 * slide-in; hiding always applies.
	 */
	public void BOTAnimation(Boolean action) {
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
	 * Slides vertically by the view's own height: showing moves from one height below into place,
	 * and hiding moves down by one height. It runs for 200 ms and does not hold the end position.
	 */
	private TranslateAnimation getTransAnim(Boolean action) {
		float dxfrom = action ? 1 : 0;
		float dxto = action ? 0 : 1;
		TranslateAnimation titleup = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, dxfrom,
				Animation.RELATIVE_TO_SELF, dxto);
		titleup.setDuration(200);
		titleup.setFillAfter(false);
		return titleup;
	}
}
