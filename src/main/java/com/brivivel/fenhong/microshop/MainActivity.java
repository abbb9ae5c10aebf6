/*
 * Main tabbed screen of the shop app. init() inflates the layout, injects the annotated views,
 * starts background loads through fhapp, and builds four tab views (home, find, messages,
 * personal) into a ViewPager. It also sets up an animated left drawer menu, loads banners from the
 * local db and then the server, and checks a stored AppVersion against the installed version code.
 * Page changes and tab clicks go through TabSelected, which recolours the tab bar and shows
 * first-use guide overlays. onResume refreshes unread and update red dots and the profile views,
 * so it relies on the objects init() created.
 */
package com.brivivel.fenhong.microshop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.demo.ShareKit;

import com.brivivel.fenhong.microshop.Base.BaseLib;
import com.brivivel.fenhong.microshop.Base.BaseVar;
import com.brivivel.fenhong.microshop.BaseUI.BaseFragmentActivity;
import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.Model.Banner;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.GoodsClass;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.View.ComWeb;
import com.brivivel.fenhong.microshop.View.LeftMenuFragment;
import com.brivivel.fenhong.microshop.View.TabFind;
import com.brivivel.fenhong.microshop.View.TabMain;
import com.brivivel.fenhong.microshop.View.TabMsg;
import com.brivivel.fenhong.microshop.View.TabPersonal;
import com.brivivel.fenhong.microshop.View.UpdateTipActivity;
import com.brivivel.fenhong.microshop.View.adapter.NorPagerAdapter;
import com.brivivel.fenhong.microshop.View.guide.TabFind_Guide;
import com.brivivel.fenhong.microshop.View.guide.TabMain_Guide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nineoldandroids.view.ViewHelper;
import com.brilelia.libs.PreferenceUtils;
import com.brilelia.toolkits.webservice.WebServiceUtil;
import com.brilelia.toolkits.widgets.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

	// ----------------------------------
	// 侧滑菜单
	@ViewInject(R.id.mDrawer)
	DrawerLayout mDrawer;
	/**
	 * parentId limits the lookup of this view to inside the main_top container.
	 */
	@ViewInject(parentId = R.id.main_top, value = R.id.profile_image)
	CircleImageView profile_image;
	// ----------------------------------

	@ViewInject(R.id.pager)
	ViewPager pager;
	@ViewInject(R.id.LFind)
	LinearLayout LFind;
	@ViewInject(R.id.LTab)
	LinearLayout LTab;

	@ViewInject(R.id.tv_home)
	TextView tv_home;
	@ViewInject(R.id.tv_home_title)
	TextView tv_home_title;
	@ViewInject(R.id.tv_find)
	TextView tv_find;
	@ViewInject(R.id.tv_find_title)
	TextView tv_find_title;
	@ViewInject(R.id.tv_msg)
	TextView tv_msg;
	@ViewInject(R.id.tv_msg_title)
	TextView tv_msg_title;
	@ViewInject(R.id.tv_personal)
	TextView tv_personal;
	@ViewInject(R.id.tv_personal_title)
	TextView tv_personal_title;

	// ----------------------------------
	@ViewInject(parentId = R.id.main_top, value = R.id.comment)
	ImageView comment;
	@ViewInject(R.id.iv_reddot_main)
	ImageView iv_reddot_main;
	@ViewInject(parentId = R.id.main_top, value = R.id.iv_reddot)
	ImageView iv_reddot;
	// ----------------------------------
	// 新手引导
	@ViewInject(R.id.guidemain)
	View guidemain;
	@ViewInject(R.id.guidefind)
	View guidefind;
	// ----------------------------------

	TabMain tmain;
	/**
	 * Filled in init(); the order they are added to the pager (tmain, tfind, tmsg, tperson) fixes
	 * the page positions 0 to 3 that TabSelected and onTabClick use.
	 */
	TabFind tfind;
	TabMsg tmsg;
	TabPersonal tperson;

	/**
	 * Starts as the db cache and is replaced by the server list in getBannerData.
	 */
	private List<Banner> banners = new ArrayList<Banner>();
	/**
	 * True only when the db held no banners, so the server result must be pushed to the home tab
	 * at once; otherwise the cached banners stay on screen.
	 */
	private Boolean loadpic = false;

	LeftMenuFragment id_left_menu;

	// 友盟的page名称，用于统计自定义页面
	private String mPageName = "主界面";

	/**
	 * 初始化方法
	 */
	@Override
	public void init() {
		super.init();
		// The layout must be set before ViewUtils.inject, which finds the annotated views in it;
		// any field touched before injection would be null.
		setContentView(R.layout.activity_main);
		fhapp.AddActivity(this);
		ViewUtils.inject(this);
		// 初始化各种信息
		fhapp.getShopInfo(mContext, null);
		fhapp.getFriends(mContext);
		fhapp.getmyOwnShop(mContext);
		fhapp.getForkShops(mContext);
		fhapp.getBankCards(mContext);
		fhapp.getTplClass(mContext);
		try {
			// Goods classes are fetched from the server only when the local table is null or
			// empty; a db exception skips the fetch silently.
			List<GoodsClass> gClasses = db.findAll(GoodsClass.class);
			if (gClasses == null || gClasses.size() == 0) {
				fhapp.getGoodsClass();
			}
		} catch (Exception e) {
		}
		tmain = new TabMain(mContext, MainActivity.this);
		tfind = new TabFind(mContext, fhapp);
		tmsg = new TabMsg(mContext);
		tperson = new TabPersonal(mContext, fhapp);
		// The guide helpers take guidemain and guidefind, so they are built after injection.
		tabguide = new TabMain_Guide(mContext, guidemain);
		tabfindguide = new TabFind_Guide(mContext, guidefind);
		// Position in this list is the pager page index.
		ArrayList<View> views = new ArrayList<View>();
		views.add(tmain.getView());
		views.add(tfind.getView());
		views.add(tmsg.getView());
		views.add(tperson.getView());
		NorPagerAdapter adapter = new NorPagerAdapter(views);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				TabSelected(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		initIconFont();
		initSlidingMenu();
		// Needs tmain to exist, because it calls tmain.Refreshbanner with the cached banners.
		getBannerData();
		tmain.Lfind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
				// 界面跳转事件
				Map<String, String> map_ekv10 = new HashMap<String, String>();
				map_ekv10.put("user", user.member_name);
				MobclickAgent.onEvent(mContext, "evt001-10", map_ekv10);
			}
		});
		// Called directly because the page listener does not fire for the initial page; this
		// colours the home tab and may show the home guide.
		TabSelected(0);
		try {
			// A stored version code above the installed one opens the update tip screen; e.g.
			// stored 12 against installed 10 opens it, while 10 against 10 does not.
			av = db.findFirst(AppVersion.class);

		} catch (Exception e) {
			av = null;
		}
		// 检测版本提示更新，在客户端启动
		if (av != null) {
			int appcode = BaseLib.getPkgInfo(mContext).versionCode;
			if (av.getVersion_code() > appcode) {
				baseFunc.GOTOActivity(UpdateTipActivity.class);
			}
		}

	}

	private void initSlidingMenu() {
		id_left_menu = (LeftMenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.id_left_menu);
		mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			// 抽屉打开动画
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The drawer's first child is treated as the main content that shrinks and slides.
				View mContent = mDrawer.getChildAt(0);
				View mMenu = drawerView;
				// 放大比例
				float scale = 1 - slideOffset;
				float rightScale = 0.80f + scale * 0.20f;
				// Only the left menu is animated; any other drawer slides without effects.
				switch (drawerView.getId()) {
				case R.id.id_left_menu:
					float leftScale = 1 - 0.3f * scale;
					ViewHelper.setScaleX(mMenu, leftScale);
					ViewHelper.setScaleY(mMenu, leftScale);
					ViewHelper.setAlpha(mMenu, 0.6f + 0.4f * (1 - scale));
					ViewHelper.setTranslationX(mContent, mMenu
							.getMeasuredWidth()
							* (1 - scale));
					// Pivot at the left edge and vertical centre, so the content shrinks toward
					// its left edge while it moves right.
					ViewHelper.setPivotX(mContent, 0);
					ViewHelper.setPivotY(mContent, mContent.getMeasuredHeight() / 2);
					mContent.invalidate();
					ViewHelper.setScaleX(mContent, rightScale);
					ViewHelper.setScaleY(mContent, rightScale);
					break;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {

			}

			@Override
			public void onDrawerClosed(View drawerView) {

			}
		});
	}

	/**
	 * 打开左测菜单
	 */
	public void OpenLeftMenu() {
		mDrawer.openDrawer(Gravity.LEFT);
		// Unlocks the left drawer after opening so it can also be swiped shut.
		mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,
				Gravity.LEFT);
		// 抽屉打开统计
		Map<String, String> map_ekv0 = new HashMap<String, String>();
		map_ekv0.put("user", user.member_name);
		MobclickAgent.onEvent(mContext, "evt005", map_ekv0);
	}

	// ----------------------------------
	// 侧滑导航相关
	@OnClick(value = {
			R.id.profile_image, R.id.comment, R.id.iv_reddot_main
	}, parentId = R.id.main_top)
	public void onProfile(View view) {
		switch (view.getId()) {
		case R.id.profile_image:
			// 打开侧滑菜单
			OpenLeftMenu();
			break;
		case R.id.comment:
			shareApp();
			// 分享事件统计
			MobclickAgent.onEvent(mContext, "evt000");
			break;
		}
	}

	/**
	 * 分享app
	 */
	private void shareApp() {

		// The shared link carries the member's id in the deduid parameter, so it depends on user
		// being loaded.
		String shop_url = "http://www.shop.example/shop/index.php?act=index_news_wap&id=195&deduid="
				+ user.member_id;

		String sharetxt = "1分钟免费开微店、0成本0门槛、无需货源！拿起手机开始赚钱~";
		String thumbUrl = "http://app.shop.example/version/20150114/54b6719329a3b.png";
		ShareEntity entity = new ShareEntity();
		entity.text = sharetxt;
		entity.title = "分红微店";
		entity.titleUrl = shop_url;
		entity.imageUrl = thumbUrl;
		entity.siteUrl = shop_url;
		entity.shareType = 2;
		// ShareKit shows the share panel; each callback only reports the outcome in a long toast.
		ShareKit kit = new ShareKit(mContext, entity);
		kit.SetShareCallBack(new ShareKit.ShareCallBack() {

			@Override
			public void OnShareError(int index) {
				baseFunc.ShowMsgLT("分享出错");
			}

			@Override
			public void OnShareComplete(int index) {
				baseFunc.ShowMsgLT("完成分享");
			}

			@Override
			public void OnShareCancel(int index) {
				baseFunc.ShowMsgLT("取消分享");
			}

			@Override
			public void onPlatClick(int index) {
			}
		});
		kit.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled; anything else, or another request code, passes
		// straight to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case BaseVar.QRSCAN_QUEST:
				// 处理二维码扫描结果
				if (data != null) {
					// 获取扫描结果
					Bundle bundle = data.getExtras();
					// The scanner returns its text under the SCANRESULT extra.
					String result = bundle
							.getString("SCANRESULT");
					if (result != null
							&& Patterns.WEB_URL.matcher(result).matches()) {
						// A URL ending in .apk opens in the external browser; any other URL opens
						// in ComWeb with the entity passed as JSON.
						if (result.endsWith(".apk")) {
							BaseLib.OpenBrowser(mContext, result);
						} else {
							ComWebEntity entity = new ComWebEntity();
							entity.title = "扫描结果";
							entity.url = result;
							BaseLib.GOTOActivity(mContext, ComWeb.class,
									new Gson().toJson(entity));
						}
					} else {
						// Text that is not a URL is shown to the user as a toast.
						baseFunc.ShowMsgLT(result);
					}
				}
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		// onPageEnd here and onPageStart in onResume must stay paired for the analytics page
		// statistics under mPageName.
		MobclickAgent.onPageEnd(mPageName);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// Unread state is read again on every resume so dots set while away are shown.
		tmsg.RefreshView(1, fhapp.hasunReadMsg());
		tmsg.RefreshView(0, fhapp.hasunreadNews());
		chkTabDot();
		// 红点
		try {
			av = db.findFirst(AppVersion.class);
		} catch (Exception e) {
			av = null;
		}
		if (av != null) {
			int appcode = BaseLib.getPkgInfo(mContext).versionCode;
			if (av.getVersion_code() > appcode) {
				// This path only turns the update dots on; nothing here hides them once shown.
				iv_reddot.setVisibility(View.VISIBLE);
				// 左侧菜单
				id_left_menu.setRedDot(7);
				// 消息
				tmsg.RefreshView(2, true);
			}
		}
		// ------------------------------------------------------------
		id_left_menu.setViewContent(user);
		RefershTopPhoto();
		tperson.setMemberinfo();
	}

	@Override
	public void onBackPressed() {
		// Back sends the app home through BaseLib instead of finishing this activity.
		BaseLib.gohome(mContext);
	}

	// ----------------------------------
	// 广告位数据
	public void getBannerData() {
		try {
			// user is also reloaded from the db here; if it is null, reading member_id throws and
			// the outer catch drops the whole load.
			banners = db.findAll(Banner.class);
			user = db.findFirst(User.class);
			if (banners == null) {
				banners = new ArrayList<Banner>();
			}
			Log.d("Banner", String.valueOf(banners.size()));
			// With 3 cached banners loadpic is false, so the server list is saved but only shown
			// the next time this method runs.
			loadpic = banners.size() == 0 ? true : false;
			// 初始化广告位
			tmain.Refreshbanner(banners);
			baseBO.getappBanner(user.member_id)
					.setCallBack(new WebServiceUtil.WebServiceCallBack() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);

								String res = json.getString("result");
								String err = json.getString("error");
								// An error value of "0" means success; result then holds the
								// banner list as a JSON array.
								if (TextUtils.equals("0", err)) {
									Type listType = new TypeToken<List<Banner>>() {
									}.getType();
									banners = new Gson().fromJson(res, listType);
									if (loadpic) {
										tmain.Refreshbanner(banners);
									}
									// The table is cleared before saving so the cache holds
									// exactly the latest server list.
									db.deleteAll(Banner.class);
									db.saveAll(banners);
								} else {
									baseFunc.ShowMsgST("广告位为空!");
								}
							} catch (Exception e) {
								Log.d("get banner data error", String.valueOf(e.getMessage()));
							}
						}

						@Override
						public void onError(String msg) {
						}
					}).invokeByGET();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the member's avatar only when it matches a web URL; otherwise the default portrait is
	 * shown.
	 */
	private void RefershTopPhoto() {
		if (user != null && user.member_avatar != null
				&& Patterns.WEB_URL.matcher(user.member_avatar).matches()) {
			bUtils.display(profile_image, user.member_avatar);
		} else {
			bUtils.display(profile_image,
					"http://www.shop.example/data/upload/shop/common/default_user_portrait.gif");
		}
	}

	/**
	 * The home red dot is visible when either unread news or unread messages exist.
	 */
	private void chkTabDot() {
		iv_reddot_main
				.setVisibility(fhapp.hasunreadNews() || fhapp.hasunReadMsg() ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * Every label is reset to grey first, so exactly one tab's icon and title end up red.
	 */
	private void TabSelected(int index) {
		tv_home.setTextColor(COLOR_666);
		tv_find.setTextColor(COLOR_666);
		tv_msg.setTextColor(COLOR_666);
		tv_personal.setTextColor(COLOR_666);
		tv_home_title.setTextColor(COLOR_666);
		tv_find_title.setTextColor(COLOR_666);
		tv_msg_title.setTextColor(COLOR_666);
		tv_personal_title.setTextColor(COLOR_666);
		switch (index) {
		case 0:
			tv_home.setTextColor(COLOR_RED);
			tv_home_title.setTextColor(COLOR_RED);
			showguide(0);
			break;
		case 1:
			tv_find.setTextColor(COLOR_RED);
			tv_find_title.setTextColor(COLOR_RED);
			showguide(1);
			break;
		case 2:
			// Opening the messages tab rechecks unread state, keeping its dots and the home dot in
			// step.
			tmsg.RefreshView(1, fhapp.hasunReadMsg());
			tmsg.RefreshView(0, fhapp.hasunreadNews());
			chkTabDot();
			tv_msg.setTextColor(COLOR_RED);
			tv_msg_title.setTextColor(COLOR_RED);
			break;
		case 3:
			tv_personal.setTextColor(COLOR_RED);
			tv_personal_title.setTextColor(COLOR_RED);
			break;
		default:
			break;
		}
	}

	@OnClick({
			R.id.LHome, R.id.LFind, R.id.LMsg, R.id.LPersonal
	})
	public void onTabClick(View v) {
		Map<String, String> map_ekv;
		switch (v.getId()) {
		case R.id.LHome:
			// setCurrentItem fires onPageSelected, and so TabSelected, only when the page actually
			// changes.
			pager.setCurrentItem(0);
			// 界面跳转事件
			map_ekv = new HashMap<String, String>();
			map_ekv.put("user", user.member_name);
			MobclickAgent.onEvent(mContext, "evt001", map_ekv);
			break;
		case R.id.LFind:
			pager.setCurrentItem(1);
			// The find tab also runs checknull on its own view when selected from the bar.
			tfind.checknull();
			map_ekv = new HashMap<String, String>();
			map_ekv.put("user", user.member_name);
			MobclickAgent.onEvent(mContext, "evt002", map_ekv);
			break;
		case R.id.LMsg:
			pager.setCurrentItem(2);
			map_ekv = new HashMap<String, String>();
			map_ekv.put("user", user.member_name);
			MobclickAgent.onEvent(mContext, "evt003", map_ekv);
			break;
		case R.id.LPersonal:
			pager.setCurrentItem(3);
			map_ekv = new HashMap<String, String>();
			map_ekv.put("user", user.member_name);
			MobclickAgent.onEvent(mContext, "evt004", map_ekv);
			break;
		}
	}

	// ----------------------------------

	// ----------------------------------
	private void initIconFont() {
		BaseLib.setTypeFace(tv_home, mContext);
		BaseLib.setTypeFace(tv_find, mContext);
		BaseLib.setTypeFace(tv_msg, mContext);
		BaseLib.setTypeFace(tv_personal, mContext);
	}

	private void showguide(int index) {
		if (index == 0) {
			// Each guide defaults to shown and writes false right away, so it appears once per
			// install; showing one hides the other overlay.
			Boolean showmain = PreferenceUtils.getPrefBoolean(mContext,
					BaseVar.GUIDE_MAIN, true);
			if (showmain) {
				guidemain.setVisibility(View.VISIBLE);
				guidefind.setVisibility(View.GONE);
				PreferenceUtils.setPrefBoolean(mContext, BaseVar.GUIDE_MAIN, false);
			}
		}
		if (index == 1) {
			Boolean showshopcls = PreferenceUtils.getPrefBoolean(mContext,
					BaseVar.GUIDE_SHOPCLS, true);
			if (showshopcls) {
				guidefind.setVisibility(View.VISIBLE);
				guidemain.setVisibility(View.GONE);
				PreferenceUtils.setPrefBoolean(mContext, BaseVar.GUIDE_SHOPCLS, false);
			}
		}
	}

	// ----------------------------------

	public AppVersion av;

	// ---------------------------------
	// 新手引导
	TabMain_Guide tabguide;
	/**
	 * Built in init() around the guide overlay views that showguide toggles.
	 */
	TabFind_Guide tabfindguide;
}
