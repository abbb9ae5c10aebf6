/*
 * Robolectric tests of the screen reached after login: its four tabs, the home tab's banners and
 * hot lists, the left drawer, the app share panel and the Me tab. Tests reach the tabs through
 * MainActivity's fields tmain, tmsg and tperson, and wait on two kinds of state: rows the
 * background syncs store in the local database, and requests the server object records. Started
 * screens are read from the shadow's started-activity queue, and each read removes one entry, so
 * tests read them in the order the taps started them.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.Banner;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.google.gson.Gson;
import com.brivivel.fenhong.microshop.Model.ForkShopList;
import com.brivivel.fenhong.microshop.Model.HotGoods;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.View.UpdateTipActivity;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.View.ShareMulImgsActivity;
import android.content.pm.PackageInfo;
import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.TplClass;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.View.ComWeb;
import com.brivivel.fenhong.microshop.View.LoadingActivity;
import com.lidroid.xutils.DbUtils;
import com.brivivel.fenhong.microshop.View.MemberinfoActivity;
import com.brivivel.fenhong.microshop.View.MyBankCardsActivity;
import com.brivivel.fenhong.microshop.View.SettingActivity;
import com.brivivel.fenhong.microshop.View.ShopInfoActivity;
import com.brivivel.fenhong.microshop.View.ShopWebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ShopServer;

/** J9–J13: main screen, home tab, left drawer, share panel, Me tab. */
public class MainJobsTest extends AppTest {

	/** Animations left running by one test would stall the next test's (their frame messages are gone). */
	private static Object db(MainActivity main, Class<?> cls) throws Exception {
		// Returns the first stored row of the class, or null when none; getdb().findFirst may
		// throw, so callers catch any exception and count it as not yet stored.
		return ((FHApp) main.getApplication()).getdb().findFirst(cls);
	}

	/** Waits until the main screen's background syncs have stored what they fetched. */
	private static void synced(final MainActivity main) {
		// All four kinds must be stored before tests read the drawer, tabs or banners, since those
		// read the database.
		waitFor(() -> {
			try {
				return db(main, OwnShopList.class) != null && db(main, Shopinfo.class) != null
						&& db(main, TplClass.class) != null && db(main, Banner.class) != null;
			} catch (Exception e) {
				return false;
			}
		});
	}

	private static String nextStarted(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", next);
		// Returns "class name|VAL extra"; a missing extra yields "|null", so tests without a VAL
		// compare with startsWith.
		return next.getComponent().getClassName() + "|" + next.getStringExtra("VAL");
	}

	private static View row(ListView list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	// J9
	@Test
	public void mainScreenOpensWithFourTabsAndSyncsTheMembersData() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		// the fork shops are stored by a reply of their own, and every sync has reached the server
		String[] ops = {"get_shop_info", "get_relation", "bankcard_list", "get_shop_class", "get_app_banners"};
		// The fork shops come in a reply of their own, so their row is awaited apart from those in
		// synced.
		waitFor(() -> {
			try {
				return db(main, ForkShopList.class) != null && java.util.Arrays.stream(ops).allMatch(op -> server.last(op) != null);
			} catch (Exception e) {
				return false;
			}
		});
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		TextView homeIcon = (TextView) main.findViewById(R.id.tv_home);
		assertEquals("首", homeIcon.getText().toString());
		assertEquals(Typeface.createFromAsset(main.getAssets(), "fonts/iconfont.ttf"), homeIcon.getTypeface());
		for (String op : ops)
			assertNotNull(op, server.last(op));
		assertEquals("2001", ((OwnShopList) db(main, OwnShopList.class)).shop_id);
		assertEquals("7001", ((ForkShopList) db(main, ForkShopList.class)).fork_id);
		// LPersonal selects page 3 and LFind page 1.
		click(main, R.id.LPersonal);
		assertEquals(3, pager.getCurrentItem());
		click(main, R.id.LFind);
		assertEquals(1, pager.getCurrentItem());
	}

	// J9: a stored member without a user name: the app's start still reaches a working main screen
	@Test
	public void memberWithoutUserNameStillGetsTheMainScreen() throws Exception {
		MainActivity first = login("13800000003", "123456");
		DbUtils db = ((FHApp) first.getApplication()).getdb();
		User u = db.findFirst(User.class);
		// The stored member loses its name, so the next start reads a user without one.
		u.member_name = null;
		db.update(u);
		// settle lets the first screen's syncs reach the server, so clearRequests leaves only
		// requests from the second start.
		settle(); // the first main screen's syncs reach the stand-in before its record is cleared
		server.clearRequests();
		// The loading screen moves on to the main screen after a delay, so 3.5 s of looper time
		// pass before following.
		MainActivity main = (MainActivity) follow(start(LoadingActivity.class, null), MainActivity.class, 3500);
		waitFor(() -> server.last("get_app_banners") != null && server.last("get_shoplist") != null);
		// With no member name, the start skips get_shop_info while banners and the shop list are
		// still requested.
		assertNull(server.last("get_shop_info"));
		assertNull(((FHApp) main.getApplication()).getuser().member_name);
		click(main, R.id.LMsg);
		// LMsg selects page 2.
		assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
	}

	private static Activity follow(Activity from, Class<? extends Activity> cls, long ms) {
		// Advances the looper by ms before following, for screens started after a delay.
		idleFor(ms);
		return follow(from, cls);
	}

	// J9: red dots for unread news and a newer version, which also brings up the update prompt
	@Test
	public void redDotsShowUnreadNewsAndANewerVersion() throws Exception {
		MainActivity first = login("13800000001", "123456");
		// The server reports version 999 from here on; the finally block restores it so later
		// tests see the default.
		ShopServer.setVersion(999, "9.9.9", "新版本");
		try {
			// the next start of the app learns of the newer version
			Activity loading = start(LoadingActivity.class, null);
			idleFor(3500);
			// the newer version itself: a reply to the first start's check may have stored the old one
			waitFor(() -> {
				try {
					AppVersion v = (AppVersion) db(first, AppVersion.class);
					return v != null && v.getVersion_code() == 999;
				} catch (Exception e) {
					return false;
				}
			});
			MainActivity main = (MainActivity) follow(loading, MainActivity.class);
			// A newer stored version also starts the update prompt.
			assertTrue(hasStarted(main, UpdateTipActivity.class));
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_top).findViewById(R.id.iv_reddot).getVisibility());
			assertEquals(View.VISIBLE, main.tmsg.getView().findViewById(R.id.LSysRedDot).getVisibility());
			// The message tab's dot stays hidden until an unread message is stored.
			assertEquals(View.GONE, main.findViewById(R.id.iv_reddot_main).getVisibility());
			PushMessage pm = new PushMessage();
			pm.msg_id = "1";
			pm.msg_title = "消息";
			pm.hasReaded = false;
			((FHApp) main.getApplication()).getdb().save(pm);
			click(main, R.id.LMsg);
			assertEquals(View.VISIBLE, main.findViewById(R.id.iv_reddot_main).getVisibility());
			assertEquals(View.VISIBLE, main.tmsg.getView().findViewById(R.id.LNewsRedDot).getVisibility());
		} finally {
			ShopServer.resetVersion();
		}
	}

	// J10
	@Test
	public void homeTabShowsBannersHotShopsAndHotGoods() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		// Four hot goods and at least one hot shop view must be shown before counting.
		waitFor(() -> main.tmain.listView.getAdapter().getCount() == 4 && main.tmain.LHold.getChildCount() > 0);
		assertEquals(6, main.tmain.LHold.getChildCount()); // the 3 template shops of other members, each with a spacer
		// the banner slideshow: a tap opens the banner's page
		assertEquals(3, main.tmain.network_indicate_view.getTotalCount());
		// The first banner's click starts ComWeb with the banner's page in a JSON VAL extra.
		main.tmain.network_indicate_view.getViewItem(0).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(ComWeb.class.getName(), web.getComponent().getClassName());
		ComWebEntity e = new Gson().fromJson(web.getStringExtra("VAL"), ComWebEntity.class);
		assertEquals("http://www.shop.example/shop/index.php?act=index_news_wap&id=201&f=android", e.url);
		// a hot shop card opens the shop preview
		findClickable(main.tmain.LHold).performClick();
		assertTrue(nextStarted(main).startsWith(ShopWebView.class.getName()));
		// pull to refresh reloads the hot shops, the hot goods and the banners
		settle(); // the first loads are all recorded before the record is cleared
		server.clearRequests();
		// Starting the refresh directly must request hot shops, hot goods and banners again.
		main.tmain.refresh_view.startOnRefresh();
		waitFor(() -> server.last("hot_shoptpls") != null && server.last("hot_goods") != null
				&& server.last("get_app_banners") != null);
	}

	private static View findClickable(View v) {
		// Depth-first, parent before children: the first view with a click listener wins, and null
		// means the subtree has none.
		if (v.hasOnClickListeners()) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = findClickable(g.getChildAt(i));
				if (c != null) return c;
			}
		}
		return null;
	}

	// J10: put a hot goods item on sale in my shop, then take another off
	@Test
	public void hotGoodsCanBePutOnSaleAndTakenOff() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		ListView list = main.tmain.listView;
		waitFor(() -> list.getAdapter().getCount() == 4);
		// -1 marks not found; each loop keeps only the first row with each label.
		int add = -1, del = -1;
		for (int i = 0; i < 4; i++) {
			String label = ((TextView) row(list, i).findViewById(R.id.tv_add)).getText().toString();
			if (label.equals("上架") && add < 0) add = i;
			if (label.equals("已上架") && del < 0) del = i;
		}
		assertTrue("a goods item not yet in the shop", add >= 0);
		assertTrue("a goods item in the shop", del >= 0);
		// A row not yet on sale shows one dialog whose OK button adds it to shop 2001.
		row(list, add).findViewById(R.id.LAdd).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertTrue(dlg.findViewById(R.id.btn_ok).performClick());
		waitFor(() -> "上架成功".equals(toast()));
		assertEquals("2001", server.last("add_shop_goods").get("shop_id"));

		// A row already on sale needs a confirmation instead.
		row(list, del).findViewById(R.id.LAdd).performClick();
		clickConfirm();
		waitFor(() -> "下架成功!".equals(toast()));
		assertEquals("2001", server.last("del_shop_goods").get("shop_id"));
	}

	static void clickConfirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		// The confirm button id belongs to the SweetAlert library's dialog layout.
		assertTrue(d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick());
		idle();
	}

	// J11
	@Test
	public void leftDrawerEntriesOpenTheirScreens() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		main.findViewById(R.id.main_top).findViewById(R.id.profile_image).performClick();
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.mDrawer);
		// Forty 16 ms frames with computeScroll step the drawer's slide until it is fully open.
		for (int i = 0; i < 40; i++) { // the drawer slides in frame by frame
			idleFor(16);
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
		View menu = main.findViewById(R.id.id_left_menu);
		assertEquals("小明", ((TextView) menu.findViewById(R.id.tv_shopname)).getText().toString());
		menu.findViewById(R.id.left_menu_myshop).performClick();
		// The shop entry starts ShopInfoActivity with the own shop id 2001 as VAL.
		assertEquals(ShopInfoActivity.class.getName() + "|2001", nextStarted(main));
		menu.findViewById(R.id.LBindCard).performClick();
		assertTrue(nextStarted(main).startsWith(MyBankCardsActivity.class.getName()));
		menu.findViewById(R.id.left_set).performClick();
		assertTrue(nextStarted(main).startsWith(SettingActivity.class.getName()));
	}

	/** Opens the share panel of the main screen's share button and taps a target. */
	private static void shareAppTo(MainActivity main, int target) {
		main.findViewById(R.id.main_top).findViewById(R.id.comment).performClick();
		Dialog kit = ShadowDialog.getLatestDialog();
		assertTrue(kit.isShowing());
		GridView grid = (GridView) kit.findViewById(R.id.gridView);
		// The cell position is passed as id too, matching what the panel's item listener reads.
		grid.performItemClick(grid.getAdapter().getView(target, null, grid), target, target);
	}

	// J12
	@Test
	public void shareTheAppToWechatFriends() throws Exception {
		// Clears the share library's record of the last share, so a share from an earlier test
		// cannot pass the check.
		ShareSDK.resetTestState();
		MainActivity main = login("13800000001", "123456");
		synced(main);
		// Cell 1 of the share panel shares to WeChat friends.
		shareAppTo(main, 1);
		waitFor(() -> "完成分享".equals(toast()));
		Platform.ShareParams sp = ShareSDK.getLastShared(Wechat.NAME);
		assertEquals("分红微店", sp.getTitle());
		assertTrue(sp.getText().startsWith("1分钟免费开微店"));
		assertTrue(sp.getUrl().startsWith("http://"));
	}

	// J12: copy link and the system share chooser
	@Test
	public void copyLinkAndSystemShare() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		// Cell 7 copies the app link to the clipboard; cell 8 opens the system chooser.
		shareAppTo(main, 7);
		waitFor(() -> "复制成功!".equals(toast()));
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(copied, copied.startsWith("http://"));
		shareAppTo(main, 8);
		waitFor(() -> "完成分享".equals(toast()));
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("1分钟免费开微店"));
	}

	// J12: the system share sends the app's picture with the text
	@Test
	public void systemShareSendsThePicture() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		shareAppTo(main, 8);
		waitFor(() -> "完成分享".equals(toast()));
		// The send intent carries a PNG picture stream along with the text.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// J12: sharing a hot goods item reports the share to the server
	@Test
	public void sharingHotGoodsReportsTheShare() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		ListView list = main.tmain.listView;
		waitFor(() -> list.getAdapter().getCount() == 4);
		row(list, 0).findViewById(R.id.LShare).performClick();
		Dialog kit = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) kit.findViewById(R.id.gridView);
		// The item listener does not read the view here, so a null view with position 2 is enough.
		grid.performItemClick(null, 2, 2);
		waitFor(() -> server.last("share") != null && "完成分享".equals(toast()));
		ShopServer.Request r = server.last("share");
		// The report names goods type "1", share target "4" and member 10001.
		assertEquals("1", r.get("type"));
		assertEquals("4", r.get("sharetype"));
		assertEquals("10001", r.get("mid"));
		String goodsId = ((HotGoods) list.getAdapter().getItem(0)).goods_id;
		assertEquals(goodsId, r.get("id"));
		// WeChat multi-image needs WeChat on the phone; with it, the pictures screen opens for the goods
		row(list, 0).findViewById(R.id.LShare).performClick();
		grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// Cell 3, multi-picture WeChat, is refused with a toast until the WeChat package is
		// registered.
		grid.performItemClick(null, 3, 3);
		waitFor(() -> "请先安装微信!".equals(toast()));
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		shadowOf(main.getPackageManager()).installPackage(wx);
		row(list, 0).findViewById(R.id.LShare).performClick();
		grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		grid.performItemClick(null, 3, 3);
		waitFor(() -> hasStarted(main, ShareMulImgsActivity.class));
		Intent pics = shadowOf(main).getNextStartedActivity();
		// Once installed, the pictures screen receives the same goods id in its ShareEntity JSON.
		assertEquals(goodsId, new Gson().fromJson(pics.getStringExtra("VAL"), ShareEntity.class).id);
	}

	// J13
	@Test
	public void meTabShowsTheMemberAndOpensItsRows() throws Exception {
		MainActivity main = login("13800000001", "123456");
		synced(main);
		click(main, R.id.LPersonal);
		// The Me tab is reached through MainActivity's tperson fragment once LPersonal selected
		// it.
		View me = main.tperson.getView();
		assertEquals("小明", ((TextView) me.findViewById(R.id.tv_shopname)).getText().toString());
		assertTrue(((TextView) me.findViewById(R.id.tv_exp)).getText().toString().startsWith("经验:"));
		me.findViewById(R.id.LShopinfo).performClick();
		assertEquals(ShopInfoActivity.class.getName() + "|2001", nextStarted(main));
		// The member row starts MemberinfoActivity; its VAL is not compared.
		me.findViewById(R.id.LMember).performClick();
		assertTrue(nextStarted(main).startsWith(MemberinfoActivity.class.getName()));
	}
}
