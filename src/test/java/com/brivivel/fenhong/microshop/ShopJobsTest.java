/*
 * Robolectric tests that log in as a seeded member, open the shop screens with a VAL extra, and
 * drive them by tapping adapter rows, dialog buttons, popup entries and share targets. After each
 * step they check the toast, the last request the test server recorded for an operation, and
 * either the rows in server.store() or the local DbUtils cache. Rows are added to the store before
 * a screen loads, so list counts and id-prefix cases are fixed in advance. Replies arrive
 * asynchronously, so each check that depends on one polls with waitFor instead of asserting at
 * once.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.ForkShopList;
import com.brivivel.fenhong.microshop.Model.ShopClass;
import com.brivivel.fenhong.microshop.Model.Shopinfo;
import com.brivivel.fenhong.microshop.Model.TplClass;
import com.brivivel.fenhong.microshop.View.Activity_Shoptpl;
import com.brivivel.fenhong.microshop.View.AllShopListActivity;
import com.brivivel.fenhong.microshop.View.BannerSelectActivity;
import com.brivivel.fenhong.microshop.View.ClassManageActivity;
import com.brivivel.fenhong.microshop.View.ComWeb;
import com.brivivel.fenhong.microshop.View.EditShopScopeActivity;
import com.brivivel.fenhong.microshop.View.MyForkShop;
import com.brivivel.fenhong.microshop.View.MemberinfoActivity;
import com.brivivel.fenhong.microshop.View.MoneyWays;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.View.MyOwnShop;
import com.brivivel.fenhong.microshop.View.SeedshopActivity;
import com.brivivel.fenhong.microshop.View.ShopByCidActivity;
import com.brivivel.fenhong.microshop.View.ShopInfoActivity;
import com.brivivel.fenhong.microshop.View.ShopWebView;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ShopServer;

/** J14–J21: my shops, own shop, edit shop, goods classes, fork shop, templates, category shops, shop preview. */
public class ShopJobsTest extends AppTest {

	/** Animations left running by one test would stall the next test's (their frame messages are gone). */
	private static DbUtils db(Activity a) {
		// Casts the activity's application to FHApp and returns its DbUtils, which the tests query
		// with Selector to see what the screens cached locally.
		return ((FHApp) a.getApplication()).getdb();
	}

	/**
	 * Returns the first row of cls whose column col equals val, or null if there is none. Checked
	 * exceptions are rethrown unchecked so the lookup can sit inside a waitFor condition without
	 * the try block used elsewhere.
	 */
	private static Object cached(Activity a, Class<?> cls, String col, String val) {
		try {
			// The comparison is on strings, so val must match the stored text exactly, for example
			// "2001".
			return db(a).findFirst(Selector.from(cls).where(col, "=", val));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds a new row view from the adapter with no view to reuse, so this works whether or not
	 * the list has laid the row out. Clicks on the returned view reach the listeners the adapter
	 * attached to it.
	 */
	private static View row(AdapterView<?> list, int pos) {
		return list.getAdapter().getView(pos, null, list);
	}

	private static void tapItem(AdapterView<?> list, int pos) {
		// performItemClick returns true only when an item click listener was called, so this fails
		// on a list that ignores taps. The position is also passed as the row id.
		assertTrue(list.performItemClick(row(list, pos), pos, pos));
	}

	private static Dialog dialog() {
		// The most recently shown dialog according to Robolectric; a missing one fails the test
		// here rather than with a later NullPointerException.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	private static void confirm() {
		// Presses the confirm button of the latest SweetAlert dialog, then calls idle() so the
		// work that click posts has run before the caller checks anything.
		assertTrue(dialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick());
		idle();
	}

	/**
	 * Builds a store row from alternating keys and values; for example row("id", "500", "shop_id",
	 * "2001") gives {id=500, shop_id=2001} in that order. An odd number of arguments fails at kv[i
	 * + 1], and a non-String key fails the cast.
	 */
	private static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	/** The stand-in's row whose fields hold all the given values, or null. */
	private static Map<String, Object> stored(String table, String... kv) {
		// The labelled continue moves on to the next row at the first field that differs.
		next: for (Map<String, Object> r : server.store().table(table)) {
			// The expected value is the receiver of equals, so a field that is missing (null) or
			// stored as a non-String never matches.
			for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(r.get(kv[i]))) continue next;
			return r;
		}
		// Also reached for an empty table. With no pairs given, the first row matches instead.
		return null;
	}

	private static View popup(int id) {
		// Finds a view inside the content of the last popup window shown through the application.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Taps a target in the share panel that is showing. */
	private static void shareTo(int target) {
		GridView grid = (GridView) dialog().findViewById(R.id.gridView);
		// The item click is sent with a null view and with the target as both position and id. Its
		// boolean result is not checked.
		grid.performItemClick(null, target, target);
	}

	// J14
	@Test
	public void myShopsListOpensOwnForkAndMoreShopsAndSharesAShop() throws Exception {
		MainActivity main = login("13800000001", "123456");
		main.tmain.LShop.performClick();
		AllShopListActivity list = (AllShopListActivity) follow(main, AllShopListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.content_view);
		// Three rows: the member's own shop, a forked shop, and an entry for more shops.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		tapItem(lv, 0);
		// Each getNextStartedActivity call takes the next recorded start, so every tap's intent is
		// read right after that tap.
		Intent own = shadowOf(list).getNextStartedActivity();
		assertEquals(MyOwnShop.class.getName(), own.getComponent().getClassName());
		assertEquals("2001", own.getStringExtra("VAL"));
		tapItem(lv, 1);
		Intent fork = shadowOf(list).getNextStartedActivity();
		assertEquals(MyForkShop.class.getName(), fork.getComponent().getClassName());
		// The fork row passes its ForkShopList as JSON, while the own shop row passes the bare
		// shop id.
		assertEquals("7001", new Gson().fromJson(fork.getStringExtra("VAL"), ForkShopList.class).fork_id);
		tapItem(lv, 2);
		assertEquals(SeedshopActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// share my own shop to WeChat Moments: the share is reported for that shop
		row(lv, 0).findViewById(R.id.LShare).performClick();
		shareTo(2);
		// Both the recorded request and the toast are awaited, because the toast alone does not
		// prove what was sent.
		waitFor(() -> server.last("share") != null && "完成分享".equals(toast()));
		ShopServer.Request r = server.last("share");
		assertEquals("2", r.get("type"));
		assertEquals("2001", r.get("shop_id"));
	}

	// J15
	@Test
	public void ownShopListsGoodsTakesOneOffAndMovesAnotherToAClass() throws Exception {
		login("13800000001", "123456");
		// a goods row whose id is a prefix of another's: taking off "5001" must leave "500"
		server.store().table("shop_goods").add(row("id", "500", "shop_id", "2001", "goods_id", "100003", "wclass_id", "0",
				"add_time", "1433400000", "click_count", "0", "is_recommended", "0"));
		MyOwnShop shop = start(MyOwnShop.class, "2001");
		ListView lv = (ListView) shop.findViewById(R.id.content_view);
		// the shop's classes are stored from their reply (the class picker below reads them once)
		waitFor(() -> lv.getAdapter().getCount() == 4 && server.last("get_shop_gclass") != null
				&& cached(shop, ShopClass.class, "shop_id", "2001") != null);
		// The expected header text is read from the store, so the check follows whatever name the
		// seed data holds.
		Object name = stored("shops", "shop_id", "2001").get("shop_name");
		waitFor(() -> name.equals(((TextView) shop.findViewById(R.id.comtop).findViewById(R.id.headTV)).getText().toString()));
		int pos = indexOfId(lv, "5001");
		row(lv, pos).findViewById(R.id.L_2del).performClick();
		confirm();
		waitFor(() -> "下架成功!".equals(toast()));
		// Four becomes three, and "500" still being listed shows that only the row whose whole id
		// matched was removed.
		assertEquals(3, lv.getAdapter().getCount());
		assertTrue(indexOfId(lv, "500") >= 0);
		assertEquals("5001", server.last("del_shop_goods").get("sid"));
		// move goods "5002" to the class "新品上架" (id 11)
		row(lv, indexOfId(lv, "5002")).findViewById(R.id.L_2cls).performClick();
		GridView grid = (GridView) dialog().findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		// Cell 1 of the three-cell class grid is the class with id 11.
		grid.performItemClick(null, 1, 1);
		dialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "成功移动分类".equals(toast()));
		assertEquals("11", server.last("goods_class_bind").get("cid"));
		// The move is checked in the store as well as in the request.
		assertEquals("11", stored("shop_goods", "id", "5002").get("wclass_id"));
	}

	private static int indexOfId(ListView lv, String id) {
		// Linear scan that compares each item's id with equals and returns -1 when nothing
		// matches. The cast assumes the adapter holds ShareGoods.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (id.equals(((com.brivivel.fenhong.microshop.Model.ShareGoods) lv.getAdapter().getItem(i)).id)) return i;
		return -1;
	}

	// J15: a shop without goods shows the placeholder, which leads to the goods library
	@Test
	public void ownShopWithoutGoodsOffersTheGoodsLibrary() throws Exception {
		// The new member is copied from member 10002 and then given its own id, mobile and name,
		// so login works with the same password.
		Map<String, Object> m = new LinkedHashMap<String, Object>(server.store().member("10002"));
		m.put("member_id", "10098");
		m.put("member_mobile", "13800000098");
		m.put("member_name", "新店主");
		server.store().table("members").add(m);
		// The shop copy reuses shop 2003's fields under a new id, 2098; since no shop_goods row
		// names 2098, its list comes back empty.
		Map<String, Object> sh = new LinkedHashMap<String, Object>(stored("shops", "shop_id", "2003"));
		sh.put("shop_id", "2098");
		sh.put("member_id", "10098");
		server.store().table("shops").add(sh);
		login("13800000098", "123456");
		MyOwnShop shop = start(MyOwnShop.class, "2098");
		View none = shop.findViewById(R.id.LNoGoods);
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		assertEquals("无数据", toast());
		none.findViewById(R.id.btn_submit).performClick();
		// The placeholder's button opens MoneyWays, while the refresh view stays visible.
		assertEquals(MoneyWays.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, shop.findViewById(R.id.refresh_view).getVisibility());
	}

	// J15: a goods row shown from the cache opens the goods page while the shop's info has not come yet
	@Test
	public void aCachedGoodsRowOpensBeforeTheShopInfoArrives() throws Exception {
		login("13800000001", "123456");
		MyOwnShop first = start(MyOwnShop.class, "2001");
		ListView cached = (ListView) first.findViewById(R.id.content_view);
		// This first visit fills the local cache with the shop's three goods before the network is
		// held back.
		waitFor(() -> cached.getAdapter().getCount() == 3);
		settle();
		// Port 0 lets the system choose a free port. The socket is bound but never accepts, and
		// try-with-resources closes it when the block ends.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) { // a network that does not answer yet
			// The HTTP proxy port property now points at that silent socket, so replies do not
			// arrive while the second screen is checked.
			System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
			MyOwnShop shop = start(MyOwnShop.class, "2001");
			ListView lv = (ListView) shop.findViewById(R.id.content_view);
			// The three rows can only have come from the cache, because no reply has arrived.
			assertEquals(3, lv.getAdapter().getCount());
			tapItem(lv, 0);
			Intent web = shadowOf(shop).getNextStartedActivity();
			assertEquals(ComWeb.class.getName(), web.getComponent().getClassName());
			// The goods page is opened with a ComWebEntity JSON that already carries the shop id,
			// even though the shop info has not loaded.
			assertEquals("2001", new Gson().fromJson(web.getStringExtra("VAL"), ComWebEntity.class).shop_id);
		}
	}

	// J15: share the shop and its QR code from the shop menu
	@Test
	public void ownShopMenuSharesShopAndQrCode() throws Exception {
		login("13800000001", "123456");
		MyOwnShop shop = start(MyOwnShop.class, "2001");
		// this screen's own shop info has arrived (the main screen's sync may have cached it before)
		Field info = MyOwnShop.class.getDeclaredField("shopinfo");
		info.setAccessible(true);
		waitFor(() -> {
			try {
				return info.get(shop) != null;
			} catch (IllegalAccessException e) {
				return false;
			}
		});
		click(shop, R.id.comment);
		popup(R.id.tv_shareQrcode).performClick();
		shareTo(1);
		waitFor(() -> server.last("share") != null && "完成分享".equals(toast()));
		assertEquals("2001", server.last("share").get("shop_id"));
		// The QR code entry shares with sharetype "5".
		assertEquals("5", server.last("share").get("sharetype"));
		click(shop, R.id.comback);
		assertTrue(shop.isFinishing());
	}

	// J16
	@Test
	public void editShopNameSloganAndBanner() throws Exception {
		MainActivity main = login("13800000001", "123456");
		// the row opens the own shop that the main screen's sync stores
		waitFor(() -> {
			try {
				return db(main).findFirst(com.brivivel.fenhong.microshop.Model.OwnShopList.class) != null;
			} catch (Exception e) {
				return false;
			}
		});
		main.tperson.getView().findViewById(R.id.LShopinfo).performClick();
		waitFor(() -> hasStarted(main, ShopInfoActivity.class));
		ShopInfoActivity info = (ShopInfoActivity) follow(main, ShopInfoActivity.class);
		EditText name = (EditText) info.findViewById(R.id.edshopname);
		waitFor(() -> name.getText().length() > 0);
		// the slogan: pick a suggestion
		click(info, R.id.LShopScope);
		EditShopScopeActivity scope = (EditShopScopeActivity) result(info, EditShopScopeActivity.class);
		ListView suggestions = (ListView) scope.findViewById(R.id.LVSCOPE);
		waitFor(() -> suggestions.getAdapter().getCount() > 0);
		tapItem(suggestions, 0);
		// The tapped suggestion is copied into the edit box, and that text is the expected slogan.
		String slogan = ((EditText) scope.findViewById(R.id.edscope)).getText().toString();
		click(scope, R.id.comment);
		back(scope, info);
		assertEquals(slogan, ((TextView) info.findViewById(R.id.edscope)).getText().toString());
		// the banner: pick the second one
		click(info, R.id.LSelectBanner);
		BannerSelectActivity banners = (BannerSelectActivity) result(info, BannerSelectActivity.class);
		ListView bl = (ListView) banners.findViewById(R.id.content_view);
		waitFor(() -> bl.getAdapter().getCount() == 6);
		tapItem(bl, 1);
		click(banners, R.id.comment);
		back(banners, info);
		// leaving before saving is refused
		info.finish();
		assertEquals("信息尚未保存,请先点击保存按钮!", toast());
		assertTrue(!info.isFinishing());
		name.setText("小明的新店");
		click(info, R.id.comment);
		waitFor(() -> "更新成功".equals(toast()));
		Map<String, Object> shop = stored("shops", "shop_id", "2001");
		assertEquals("小明的新店", shop.get("shop_name"));
		assertEquals(slogan, shop.get("shop_scope"));
		// The second banner in the six-row list is b2.jpg.
		assertEquals("http://www.shop.example/data/upload/microshop/banner/b2.jpg", shop.get("shop_banner"));
		// The local Shopinfo cache is updated as well as the store.
		assertEquals("小明的新店", db(info).findById(Shopinfo.class, "2001").shop_name);
	}

	// J16: an empty shop name is refused before anything is sent
	@Test
	public void emptyShopNameIsRefused() throws Exception {
		login("13800000001", "123456");
		ShopInfoActivity info = start(ShopInfoActivity.class, "2001");
		EditText name = (EditText) info.findViewById(R.id.edshopname);
		waitFor(() -> name.getText().length() > 0);
		name.setText("");
		click(info, R.id.comment);
		assertEquals("店铺名称不能为空", toast());
		// Nothing is sent for an empty name.
		assertNull(server.last("set_shop_info"));
	}

	// J16: a member without a user name is sent to complete the profile first
	@Test
	public void memberWithoutUserNameIsSentToTheProfile() throws Exception {
		MainActivity main = login("13800000001", "123456");
		// The name is cleared both in the cached User row and in the application's user object, so
		// the screen sees it missing whichever one it reads.
		User u = db(main).findFirst(User.class);
		u.member_name = null;
		db(main).update(u);
		((FHApp) main.getApplication()).getuser().member_name = null;
		// Clears the recorded requests, so later checks can't pick up requests made while logging
		// in.
		server.clearRequests();
		ShopInfoActivity info = start(ShopInfoActivity.class, "2001");
		// The toast and the redirect to MemberinfoActivity happen during start, with no wait.
		assertEquals("你的信息尚未完善,快去看看吧", toast());
		assertEquals(MemberinfoActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());
	}

	/** Starts the screen the given one started for a result. */
	private static Activity result(Activity from, Class<? extends Activity> cls) {
		// Takes the intent the screen started for a result, checks its target class, and builds
		// that activity through setup() so it is created, started and resumed.
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull(r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return org.robolectric.Robolectric.buildActivity(cls, r.intent).setup().get();
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void back(Activity done, Activity to) {
		assertTrue(done.isFinishing());
		// Robolectric matches the result to the pending request by an intent equal in filter
		// terms, here the done screen's component. The result code and data are the ones that
		// screen set before finishing.
		shadowOf(to).receiveResult(new Intent(to, done.getClass()), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		idle();
	}

	// J17
	@Test
	public void shopClassesAddEditAndDelete() throws Exception {
		login("13800000002", "123456");
		// a class whose id is a prefix of another's: deleting "13" must leave "1"
		server.store().table("shop_classes").add(row("wclass_id", "1", "shop_id", "2002", "wclass_name", "旧分类", "wclass_sort", "3"));
		ClassManageActivity cm = start(ClassManageActivity.class, "2002");
		ListView lv = (ListView) cm.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// add
		click(cm, R.id.tv_add);
		((EditText) dialog().findViewById(R.id.ed_clsname)).setText("新到好货");
		dialog().findViewById(R.id.iv_plus).performClick();
		dialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "添加成功".equals(toast()));
		assertEquals(3, lv.getAdapter().getCount());
		// An add is sent with del "0".
		assertEquals("0", server.last("set_shop_class").get("del"));
		// edit the first
		tapItem(lv, 0);
		((EditText) dialog().findViewById(R.id.ed_clsname)).setText("护肤精品");
		dialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> "更新成功".equals(toast()));
		// The first row is class "13", so the edit is checked against that row in the store.
		assertEquals("护肤精品", stored("shop_classes", "wclass_id", "13").get("wclass_name"));
		// delete "13"
		int pos = -1;
		// If "13" is not listed, pos stays -1.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if ("13".equals(((ShopClass) lv.getAdapter().getItem(i)).wclass_id)) pos = i;
		row(lv, pos).findViewById(R.id.iv_selected).performClick();
		click(cm, R.id.tv_delete);
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		// A delete is sent with del "1". Afterwards "1" and the new class remain, so the list and
		// the local cache both hold two.
		assertEquals("1", server.last("set_shop_class").get("del"));
		assertNull(stored("shop_classes", "wclass_id", "13"));
		assertEquals(2, lv.getAdapter().getCount());
		List<ShopClass> cached = db(cm).findAll(Selector.from(ShopClass.class).where("shop_id", "=", "2002"));
		assertEquals(2, cached.size());
	}

	// J17: an empty class name is refused; the seventh class is refused by the server
	@Test
	public void classNameMissingAndClassLimit() throws Exception {
		login("13800000005", "123456");
		// Six classes, ids 80 to 85, are seeded for shop 2005, so the next add is the seventh.
		for (int i = 0; i < 6; i++)
			server.store().table("shop_classes").add(row("wclass_id", String.valueOf(80 + i), "shop_id", "2005", "wclass_name", "c" + i, "wclass_sort", "1"));
		ClassManageActivity cm = start(ClassManageActivity.class, "2005");
		click(cm, R.id.tv_add);
		// An empty name is refused in the dialog itself, before any request is sent.
		dialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("请输入分类名称", toast());
		assertNull(server.last("set_shop_class"));
		((EditText) dialog().findViewById(R.id.ed_clsname)).setText("第七类");
		dialog().findViewById(R.id.btn_ok).performClick();
		// The same dialog is reused, and the refusal comes from the server's reply.
		waitFor(() -> "最多建立6个分类".equals(toast()));
	}

	// J18
	@Test
	public void forkShopShowsItsGoodsAndCanBeDropped() throws Exception {
		login("13800000004", "123456");
		// The store needs the fork row so the drop request refers to a fork that exists.
		server.store().table("forks").add(row("fork_id", "7100", "member_id", "10004", "shop_id", "2005", "store_id", "304",
				"add_time", "1433000000"));
		ForkShopList f = new ForkShopList();
		f.fork_id = "7100";
		f.shop_id = "2005";
		f.member_id = "10004";
		f.shop_name = "居家好物馆";
		// The ForkShopList is built by hand and passed as JSON, the same form the shop list passes
		// to this screen.
		MyForkShop shop = start(MyForkShop.class, new Gson().toJson(f));
		ListView lv = (ListView) shop.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		click(shop, R.id.comment);
		popup(R.id.tv_delshop).performClick();
		confirm();
		waitFor(() -> "操作成功!".equals(toast()));
		assertEquals("7100", server.last("del_shop").get("fork_id"));
		assertTrue(shop.isFinishing());
	}

	// J19
	@Test
	public void findTabAndFeaturedShopsBrowseTemplateClasses() throws Exception {
		MainActivity main = login("13800000003", "123456");
		click(main, R.id.LFind);
		LinearLayout hold = (LinearLayout) main.tfind.getView().findViewById(R.id.LHold);
		waitFor(() -> hold.getChildCount() == 3);
		GridView grid = (GridView) hold.getChildAt(0).findViewById(R.id.gridView);
		// The third cell is a blank filler.
		assertEquals(3, grid.getAdapter().getCount()); // two classes and a blank
		// The cell's own click listener handles the tap, not an item click on the grid.
		row(grid, 0).performClick();
		Intent cls = shadowOf(main).getNextStartedActivity();
		assertEquals(ShopByCidActivity.class.getName(), cls.getComponent().getClassName());
		assertTrue(cls.getStringExtra("VAL").contains("\"sc_id\":\"11\""));
		// 精品微店 from the shops list, then the featured shops by class
		SeedshopActivity seed = start(SeedshopActivity.class, null);
		View find = ((LinearLayout) seed.findViewById(R.id.LHold)).getChildAt(0);
		assertEquals(3, ((LinearLayout) find.findViewById(R.id.LHold)).getChildCount());
		click(seed, R.id.comment);
		Activity_Shoptpl tpl = (Activity_Shoptpl) follow(seed, Activity_Shoptpl.class);
		ListView lv = (ListView) tpl.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		// The featured list first asks for class "1".
		assertEquals("1", server.last("get_shops").get("cid"));
		tapItem(lv, 0);
		assertEquals(ShopWebView.class.getName(), shadowOf(tpl).getNextStartedActivity().getComponent().getClassName());
	}

	// J19: a reused row of a shop without a banner no longer shows the banner of the shop before
	@Test
	public void featuredShopRowReusedForAShopWithoutBannerDropsTheOldBanner() throws Exception {
		// The shop row is changed before login, so shop 2002 is in class 12 with an empty banner
		// from the first reply on.
		Map<String, Object> shop = stored("shops", "shop_id", "2002");
		shop.put("sc_id", "12");
		shop.put("shop_banner", "");
		MainActivity main = login("13800000003", "123456");
		// Waits until template class "1" has been cached by the main screen before the featured
		// screen opens.
		waitFor(() -> cached(main, TplClass.class, "sc_id", "1") != null);
		Activity_Shoptpl tpl = start(Activity_Shoptpl.class, null);
		ListView lv = (ListView) tpl.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		View r = row(lv, 0); // 2001, with its banner
		ImageView banner = (ImageView) r.findViewById(R.id.iv_banner);
		waitFor(() -> banner.getDrawable() != null);
		// Passing r back as the view to reuse must return the same view. The banner that loaded
		// for 2001 then has to be cleared for 2002.
		assertSame(r, lv.getAdapter().getView(1, r, lv)); // 2002, without a banner
		assertNull(banner.getDrawable());
	}

	// J20
	@Test
	public void categoryShopsCanBeProxiedAndUnproxied() throws Exception {
		login("13800000004", "123456");
		ShopByCidActivity act = start(ShopByCidActivity.class, "{\"sc_id\":\"2\",\"sc_name\":\"美妆护肤\"}");
		ListView lv = (ListView) act.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		row(lv, 0).findViewById(R.id.LCopy).performClick();
		confirm();
		// The proxy is complete once a local ForkShopList for 2002 exists.
		waitFor(() -> cached(act, ForkShopList.class, "shop_id", "2002") != null);
		assertEquals("2002", server.last("use_shoptpl").get("shop_id"));
		// The second confirm is the success alert's button, which opens the shop list.
		confirm(); // 微店代理成功! → 管理微店
		assertEquals(AllShopListActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		View r = row(lv, 0);
		assertEquals("已代理", ((TextView) r.findViewById(R.id.copyshop)).getText().toString());
		r.findViewById(R.id.LCopy).performClick();
		confirm();
		waitFor(() -> "操作成功!".equals(toast()));
		// Undoing the proxy removes the local fork row, and the button text changes back.
		assertNull(db(act).findFirst(Selector.from(ForkShopList.class).where("shop_id", "=", "2002")));
		assertEquals("代理微店", ((TextView) row(lv, 0).findViewById(R.id.copyshop)).getText().toString());
	}

	// J20: a reused row shows the goods pictures of the shop it now holds
	@Test
	public void categoryShopRowReusedForAnotherShopShowsThatShopsPictures() throws Exception {
		// With this picture emptied and goods row 5099 added, shop 2004 has three goods and the
		// second has no picture.
		stored("goods", "goods_id", "100008").put("goods_image", ""); // shop 2004's second goods has no picture
		server.store().table("shop_goods").add(row("id", "5099", "shop_id", "2004", "goods_id", "100003", "wclass_id", "0",
				"add_time", "1433400000", "click_count", "0", "is_recommended", "0"));
		login("13800000001", "123456");
		ShopByCidActivity act = start(ShopByCidActivity.class, "{\"sc_id\":\"3\",\"sc_name\":\"数码家电\"}");
		ListView lv = (ListView) act.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		View r = row(lv, 0); // 2004: three goods, the second without a picture
		ImageView img2 = (ImageView) r.findViewById(R.id.iv_img2), img3 = (ImageView) r.findViewById(R.id.iv_img3);
		waitFor(() -> img3.getDrawable() != null);
		// A goods slot without a picture is hidden.
		assertEquals(View.GONE, img2.getVisibility());
		assertSame(r, lv.getAdapter().getView(1, r, lv)); // 2005: two goods, both with pictures
		// After reuse for 2005, both slots are visible again. The third holds no drawable, so
		// 2004's picture does not remain.
		assertEquals(View.VISIBLE, img2.getVisibility());
		assertEquals(View.VISIBLE, img3.getVisibility());
		assertNull(img3.getDrawable());
	}

	// J20: a category without shops says so and closes
	@Test
	public void emptyCategoryClosesTheScreen() throws Exception {
		login("13800000004", "123456");
		// Category 12 has no shops.
		ShopByCidActivity act = start(ShopByCidActivity.class, "{\"sc_id\":\"12\",\"sc_name\":\"男装\"}");
		// the alert the empty reply brings (a loading dialog of an earlier screen may be the latest one before it)
		waitFor(() -> server.last("get_shops") != null && ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		// Confirming the empty-category alert closes the screen.
		confirm();
		assertTrue(act.isFinishing());
	}

	// J21
	@Test
	public void shopPreviewProxiesAndSharesTheShop() throws Exception {
		MainActivity main = login("13800000003", "123456");
		// Waits until the main screen has filled its list before the preview opens.
		waitFor(() -> main.tmain.LHold.getChildCount() > 0);
		// existed 0 with an empty fork_id describes a shop this member has not proxied yet.
		String tplJson = "{\"shop_id\":\"2005\",\"shop_name\":\"居家好物馆\",\"store_id\":\"304\",\"existed\":0,\"fork_id\":\"\"}";
		ShopWebView web = start(ShopWebView.class, tplJson);
		waitFor(() -> server.last("get_token_wap") != null);
		View copy = web.findViewById(R.id.copyshop);
		// The proxy button is offered for a shop that is not proxied yet.
		assertEquals(View.VISIBLE, copy.getVisibility());
		copy.performClick();
		confirm();
		waitFor(() -> server.last("use_shoptpl") != null && web.findViewById(R.id.copyshopstatus).getVisibility() == View.VISIBLE);
		// The proxy is checked in the store as a fork of shop 2005 for member 10003.
		assertNotNull(stored("forks", "member_id", "10003", "shop_id", "2005"));
		// a second preview of the same shop: already proxied
		ShopWebView again = start(ShopWebView.class, tplJson);
		again.findViewById(R.id.copyshop).performClick();
		confirm();
		waitFor(() -> "你已经代理过该微店了!".equals(toast()));
		// share the shop
		click(again, R.id.comment);
		shareTo(1);
		waitFor(() -> server.last("share") != null && "完成分享".equals(toast()));
		assertEquals("2005", server.last("share").get("shop_id"));
		// Sharing from the preview sends shop_type "1".
		assertEquals("1", server.last("share").get("shop_type"));
	}
}
