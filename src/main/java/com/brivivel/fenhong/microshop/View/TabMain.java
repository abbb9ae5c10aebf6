/*
 * Builds the shop app's home tab. It inflates a layout and hooks its tiles up to other screens,
 * logging an analytics event for each. It also runs an auto-playing banner carousel and fills two
 * lists from web service calls: shop templates are drawn into LHold, and hot goods go into a list
 * adapter. The constructor sets things up in a fixed order: it reads the stored shop from the
 * local database, inflates the view, looks up the child views, then initView attaches listeners
 * and starts the first loads. The shop id and shop info are shared by the share, add, delete and
 * item-click handlers. Each list load ends by calling setRefreshLayout, which closes the
 * pull-to-refresh indicator.
 */
package com.brivivel.fenhong.microshop.View;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendatia.common.view.AutoPlayManager;
import com.rendatia.common.view.ImageIndicatorView;
import com.rendatia.common.view.network.NetworkImageIndicatorView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.brivivel.fenhong.microshop.Base.AddGoodsUtils;
import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.ShareUtils;
import com.brivivel.fenhong.microshop.FHApp;
import com.brivivel.fenhong.microshop.MainActivity;
import com.brivivel.fenhong.microshop.Model.Banner;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.HotGoods;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.ShareGoods;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.Shoptpl;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.R;
import com.brivivel.fenhong.microshop.View.adapter.HotGoodsAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilelia.libs.BaseFunc;
import com.brilelia.toolkits.webservice.BaseBO;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.webservice.WebVar;
import com.brilelia.toolkits.widgets.ListViewinScroll;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brilelia.toolkits.widgets.PullableView.supportView.PullableScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Not itself a View. Callers take the inflated root through getView, and the public widget fields
 * expose the same tree's children.
 */
public class TabMain {
	private BaseFunc baseFunc;
	private Context mContext;
	private User user;
	private ShareUtils shareUtils;
	/**
	 * Local record for shopid. It stays null when no shop is stored or the lookup throws, so the
	 * share and add handlers call refreshShopinfo again before using it.
	 */
	private Shopinfo shopinfo;
	private MainActivity mainActivity;
	private FHApp fhapp;
	private HotGoodsAdapter adapter;
	private SomegoodShopView ssv;
	public PullableScrollView content_view;
	/**
	 * Set by setBanners or Refreshbanner. A carousel click uses the selected position as an index
	 * into this list, so it must hold the banners whose images are shown, in the same order.
	 */
	private List<Banner> banners;
	public LinearLayout LFuli, LHold, LShop, LIncome, LGoods, LQry, LSecurity,
			LDeposit, LSp, LHelp, LMoreGoods, Lfind, LHot;
	public ListViewinScroll listView;
	public PullToRefreshLayout refresh_view;
	public TextView tv_manageshop, tv_income, tv_addgoods, tv_qry,
			tv_security, tv_deposit, tv_merchansin, tv_help, tv_clsname;
	public NetworkImageIndicatorView network_indicate_view;// 幻灯片播放器view
	private BaseBO baseBO;
	private View view;
	/**
	 * Comes from the first OwnShopList row in the database. It is null when there is none, and in
	 * that case dodelete only retries the lookup.
	 */
	private String shopid;

	/**
	 * The order matters. baseBO must exist before initView because initView calls getShopData.
	 * findViewByID must run before initView because it fills the widget fields initView uses. user
	 * is read once here; the click handlers dereference user.member_name and user.member_id.
	 */
	public TabMain(Context c, MainActivity mainActivity) {
		super();
		baseFunc = new BaseFunc(c);
		mContext = c;
		this.mainActivity = mainActivity;
		fhapp = mainActivity.fhapp;
		user = fhapp.getuser();
		shareUtils = new ShareUtils(mContext, fhapp);
		refreshShopinfo();
		baseBO = new BaseBO(mContext);
		ssv = new SomegoodShopView(mContext);
		view = View.inflate(mContext, R.layout.tabmain, null);
		findViewByID();
		initView();
	}

	/**
	 * Any exception in the first lookup gives a null shopid, including the null row when no shop
	 * is stored. In that case the app is asked to fetch the user's shop and shopinfo keeps its
	 * previous value. Otherwise shopinfo is reloaded by id, and a failure sets it to null.
	 */
	public void refreshShopinfo() {
		try {
			OwnShopList shoplist = fhapp.getdb().findFirst(OwnShopList.class);
			shopid = shoplist.shop_id;
		} catch (Exception e) {
			shopid = null;
		}
		if (shopid == null) {
			fhapp.getmyOwnShop(mContext);
		} else {
			try {
				shopinfo = fhapp.getdb().findById(Shopinfo.class, shopid);
			} catch (Exception e) {
				shopinfo = null;
			}
		}
	}

	/**
	 * Returns the root inflated in the constructor, the same instance on every call.
	 */
	public View getView() {
		return view;
	}

	public void setBanners(List<Banner> lst) {
		this.banners = lst;
	}

	/**
	 * Each cast must match the element type in the layout, or it throws ClassCastException. This
	 * has to run after the inflate, on the inflated root.
	 */
	private void findViewByID() {
		network_indicate_view = (NetworkImageIndicatorView) view
				.findViewById(R.id.network_indicate_view);
		LFuli = (LinearLayout) view.findViewById(R.id.LFuli);
		LHold = (LinearLayout) view.findViewById(R.id.LHold);
		LShop = (LinearLayout) view.findViewById(R.id.LShop);
		LIncome = (LinearLayout) view.findViewById(R.id.LIncome);
		LGoods = (LinearLayout) view.findViewById(R.id.LGoods);
		LQry = (LinearLayout) view.findViewById(R.id.LQry);
		LSecurity = (LinearLayout) view.findViewById(R.id.LSecurity);
		LDeposit = (LinearLayout) view.findViewById(R.id.LDeposit);
		LSp = (LinearLayout) view.findViewById(R.id.LSp);
		LHelp = (LinearLayout) view.findViewById(R.id.LHelp);
		Lfind = (LinearLayout) view.findViewById(R.id.Lfind);
		LHot = (LinearLayout) view.findViewById(R.id.LHot);
		LMoreGoods = (LinearLayout) view.findViewById(R.id.LMoreGoods);

		listView = (ListViewinScroll) view.findViewById(R.id.listView);
		tv_manageshop = (TextView) view.findViewById(R.id.tv_manageshop);
		tv_income = (TextView) view.findViewById(R.id.tv_income);
		tv_addgoods = (TextView) view.findViewById(R.id.tv_addgoods);
		tv_qry = (TextView) view.findViewById(R.id.tv_qry);
		tv_security = (TextView) view.findViewById(R.id.tv_security);
		tv_deposit = (TextView) view.findViewById(R.id.tv_deposit);
		tv_merchansin = (TextView) view.findViewById(R.id.tv_merchansin);
		tv_help = (TextView) view.findViewById(R.id.tv_help);
		tv_clsname = (TextView) view.findViewById(R.id.tv_clsname);
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
		content_view = (PullableScrollView) view
				.findViewById(R.id.content_view);
	}

	/**
	 * Applies the typeface from BaseLib to the tile labels, so their text can be drawn as icons.
	 */
	private void initIconFont() {
		BaseLib.setTypeFace(tv_manageshop, mContext);
		BaseLib.setTypeFace(tv_income, mContext);
		BaseLib.setTypeFace(tv_addgoods, mContext);
		BaseLib.setTypeFace(tv_qry, mContext);
		BaseLib.setTypeFace(tv_security, mContext);
		BaseLib.setTypeFace(tv_deposit, mContext);
		BaseLib.setTypeFace(tv_merchansin, mContext);
		BaseLib.setTypeFace(tv_help, mContext);
	}

	/**
	 * Only these ten tiles get the shared listener. LHold, Lfind and LHot get none here; LHold is
	 * the container that getShopData draws into.
	 */
	private void setListener() {
		LFuli.setOnClickListener(l);
		LShop.setOnClickListener(l);
		LIncome.setOnClickListener(l);
		LGoods.setOnClickListener(l);
		LQry.setOnClickListener(l);
		LSecurity.setOnClickListener(l);
		LDeposit.setOnClickListener(l);
		LSp.setOnClickListener(l);
		LHelp.setOnClickListener(l);
		LMoreGoods.setOnClickListener(l);
	}

	/**
	 * One listener dispatches on the clicked view's id. Each case opens a screen and then logs an
	 * event named "evt001-N" with the member name. LGoods and LMoreGoods both open MoneyWays but
	 * log different event ids. Ids with no case are ignored.
	 */
	private View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LFuli:
				BaseLib.GotoActivity(mContext, ShareFuliActivity.class);
				Map<String, String> map_ekv9 = new HashMap<String, String>();
				map_ekv9.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-9", map_ekv9);
				break;
			case R.id.LShop:
				BaseLib.GotoActivity(mContext, AllShopListActivity.class);
				Map<String, String> map_ekv1 = new HashMap<String, String>();
				map_ekv1.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-1", map_ekv1);
				break;
			case R.id.LIncome:
				BaseLib.GotoActivity(mContext, MyincomeActivity.class);
				Map<String, String> map_ekv2 = new HashMap<String, String>();
				map_ekv2.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-2", map_ekv2);
				break;
			case R.id.LGoods:
				BaseLib.GotoActivity(mContext, MoneyWays.class);
				Map<String, String> map_ekv3 = new HashMap<String, String>();
				map_ekv3.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-3", map_ekv3);
				break;
			case R.id.LQry:
				BaseLib.GotoActivity(mContext, ShareQry.class);
				Map<String, String> map_ekv4 = new HashMap<String, String>();
				map_ekv4.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-4", map_ekv4);
				break;
			case R.id.LSecurity:
				baseFunc.GOTOActivity(SecurityActivity.class);
				Map<String, String> map_ekv5 = new HashMap<String, String>();
				map_ekv5.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-5", map_ekv5);
				break;
			case R.id.LDeposit:
				baseFunc.GOTOActivity(DepositActivity.class);
				Map<String, String> map_ekv6 = new HashMap<String, String>();
				map_ekv6.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-6", map_ekv6);
				break;
			case R.id.LSp:
				baseFunc.GOTOActivity(MerchantinGuideActivity.class);
				Map<String, String> map_ekv7 = new HashMap<String, String>();
				map_ekv7.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-7", map_ekv7);
				break;
			case R.id.LHelp:
				// ComWeb receives its page settings as a ComWebEntity serialized to JSON with
				// Gson, the same way the banner and goods handlers below pass theirs.
				ComWebEntity ent = new ComWebEntity();
				ent.title = "微店帮助";
				ent.url = "http://www.shop.example/shop/index.php?act=index_news_wap&id=161&f=android";
				BaseLib.GOTOActivity(mContext, ComWeb.class,
						new Gson().toJson(ent));
				Map<String, String> map_ekv8 = new HashMap<String, String>();
				map_ekv8.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-8", map_ekv8);
				break;
			case R.id.LMoreGoods:
				BaseLib.GotoActivity(mContext, MoneyWays.class);
				Map<String, String> map_ekv11 = new HashMap<String, String>();
				map_ekv11.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-11", map_ekv11);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Sets up the carousel and the hot-goods adapter first. The tile listeners and the first two
	 * data loads come last, once every widget is configured.
	 */
	private void initView() {
		initIconFont();
		// A pull starts three independent requests. Both list loads call setRefreshLayout, so the
		// indicator is finished by whichever answers first and then again by the other.
		refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				getShopData();
				getGoodsData();
				mainActivity.getBannerData();
			}

			// Pulling up to load more does nothing.
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			}
		});
		network_indicate_view.setIndicateStyle(ImageIndicatorView.INDICATE_USERGUIDE_STYLE);
		network_indicate_view.setIndicateColor(1);
		network_indicate_view.setDefaultImage(R.drawable.imgloading);
		network_indicate_view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The banner's height is the value from GetScreenResolution(0), used as the width, scaled
		// by 240/640 with integer division. A width of 1080 gives 1080*240/640 = 405, and 720
		// gives 270.
		int lwidth = baseFunc.GetScreenResolution(0);
		int lheight = lwidth * 240 / 640;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				baseFunc.GetScreenResolution(0),
				lheight);
		network_indicate_view.setLayoutParams(params);
		network_indicate_view
				.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
					@Override
					public void OnItemClick(View v, int select) {
						// select is used directly as the list index. Only a null or empty list is
						// guarded, so banners must match the images the carousel shows.
						if (banners != null && banners.size() > 0) {
							Banner b = banners.get(select);
							if (b.getLink_url() != null
									&& !"".equals(b.getLink_url())) {
								ComWebEntity entity = new ComWebEntity();
								String atitle = b.getSlide_title();
								// A missing or empty slide title falls back to a fixed page title.
								// The entity's content fields still use the raw title, which may
								// be null.
								if (atitle == null || atitle.length() <= 0) {
									atitle = "活动详情";
								}
								entity.title = atitle;
								// Strips every "amp;" so HTML-escaped links become usable. For
								// example, "a=1&amp;b=2" becomes "a=1&b=2". The text is removed
								// wherever it appears, not only after '&'.
								String aurl = b.getLink_url().replace("amp;",
										"");
								entity.url = aurl;
								entity.shareType = "sale";
								entity.flag = 2;
								entity.id = b.getSlide_id();
								entity.thumb = b.getImage_url();
								entity.content = b.getSlide_title();
								entity.content_timeline = b.getSlide_title();
								BaseLib.GOTOActivity(mContext, ComWeb.class,
										new Gson().toJson(entity));
								Map<String, String> map_ekv12 = new HashMap<String, String>();
								map_ekv12.put("user", user.member_name);
								map_ekv12.put("title", b.getSlide_title());
								map_ekv12.put("url", aurl);
								MobclickAgent.onEvent(mContext, "evt001-12",
										map_ekv12);
							}
						}
					}
				});
		network_indicate_view
				.setOnItemChangeListener(new ImageIndicatorView.OnItemChangeListener() {
					@Override
					public void onPosition(int selectposition, int count) {
						// Logs the new position and plays a 400 ms pulse animation on the item
						// that just became visible.
						Log.d("YOYO", String.valueOf(selectposition));
						View v = network_indicate_view
								.getViewItem(selectposition);
						YoYo.with(Techniques.Pulse).duration(400).playOn(v);
					}
				});
		// Per the inline comment, -1 sets the loop count, and both intervals are 2000 ms. loop()
		// starts the auto-play right away, even before any banner images have been supplied.
		AutoPlayManager amanager = new AutoPlayManager(network_indicate_view);
		amanager.setBroadcastEnable(true);
		amanager.setBroadCastTimes(-1);// loop times
		amanager.setBroadcastTimeIntevel(2000, 2000);
		amanager.loop();
		adapter = new HotGoodsAdapter(mContext);
		adapter.setCallBack(new HotGoodsAdapter.CallBack() {

			@Override
			public void onShare(int position) {
				// shopinfo may still be null after the retry; it is passed on to ShareGoods as it
				// is.
				if (shopinfo == null) {
					refreshShopinfo();
				}
				HotGoods hg = adapter.getItem(position);
				ShareGoods sg = new ShareGoods();
				sg.goods_id = hg.goods_id;
				sg.goods_name = hg.goods_name;
				sg.goods_commission = hg.goods_commission;
				sg.goods_image = hg.goods_image;
				sg.goods_price = hg.goods_price;
				shareUtils.ShareGoods(shopinfo, "0", null, sg);
			}

			@Override
			public void onAdd(int position) {
				// refreshShopinfo also reassigns shopid, so calling it first picks up a shop
				// stored since construction before shopid is passed to ShowAddGoods.
				if (shopinfo == null) {
					refreshShopinfo();
				}
				new AddGoodsUtils(mContext, fhapp).setCallBack(
						new AddGoodsUtils.AddGoodsCallBack() {

							@Override
							public void onSuccess() {
								// Reloads the hot goods after a successful add, so the list shows
								// the new state.
								getGoodsData();
								baseFunc.ShowMsgLT("上架成功");
							}

							@Override
							public void onError(String msg) {
								baseFunc.ShowMsgST("上架失败");
							}
						}).ShowAddGoods(shopid, adapter.getItem(position).goods_id, null);
			}

			@Override
			public void ondel(String id) {
				dodelete(id);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The goods page URL combines the goods id, member id, a fresh getVid value,
				// shopid and "0", followed by fixed flag parameters. getVid is computed again on
				// every click.
				String wapUrl = WebVar.getShareGoodsUrl(adapter.getItem(position).goods_id,
						user.member_id, getVid(), shopid,
						"0")
						+ "&flag=a&f=goods";
				ComWebEntity entity = new ComWebEntity();
				entity.title = "商品详情";
				entity.url = wapUrl;
				entity.shareType = "goods";
				entity.content = adapter.getItem(position).goods_name;
				entity.id = adapter.getItem(position).goods_id;
				entity.thumb = adapter.getItem(position).goods_image;
				BaseLib.GOTOActivity(mContext, ComWeb.class,
						new Gson().toJson(entity));
			}
		});
		setListener();
		getShopData();
		getGoodsData();
	}

	/**
	 * With no shopid this only retries the shop lookup and deletes nothing, so the user has to
	 * trigger the delete again. A response whose "error" field equals "0" counts as success and
	 * reloads the hot goods.
	 */
	private void dodelete(String ids) {
		if (shopid == null) {
			refreshShopinfo();
		} else {
			baseBO.delShopGoods(user.member_id,shopid, ids, user.token)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String err = json.getString("error");
								if (TextUtils.equals("0", err)) {
									getGoodsData();
									baseFunc.ShowMsgST("下架成功!");
								} else {
									// Shows the server's "error" field value itself as the
									// message.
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
	 * A null or empty list is ignored, which keeps the old banners and images. Otherwise the image
	 * URLs are taken in list order, so a carousel position maps to the same index in banners.
	 */
	public void Refreshbanner(List<Banner> lBanners) {
		if (lBanners == null || lBanners.size() <= 0)
			return;
		else {
			this.banners = lBanners;
			List<String> imgUrls = new ArrayList<String>();
			for (int i = 0; i < lBanners.size(); i++) {
				imgUrls.add(lBanners.get(i).getImage_url());
			}
			network_indicate_view.setupLayoutByImageUrl(imgUrls);
			network_indicate_view.show();
		}
	}

	/**
	 * Requests shop templates with the arguments 0 and 10, with the progress dialog turned off. If
	 * "error" equals "0", the "result" array is parsed and drawn into LHold. A missing key or bad
	 * JSON throws and ends with status 2.
	 */
	public void getShopData() {
		baseBO.hot_shoptpls(0, 10, user.member_id)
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
								ssv.DrawList(lst, LHold);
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
	 * Requests hot goods with the arguments 0 and 4. A non-zero error clears the list to empty. A
	 * parse failure leaves the current list untouched and only reports status 2.
	 */
	public void getGoodsData() {
		baseBO.hot_goods(0, 4, user.member_id)
				.setCallBack(new WebServiceUtil.WebServiceCallBack() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							String res = json.getString("result");
							String err = json.getString("error");
							if (TextUtils.equals("0", err)) {
								List<HotGoods> lst = new Gson().fromJson(res,
										new TypeToken<List<HotGoods>>() {
										}.getType());
								adapter.setList(lst);
								adapter.notifyDataSetChanged();
								setRefreshLayout(0);
							} else {
								List<HotGoods> lst = new ArrayList<HotGoods>();
								adapter.setList(lst);
								adapter.notifyDataSetChanged();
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
	 * Joins the member id and the current time in whole seconds with "@". For example, id 42 at
	 * 1500999 ms gives "42@1500".
	 */
	public String getVid() {
		long tstamp = System.currentTimeMillis() / 1000;
		return new StringBuilder(String.valueOf(user.member_id)).append("@")
				.append(Long.toString(tstamp)).toString();
	}

	/**
	 * 0 finishes as a success. 1 and 2 both finish as a failure, showing a no-data message or an
	 * error message. Any other value leaves the indicator unchanged.
	 */
	private void setRefreshLayout(int status) {
		switch (status) {
		case 0:
			refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
			break;

		case 1:
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.refreshFinishText("无数据更新");
			break;
		case 2:
			refresh_view.refreshFinish(PullToRefreshLayout.FAIL);
			refresh_view.refreshFinishText("刷新异常");
			break;
		}
	}

}
