/*
 * Robolectric tests that drive the cloud goods library, the goods screens of one store or brand,
 * the multi-picture share screens and the hot news list. Each test logs in through the shared
 * AppTest helpers, taps views directly, then advances the main looper and polls with waitFor until
 * a list reaches its seeded size. Results are checked both on screen (row texts, toasts, dialogs)
 * and on the server object, through its recorded requests and its shop_goods table. Row helpers
 * build views straight from the adapter, so a position is adapter order, not what is scrolled into
 * view.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.OwnShopList;
import com.brivivel.fenhong.microshop.Model.ShareEntity;
import com.brivivel.fenhong.microshop.View.FragCtrl;
import com.brivivel.fenhong.microshop.View.GoodsActivity;
import com.brivivel.fenhong.microshop.View.HotNewsActivity;
import com.brivivel.fenhong.microshop.View.MoneyWays;
import com.brivivel.fenhong.microshop.View.ShareMulImgsActivity;
import com.brivivel.fenhong.microshop.View.ShareMulImgsActivity_FH;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ShopServer;

/** J22-J24: cloud goods library, share goods pictures, hot news. */
public class GoodsJobsTest extends AppTest {

	/** Each test starts on the seed data: a fresh API stand-in. */
	// ------------------------------------------------------------------ helpers

	static int requests(String op) {
		// Calling equals on op rather than on r.op means a recorded request with a null op never
		// matches and never throws.
		int n = 0;
		for (ShopServer.Request r : server.requests()) if (op.equals(r.op)) n++;
		return n;
	}


	/**
	 * Returns 0 while no adapter is set, so waitFor conditions can poll before the first load
	 * without a NullPointerException.
	 */
	static int count(AdapterView<?> lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/**
	 * A null convertView makes the adapter build a fresh row for that position, bound to that
	 * position's item and listeners, rather than returning the row on screen.
	 */
	static View rowView(AdapterView<?> lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	static String rowText(AdapterView<?> lv, int pos, int id) {
		// The cast assumes the id names a TextView inside the row; an id missing from the row
		// fails here with a NullPointerException.
		return ((TextView) rowView(lv, pos).findViewById(id)).getText().toString();
	}

	/** Clicks a view inside a row of the list. */
	static void clickInRow(AdapterView<?> lv, int pos, int id) {
		// performClick returns true only when a click listener is set, so the assert also proves
		// the row wired one; idle then runs whatever the click posted.
		assertTrue(rowView(lv, pos).findViewById(id).performClick());
		idle();
	}

	static void clickRow(AdapterView<?> lv, int pos) {
		// The position is passed as the row id too, so a listener that reads the id sees the
		// position.
		lv.performItemClick(rowView(lv, pos), pos, pos);
		idle();
	}

	/** Clicks a view of the dialog on screen. */
	static void clickInDialog(int id) {
		// This is the dialog shown most recently, so a test must open the dialog it means just
		// before this call.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.findViewById(id).performClick());
		// A full second of looper time, not idle(), so delayed work posted by the click also runs
		// before the next step.
		idleFor(1000);
	}

	/** The view of one of the cloud library's tab pages (0 goods, 1 stores, 2 brands). */
	static View page(MoneyWays ways, int pos) {
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"; the
		// lookup succeeds only once the pager has created that page.
		FragCtrl f = (FragCtrl) ((FragmentActivity) ways).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
		assertNotNull("no page " + pos, f);
		return f.getView();
	}

	static Map<String, Object> shopGoods(String shopId, String goodsId) {
		// A linear scan that returns the first matching row; null for no match is what the
		// take-off test asserts on.
		for (Map<String, Object> r : server.store().table("shop_goods")) {
			if (shopId.equals(r.get("shop_id")) && goodsId.equals(r.get("goods_id"))) return r;
		}
		return null;
	}

	/**
	 * From the app's start to the cloud goods library, once the own shop and its info are known (the
	 * library's goods rows read the stored shop info once, for their share button).
	 */
	static MoneyWays openLibrary() {
		MainActivity main = login("13800000001", "123456");
		// Both the own shop record and its Shopinfo, found by the same shop_id, must be stored; a
		// database exception counts as not ready yet, so polling goes on.
		waitFor(() -> {
			try {
				com.lidroid.xutils.DbUtils db = ((FHApp) main.getApplication()).getdb();
				OwnShopList own = (OwnShopList) db.findFirst(OwnShopList.class);
				return own != null && db.findById(com.brivivel.fenhong.microshop.Model.Shopinfo.class, own.shop_id) != null;
			} catch (Exception e) {
				return false;
			}
		});
		click(main, R.id.LGoods);
		// follow takes the activity that the click started from main's started-activity queue.
		MoneyWays ways = (MoneyWays) follow(main, MoneyWays.class);
		settle(); // the library's first loads are recorded and shown before a test asks for others of the same kind
		return ways;
	}

	static void wechatInstalled() {
		PackageInfo p = new PackageInfo();
		p.packageName = "com.tencent.mm";
		// Registering a package with this name makes the app's WeChat installed check pass; tests
		// that skip this see the not-installed branch.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	/** The Intent handed to WeChat last, or null when none was. */
	static Intent wechat(Activity a) {
		Intent wx = null;
		// Drains every started intent, keeping the last one aimed at WeChat, so earlier entries in
		// the queue are consumed and later reads start empty.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) wx = i;
		}
		return wx;
	}

	/** Waits until every picture of the grid is in the disk cache (the grid shows them). */
	static void waitForPictures(Activity a, int n) {
		AbsListView grid = (AbsListView) a.findViewById(R.id.gridView);
		waitFor(() -> {
			// Each poll advances 50 ms of looper time so picture downloads and the adapter can
			// progress.
			idleFor(50);
			if (count(grid) != n) return false;
			com.lidroid.xutils.BitmapUtils b = new com.lidroid.xutils.BitmapUtils(a);
			for (int i = 0; i < n; i++) {
				com.brivivel.fenhong.microshop.Model.Tags t = (com.brivivel.fenhong.microshop.Model.Tags) grid.getAdapter().getItem(i);
				// The disk cache is keyed by each Tags item's tag_id; one missing file keeps the
				// wait going.
				if (b.getBitmapFileFromDiskCache(t.tag_id) == null) return false;
			}
			return true;
		});
	}

	// ------------------------------------------------------------------ J22 cloud goods library

	@Test
	public void putSelectedGoodsOnSaleFromTheLibrary() {
		MoneyWays ways = openLibrary();
		AdapterView<?> lv = (AdapterView<?>) page(ways, 0).findViewById(R.id.content_view);
		// Twelve seeded goods make up the first page of the library.
		waitFor(() -> count(lv) == 12);
		assertEquals("全自动折叠雨伞", rowText(lv, 0, R.id.tv_goods_desc));
		assertEquals("上架", rowText(lv, 0, R.id.tv_add));
		clickInRow(lv, 0, R.id.LAdd);
		clickInRow(lv, 1, R.id.LAdd);
		// Two rows were picked, so the counter reads 2 before submitting.
		assertEquals("2", ((TextView) page(ways, 0).findViewById(R.id.tv_count)).getText().toString());
		assertTrue(page(ways, 0).findViewById(R.id.btn_submit).performClick());
		idle();
		clickInDialog(R.id.btn_ok);
		waitFor(() -> "上架成功".equals(toast()));
		// The ids are sent in the order they were picked: row 0 (100012) then row 1 (100011),
		// since the list shows the newest id first.
		assertEquals("100012,100011", server.last("add_shop_goods").get("gid"));
		// A goods item added from the library is stored with wclass_id "0".
		assertEquals("0", shopGoods("2001", "100012").get("wclass_id"));
		assertNotNull(shopGoods("2001", "100011"));
		// the list reloads and shows them on sale
		waitFor(() -> count(lv) == 12 && "已上架".equals(rowText(lv, 0, R.id.tv_add)));
	}

	@Test
	public void theLibraryTabsAreBuiltAgainWhenTheScreenIsRecreated() {
		MoneyWays ways = openLibrary();
		// A second MoneyWays is built from the same intent and recreated, so the pager must
		// restore its tab fragments by tag and load them again.
		ActivityController<MoneyWays> c = Robolectric.buildActivity(MoneyWays.class, ways.getIntent()).setup();
		settle();
		c.recreate(); // as on turning the device
		AdapterView<?> lv = (AdapterView<?>) page(c.get(), 0).findViewById(R.id.content_view);
		waitFor(() -> count(lv) == 12);
		assertEquals("全自动折叠雨伞", rowText(lv, 0, R.id.tv_goods_desc));
	}

	@Test
	public void takeGoodsOffSaleFromTheLibrary() {
		MoneyWays ways = openLibrary();
		AdapterView<?> lv = (AdapterView<?>) page(ways, 0).findViewById(R.id.content_view);
		waitFor(() -> count(lv) == 12);
		// 100004 (row 8, newest id first) is in the shop already
		assertEquals("补水保湿面霜50g", rowText(lv, 8, R.id.tv_goods_desc));
		assertEquals("已上架", rowText(lv, 8, R.id.tv_add));
		clickInRow(lv, 8, R.id.LAdd);
		// Tapping a row that is already on sale asks for a confirmation instead of adding it.
		clickInDialog(R.id.confirm_button);
		waitFor(() -> "下架成功!".equals(toast()));
		assertEquals("5003", server.last("del_shop_goods").get("sid"));
		assertNull(shopGoods("2001", "100004"));
		waitFor(() -> count(lv) == 12 && "上架".equals(rowText(lv, 8, R.id.tv_add)));
	}

	@Test
	public void sortingTheLibraryByPrice() {
		MoneyWays ways = openLibrary();
		View p = page(ways, 0);
		AdapterView<?> lv = (AdapterView<?>) p.findViewById(R.id.content_view);
		waitFor(() -> count(lv) == 12);
		// the first tap sorts by price from high to low, the second from low to high
		assertTrue(p.findViewById(R.id.LSortPrice).performClick());
		waitFor(() -> "5.5英寸智能手机 32G".equals(rowText(lv, 0, R.id.tv_goods_desc)));
		assertEquals("2", server.last("get_stock").get("sort"));
		assertEquals("2", server.last("get_stock").get("order"));
		assertTrue(p.findViewById(R.id.LSortPrice).performClick());
		waitFor(() -> "全自动折叠雨伞".equals(rowText(lv, 0, R.id.tv_goods_desc)));
		assertEquals("1", server.last("get_stock").get("order"));
		click(ways, R.id.backBtn);
		assertTrue(ways.isFinishing());
	}

	@Test
	public void theLibrarysStarRollsBackDownThreeSecondsAfterRisingUp() {
		MoneyWays ways = openLibrary();
		TextView head = (TextView) ways.findViewById(R.id.comtop).findViewById(R.id.headTV);
		// 400 ms after opening, the header has been raised to its selected state.
		idleFor(400);
		assertTrue(head.isSelected());
		// 3800 ms in all, more than three seconds after rising, the header is no longer selected.
		idleFor(3400);
		assertFalse(head.isSelected());
	}

	@Test
	public void putAWholeStoreOnSale() {
		MoneyWays ways = openLibrary();
		AdapterView<?> stores = (AdapterView<?>) page(ways, 1).findViewById(R.id.content_view);
		// The stores tab is page 1 and lists four seeded stores.
		waitFor(() -> count(stores) == 4);
		assertEquals("悦家生活馆", rowText(stores, 3, R.id.tv_storename));
		clickInRow(stores, 3, R.id.tv_onekey);
		// A whole-store add passes two dialogs: a confirmation, then the same OK dialog used for
		// single goods.
		clickInDialog(R.id.confirm_button);
		clickInDialog(R.id.btn_ok);
		waitFor(() -> "上架成功".equals(toast()));
		assertEquals("304", server.last("add_shop_goods").get("sid"));
		// All four goods of store 304 are now in shop 2001.
		for (String g : new String[]{"100009", "100010", "100011", "100012"}) assertNotNull(shopGoods("2001", g));
		// once more: all its goods are on sale already
		clickInRow(stores, 3, R.id.tv_onekey);
		clickInDialog(R.id.confirm_button);
		clickInDialog(R.id.btn_ok);
		waitFor(() -> "你已上架过该店铺所有商品".equals(toast()));
	}

	/** The goods screen of the library's second store, its three goods loaded. */
	private static GoodsActivity openSecondStore() {
		MoneyWays ways = openLibrary();
		AdapterView<?> stores = (AdapterView<?>) page(ways, 1).findViewById(R.id.content_view);
		waitFor(() -> count(stores) == 4);
		// Row 1 is the second store; its goods screen asks the server for stock with sid 302.
		clickRow(stores, 1);
		GoodsActivity goods = (GoodsActivity) follow(ways, GoodsActivity.class);
		waitFor(() -> count((AdapterView<?>) goods.findViewById(R.id.content_view)) == 3);
		return goods;
	}

	private static void search(GoodsActivity goods, String key) {
		((EditText) goods.findViewById(R.id.Ed_Key)).setText(key);
		assertTrue(goods.findViewById(R.id.IV_Search).performClick());
	}

	@Test
	public void goodsOfOneStore() {
		GoodsActivity goods = openSecondStore();
		AdapterView<?> lv = (AdapterView<?>) goods.findViewById(R.id.content_view);
		assertEquals("水漾美妆专营店", ((TextView) goods.findViewById(R.id.headTV)).getText().toString());
		// The store's goods are loaded with get_stock filtered by the store's sid.
		assertEquals("302", server.last("get_stock").get("sid"));
		// pick one goods and put it on sale
		clickInRow(lv, 0, R.id.LAdd);
		assertTrue(goods.findViewById(R.id.btn_submit).performClick());
		idle();
		clickInDialog(R.id.btn_ok);
		waitFor(() -> "上架成功".equals(toast()));
		// Row 0 of this store is goods 100006.
		assertNotNull(shopGoods("2001", "100006"));
		// a goods row's share opens the share panel
		clickInRow(lv, 0, R.id.LShare);
		assertTrue(ShadowDialog.getLatestDialog() instanceof cn.sharesdk.demo.ShareKit);
		ShadowDialog.getLatestDialog().dismiss();
		// a search that finds nothing shows the empty view, whose button goes back
		search(goods, "没有这种");
		// A search with no match hides nothing from the request path; only the empty view turns
		// visible and the adapter count drops to 0.
		waitFor(() -> goods.findViewById(R.id.Vnogoods).getVisibility() == View.VISIBLE);
		assertEquals(0, count(lv));
		click(goods, R.id.TV_tother);
		assertTrue(goods.isFinishing());
	}

	@Test
	public void aStoreSearchAfterOneThatFoundNothingShowsItsGoodsAgain() {
		GoodsActivity goods = openSecondStore();
		AdapterView<?> lv = (AdapterView<?>) goods.findViewById(R.id.content_view);
		search(goods, "没有这种");
		waitFor(() -> goods.findViewById(R.id.Vnogoods).getVisibility() == View.VISIBLE);
		// An empty key brings back all three goods, the list view again visible and the empty view
		// gone.
		search(goods, "");
		waitFor(() -> count(lv) == 3);
		assertEquals(View.VISIBLE, goods.findViewById(R.id.refresh_view).getVisibility());
		assertEquals(View.GONE, goods.findViewById(R.id.Vnogoods).getVisibility());
	}

	@Test
	public void goodsOfOneBrand() {
		MoneyWays ways = openLibrary();
		// the brand page reads the goods classes that the main screen stores once, when the page is made
		waitFor(() -> {
			try {
				return ((FHApp) ways.getApplication()).getdb().findFirst(com.brivivel.fenhong.microshop.Model.GoodsClass.class) != null;
			} catch (Exception e) {
				return false;
			}
		});
		// The brand tab is found by its label text anywhere in the window.
		View tab = find(ways.getWindow().getDecorView(), "按品牌");
		assertTrue(tab.performClick());
		// Half a second lets the pager scroll to page 2 and create it.
		idleFor(500);
		View p = page(ways, 2);
		AdapterView<?> classes = (AdapterView<?>) p.findViewById(R.id.list_view);
		AdapterView<?> brands = (AdapterView<?>) p.findViewById(R.id.grid_view);
		// The all-classes entry at row 0 starts with six brands.
		waitFor(() -> count(brands) == 6);
		assertEquals("全部", rowText(classes, 0, R.id.tv_brand_name));
		// a top class (美妆) shows only its brands
		waitFor(() -> count(classes) == 5);
		assertEquals("美妆", rowText(classes, 2, R.id.tv_brand_name));
		// Picking the class at row 2 reloads brands with cid "2", leaving two.
		clickRow(classes, 2);
		waitFor(() -> count(brands) == 2);
		assertEquals("2", server.last("get_brands").get("cid"));
		assertEquals("朱颜", rowText(brands, 1, R.id.tv_brandname));
		// Opening brand row 1 loads stock with bid "4", which has one goods item.
		clickRow(brands, 1);
		GoodsActivity goods = (GoodsActivity) follow(ways, GoodsActivity.class);
		AdapterView<?> lv = (AdapterView<?>) goods.findViewById(R.id.content_view);
		waitFor(() -> count(lv) == 1);
		assertEquals("4", server.last("get_stock").get("bid"));
		assertEquals("丝绒哑光口红", rowText(lv, 0, R.id.tv_goods_desc));
	}

	// ------------------------------------------------------------------ J23 share goods pictures

	static String goodsEntity(String id, String url) {
		// Serialized with Gson as the screen's JSON extra; shareType 0 marks a goods share, and a
		// null siteUrl is the case the screen rejects.
		ShareEntity e = new ShareEntity();
		e.id = id;
		e.siteUrl = url;
		e.shareType = 0;
		return new Gson().toJson(e);
	}

	/** Shares a goods row of a list through the share panel's multi-picture WeChat cell. */
	static void shareRowToMoments(AdapterView<?> lv, int pos) {
		clickInRow(lv, pos, R.id.LShare);
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel instanceof cn.sharesdk.demo.ShareKit);
		AdapterView<?> cells = (AdapterView<?>) panel.findViewById(R.id.gridView);
		// Cell 3 of the share panel's grid is the multi-picture WeChat target.
		clickRow(cells, 3);
	}

	@Test
	public void shareGoodsPicturesToMoments() throws Exception {
		wechatInstalled();
		MoneyWays ways = openLibrary();
		AdapterView<?> lv = (AdapterView<?>) page(ways, 0).findViewById(R.id.content_view);
		waitFor(() -> count(lv) == 12);
		assertEquals("春季新款碎花连衣裙", rowText(lv, 11, R.id.tv_goods_desc));
		shareRowToMoments(lv, 11);
		// hasStarted only peeks, so follow can still take the same activity afterwards.
		waitFor(() -> hasStarted(ways, ShareMulImgsActivity.class));
		ShareMulImgsActivity a = (ShareMulImgsActivity) follow(ways, ShareMulImgsActivity.class);
		// the share is reported to the shop, and counts in the promotion statistics
		waitFor(() -> server.last("share") != null);
		// Opening the share reports it to the server with the goods id.
		assertEquals("100001", server.last("share").get("id"));
		EditText ed = (EditText) a.findViewById(R.id.edcontent);
		// The text is built as the goods title, a newline, then a shortened link.
		waitFor(() -> ed.getText().toString().startsWith("春季新款碎花连衣裙\nhttp://api.t.sina.com.cn/s/"));
		// the short link leads to the goods page in the shop
		String text = ed.getText().toString();
		// Everything after the first newline is the short link; after getResponseCode, getURL
		// reports the address reached once HttpURLConnection has followed redirects.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(text.substring(text.indexOf('\n') + 1)).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getURL().toString(), c.getURL().toString().contains("goods_id=100001&deductid=10001"));
		// Three pictures must be cached before sending, or the intent would carry fewer.
		waitForPictures(a, 3);
		click(a, R.id.comment);
		Intent wx = wechat(a);
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", wx.getComponent().getClassName());
		ArrayList<Uri> pics = wx.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(3, pics.size());
		// The whole edited text, link included, goes out in the Kdescription extra.
		assertEquals(text, wx.getStringExtra("Kdescription"));
	}

	@Test
	public void sharingGoodsPicturesNeedsDataTextAndWechat() {
		login("13800000001", "123456");
		// A goods entity without a URL shows an error toast and finishes at once.
		ShareMulImgsActivity bad = start(ShareMulImgsActivity.class, goodsEntity("100001", null));
		assertEquals("数据错误,无法分享!", toast());
		assertTrue(bad.isFinishing());

		ShareMulImgsActivity a = start(ShareMulImgsActivity.class, goodsEntity("100002", "http://www.shop.example/g/100002"));
		EditText ed = (EditText) a.findViewById(R.id.edcontent);
		waitFor(() -> ed.getText().toString().startsWith("纯棉圆领短袖T恤\nhttp"));
		waitForPictures(a, 2);
		ed.setText("");
		// An empty text is refused before the WeChat check runs.
		click(a, R.id.comment);
		assertEquals("内容不能为空!", toast());
		ed.setText("好看");
		click(a, R.id.comment);
		// WeChat was never registered in this test, so the send stops at the install check and no
		// intent reaches WeChat.
		assertEquals("请先安装微信!", toast());
		assertNull(wechat(a));
	}

	// ------------------------------------------------------------------ J24 hot news

	@Test
	public void hotNewsAndSharingOneItemsPictures() {
		wechatInstalled();
		login("13800000001", "123456");
		// Hot news needs no extra, so null is passed.
		HotNewsActivity news = start(HotNewsActivity.class, null);
		AdapterView<?> lv = (AdapterView<?>) news.findViewById(R.id.content_view);
		waitFor(() -> count(lv) == 3);
		assertEquals("一分钟学会开微店", rowText(lv, 0, R.id.tv_title));
		clickInRow(lv, 0, R.id.LShare);
		ShareMulImgsActivity_FH share = (ShareMulImgsActivity_FH) follow(news, ShareMulImgsActivity_FH.class);
		EditText ed = (EditText) share.findViewById(R.id.edcontent);
		waitFor(() -> ed.getText().length() > 0);
		// The text is the item's summary, a newline, then the item's view link.
		assertEquals("手把手教你开一家自己的微店。\nhttp://www.shop.example/dproot/task/wxlist/view.php?id=1", ed.getText().toString());
		// Opening the item's share reports it with share_item and id "1".
		assertEquals("1", server.last("share_item").get("id"));
		waitForPictures(share, 2);
		// leave out the second picture
		AdapterView<?> grid = (AdapterView<?>) share.findViewById(R.id.gridView);
		// Tapping a picture cell leaves that picture out, so one picture of two is sent.
		assertTrue(rowView(grid, 1).performClick());
		click(share, R.id.comment);
		Intent wx = wechat(share);
		assertNotNull(wx);
		// The news title goes in as the intent subject.
		assertEquals("一分钟学会开微店", wx.getStringExtra(Intent.EXTRA_SUBJECT));
		ArrayList<Uri> pics = wx.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, pics.size());
	}

	@Test
	public void aHotNewsItemThatIsGoneClosesTheShareScreen() {
		login("13800000001", "123456");
		ShareEntity e = new ShareEntity();
		e.id = "99";
		// shareType 2 is the hot-news kind; id 99 is not among the seeded items, so the screen
		// finishes with an error toast.
		e.shareType = 2;
		ShareMulImgsActivity_FH share = start(ShareMulImgsActivity_FH.class, new Gson().toJson(e));
		waitFor(share::isFinishing);
		assertEquals("数据错误,无法分享!", toast());
	}
}
