/*
 * Robolectric scenarios for settings, the about and feedback pages, version update, the in-app web
 * pages with their JavaScript bridge, and the welfare page. Each test logs in or starts a screen
 * directly, drives it, then checks preferences, the local database reached through FHApp.getdb(),
 * ShopServer's request log and store, and ShareSDK's record of shares. Shared state that a test
 * changes is put back: ShareSDK is reset before each test, the server version and the test
 * location are reset inside the tests, and /sdcard is removed only if the test created it.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brilelia.libs.PreferenceUtils;
import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.Model.UserLocation;
import com.brivivel.fenhong.microshop.View.AboutActivity;
import com.brivivel.fenhong.microshop.View.ComWeb;
import com.brivivel.fenhong.microshop.View.CropperDemoActivity;
import com.brivivel.fenhong.microshop.View.FeedBackActivity;
import com.brivivel.fenhong.microshop.View.LoginActivity;
import com.brivivel.fenhong.microshop.View.NormalWeb;
import com.brivivel.fenhong.microshop.View.RegisterActivity;
import com.brivivel.fenhong.microshop.View.SettingActivity;
import com.brivivel.fenhong.microshop.View.ShareFuliActivity;
import com.brivivel.fenhong.microshop.View.UpdateActivity;
import com.brivivel.fenhong.microshop.View.LoadingActivity;
import com.brivivel.fenhong.microshop.View.guide.GuideActivity;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.gson.Gson;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ShopServer;

/** J44 settings, J45 about and feedback, J46 update, J47 in-app web pages, J48 welfare page. */
public class SettingsAndWebJobsTest extends AppTest {
	/**
	 * Fixed bytes written as the cropped picture. Only their length is compared with what was
	 * uploaded.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/** An animation left running by an earlier test would keep the launcher's fade-in from ever ending. */
	@Before
	public void freshTestState() {
		// Clears the shares recorded by earlier tests, so getLastShared sees only this test's
		// shares.
		ShareSDK.resetTestState();
	}

	@Test
	public void settingsFromTheMenuToggleOptionsClearTheCacheAndLogOff() throws Exception {
		MainActivity main = login("13800000001", "123456");
		// After settling, the main screen's pictures fill the cache, so the cache size can no
		// longer read (0K).
		settle(); // the main screen's pictures are in the cache
		click(main, R.id.left_set);
		Activity set = follow(main, SettingActivity.class);
		assertNotEquals("(0K)", text(set, R.id.tv_cache));
		// Defaults: picture mode off, message notification on.
		assertFalse(set.findViewById(R.id.TGBtn).isSelected());
		assertTrue(set.findViewById(R.id.TGBtnMsg).isSelected());
		click(set, R.id.LSpeed);
		click(set, R.id.TGBtnMsg);
		// The two taps flip both preferences, which are stored under picmode and msg_notification.
		assertTrue(PreferenceUtils.getPrefBoolean(set, "picmode", false));
		assertFalse(PreferenceUtils.getPrefBoolean(set, "msg_notification", true));
		// the login screen started the guide on the first run: forget the screens opened so far
		while (shadowOf(set).getNextStartedActivity() != null) ;
		// The started queue was drained just before, so hasStarted sees only what the help row
		// opens.
		click(set, R.id.LHelp);
		assertTrue(hasStarted(set, GuideActivity.class));
		click(set, R.id.LCache);
		confirm();
		assertEquals("本地化清除完成", ShadowToast.getTextOfLatestToast());
		// Clearing the cache needs the confirm dialog, and the size label then drops to (0K).
		assertEquals("(0K)", text(set, R.id.tv_cache));
		click(set, R.id.LLogoff);
		assertTrue(hasStarted(set, LoginActivity.class));
		// Logging off removes the stored user and closes both the settings and the main screens.
		assertNull(((FHApp) set.getApplication()).getdb().findFirst(User.class));
		assertTrue(set.isFinishing() && main.isFinishing());
	}

	@Test
	public void theAboutPageDialsSupportAndItsFeedbackArrivesWhole() throws Exception {
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.LPersonal);
		click(main, R.id.LAbout);
		Activity about = follow(main, AboutActivity.class);
		// The version line starts with the app name.
		assertTrue(text(about, R.id.versiontext).startsWith("微店"));
		click(about, R.id.LCallPhone);
		// Dialling support asks first, and the dial intent appears only after confirming.
		confirm();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getData().toString());
		click(about, R.id.LFeedBack);
		Activity fb = follow(about, FeedBackActivity.class);
		// The text holds &, # and %, characters a form body alters unless they are encoded.
		// Comparing the stored row with it proves it arrived whole.
		String said = "发货很快 & 包装好 #点赞 100%";
		type(fb, R.id.ed_feedback, said);
		click(fb, R.id.btn_commit);
		// The SweetAlertDialog appears only once the submit has returned, so the stored row can
		// then be read.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.pedant.SweetAlert.SweetAlertDialog);
		Map<String, Object> row = last(server.store().table("feedbacks"));
		assertEquals(said, row.get("feedback"));
		assertEquals("10002", row.get("member_id"));
		confirm();
		// Confirming the success dialog closes the feedback screen.
		assertTrue(fb.isFinishing());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		login("13800000002", "123456");
		Activity fb = start(FeedBackActivity.class, null);
		// The background requests are let in first, so the count taken next holds only them.
		settle(); // the main screen's syncs and picture loads reach the stand-in first
		int sent = server.requests().size();
		click(fb, R.id.btn_commit);
		assertEquals("亲,你要说什么？？？", ShadowToast.getTextOfLatestToast());
		// Half a second is given for any late request before the count is compared.
		idleFor(500);
		assertEquals(sent, server.requests().size());
	}

	@Test
	public void aNewerVersionIsDownloadedButAnApkNotSignedLikeTheAppIsNotInstalled() throws Exception {
		File sdcard = new File("/sdcard");
		// Records whether /sdcard existed, so the finally block deletes it only when this test
		// created it.
		boolean hadSdcard = sdcard.exists();
		// The server now reports version 99, newer than the app.
		ShopServer.setVersion(99, "9.9", "新功能");
		try {
			login("13800000003", "123456"); // logging in clears the cached version: the next start fetches it
			LoadingActivity loading = start(LoadingActivity.class, null);
			// 3500 ms of idle time lets the loading screen move on to the main screen.
			idleFor(3500);
			MainActivity main = (MainActivity) follow(loading, MainActivity.class);
			// The update row is tapped only after the fetched version is stored.
			waitFor(() -> storedVersion(main) != null);
			click(main, R.id.LUpdate);
			Activity up = follow(main, UpdateActivity.class);
			// With a newer version, the download panel shows and the up-to-date mark is hidden.
			assertEquals(View.VISIBLE, up.findViewById(R.id.LDownload).getVisibility());
			assertEquals(View.GONE, up.findViewById(R.id.IV_Lasted).getVisibility());
			click(up, R.id.iv_download);
			ArcProgress arc = (ArcProgress) up.findViewById(R.id.arc_progress);
			waitFor(() -> "下载完成".equals(arc.getBottomText()));
			File apk = new File("/sdcard/microshop/download/microshop.apk");
			// The downloaded file holds 4096 bytes, and the server logged an apk request.
			assertEquals(4096, apk.length());
			assertNotNull(server.last("apk"));
			while (shadowOf(up).getNextStartedActivity() != null) ; // forget the screens opened so far
			// The second tap must end with 下载失败, the file deleted, no screen started and the
			// update screen still open.
			click(up, R.id.iv_download);
			assertEquals("下载失败", arc.getBottomText());
			assertFalse(apk.exists());
			assertNull(shadowOf(up).getNextStartedActivity());
			assertFalse(up.isFinishing());
		} finally {
			// Resets the version so later tests see no newer release.
			ShopServer.resetVersion();
			if (!hadSdcard) deleteTree(sdcard);
		}
	}

	@Test
	public void withoutANewerVersionTheSystemNoticeSaysUpToDate() {
		MainActivity main = login("13800000004", "123456");
		click(main, R.id.LMsg);
		click(main, R.id.LSystem);
		Activity up = follow(main, UpdateActivity.class);
		// The version is not newer, so only the up-to-date mark shows.
		assertEquals(View.VISIBLE, up.findViewById(R.id.IV_Lasted).getVisibility());
		assertEquals(View.GONE, up.findViewById(R.id.LDownload).getVisibility());
	}

	@Test
	public void theUserAgreementPageScansAndLocatesForThePage() throws Exception {
		MainActivity main = login("13800000005", "123456");
		// The wap token at login, compared below to prove that opening the page fetched a new one.
		Object wapAtLogin = server.store().member("10005").get("token_wap");
		click(main, R.id.LPersonal);
		click(main, R.id.LAbout);
		Activity about = follow(main, AboutActivity.class);
		click(about, R.id.LUserPolicy);
		Activity web = follow(about, ComWeb.class);
		WebView wv = (WebView) web.findViewById(R.id.webview_common);
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("act=index_news_wap&id=139&f=android"));
		assertEquals("用户协议", text(web, R.id.headTV));
		waitFor(() -> { // a fresh wap token, kept by the app
			Object now = server.store().member("10005").get("token_wap");
			// The new token must differ from the login token and equal the one kept in the app's
			// stored user.
			return !now.equals(wapAtLogin) && now.equals(storedUser(web).token_wap);
		});

		// The object registered under FHAPPInterface is what page scripts call. The test calls its
		// methods directly.
		ComWeb.JSAction page = (ComWeb.JSAction) shadowOf(wv).getJavascriptInterface("FHAPPInterface");
		page.doWap("setwebtitle", "{}", "服务条款");
		assertEquals("服务条款", text(web, R.id.headTV));
		// Preset result that the capture screen built below returns.
		CaptureActivity.nextResult = "{\"code\":\"6901234567892\"}";
		page.doLocal("doscan", "{}", "{}");
		ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
		Activity cam = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// Feeds the capture result back under the scan's own request code. The page then gets a
		// javascript: ScanResult callback carrying the code.
		shadowOf(web).callOnActivityResult(scan.requestCode, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:fh.callBack('ScanResult',{\"code\":\"6901234567892\"}"));

		// The counter is installed before the first locate, so it counts only the callbacks from
		// here on.
		int[] located = countLocateResults(wv);
		LocationClient.setTestLocation(new BDLocation(23.13, 113.32, "广州市天河区天河路1号"));
		page.doLocal("dolocate", "{}", "{}");
		// The first locate records one POI for the member.
		waitFor(() -> server.pois().size() == 1);
		assertEquals(1, located[0]);
		assertEquals("10005", server.pois().get(0).get("member_id"));
		// Locations are stored under the id member id, @, address. Waiting for that row means the
		// app has saved this place.
		waitFor(() -> findLocation(web, "10005@广州市天河区天河路1号") != null);
		page.doLocal("dolocate", "{}", "{}"); // the same place again: no second POI
		idleFor(500);
		// Locating the same place again still answers the page, so the count reaches 2, but no
		// second POI is created.
		assertEquals(2, located[0]);
		assertEquals(1, server.pois().size());
		LocationClient.setTestLocation(new BDLocation(23.14, 113.33, "广州市天河区体育西路2号"));
		page.doLocal("dolocate", "{}", "{}"); // a new place: one POI for it
		waitFor(() -> findLocation(web, "10005@广州市天河区体育西路2号") != null);
		settle();
		assertEquals(3, located[0]);
		// The new place adds a second POI with its own address.
		assertEquals(2, server.pois().size());
		assertEquals("广州市天河区体育西路2号", server.pois().get(1).get("address"));
		// Clears the test location so later tests start without one.
		LocationClient.setTestLocation(null);
	}

	/** Counts the page's LocateResult callbacks from now on. */
	private static int[] countLocateResults(WebView wv) {
		// A one-element array lets the anonymous client raise the count that the caller reads.
		int[] located = {0};
		// Setting this client replaces the app's own client for this WebView from here on.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView v, String url, Bitmap icon) {
				// Only URLs that contain the quoted callback name count. An ordinary page load
				// adds nothing.
				if (url.contains("'LocateResult'")) located[0]++;
			}
		});
		// Runs the load callbacks once on the new client.
		shadowOf(wv).performSuccessfulPageLoadClientCallbacks();
		return located;
	}

	@Test
	public void anotherSiteOpenedInTheWebPageCannotScan() throws Exception {
		login("13800000001", "123456");
		ComWeb web = start(ComWeb.class, new Gson().toJson(shopPage()));
		WebView wv = (WebView) web.findViewById(R.id.webview_common);
		// Calling the app's own client with an outside URL has the page leave the shop's site.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "http://www.other.example/", null); // the user follows a link off the shop
		ComWeb.JSAction page = (ComWeb.JSAction) shadowOf(wv).getJavascriptInterface("FHAPPInterface");
		page.doLocal("doscan", "{}", "{}");
		// Once the page is off the shop's site, doscan starts no capture screen.
		assertFalse(hasStarted(web, CaptureActivity.class));
	}

	@Test
	public void aPageSetsTheTitleFromTheBridgeThread() throws Exception {
		login("13800000001", "123456");
		ComWeb web = start(ComWeb.class, new Gson().toJson(shopPage()));
		ComWeb.JSAction page = (ComWeb.JSAction) shadowOf((WebView) web.findViewById(R.id.webview_common)).getJavascriptInterface("FHAPPInterface");
		idleFor(100); // the page is laid out
		// The bridge method runs on a thread other than the main looper.
		Thread bridge = new Thread(() -> page.doWap("setwebtitle", "{}", "服务条款")); // pages call the bridge on its own thread
		bridge.start();
		bridge.join();
		// Runs whatever the bridge posted to the main thread before the title is read.
		idle();
		assertEquals("服务条款", text(web, R.id.headTV));
		// The menu button is enabled once the title is set.
		assertTrue(web.findViewById(R.id.Livmenu).isEnabled()); // the title is set, and the menu opens
	}

	@Test
	public void aPageAskingTwiceForItsPlaceIsAnsweredOnce() throws Exception {
		login("13800000001", "123456");
		ComWeb web = start(ComWeb.class, new Gson().toJson(shopPage()));
		WebView wv = (WebView) web.findViewById(R.id.webview_common);
		ComWeb.JSAction page = (ComWeb.JSAction) shadowOf(wv).getJavascriptInterface("FHAPPInterface");
		int[] located = countLocateResults(wv);
		LocationClient.setTestLocation(new BDLocation(23.13, 113.32, "广州市天河区天河路1号"));
		page.doLocal("dolocate", "{}", "{}");
		// Two requests before any settle: only one LocateResult callback may follow.
		page.doLocal("dolocate", "{}", "{}");
		LocationClient.setTestLocation(null);
		settle();
		assertEquals(1, located[0]);
	}

	@Test
	public void aBannerPageIsSharedReportedAndItsLinkCopied() throws Exception {
		login("13800000001", "123456");
		ComWebEntity banner = new ComWebEntity(); // as the home tab's banner passes it
		banner.title = "活动详情";
		banner.url = "http://www.shop.example/shop/index.php?act=activity&id=1";
		banner.shareType = "sale";
		banner.flag = 2;
		banner.id = "1";
		banner.thumb = "http://www.shop.example/upload/banner1.jpg";
		banner.content = "夏季特卖";
		Activity web = start(ComWeb.class, new Gson().toJson(banner));
		click(web, R.id.tv_share);
		// Position 0 of the share panel is QZone, as the getLastShared check below shows.
		sharePanelPick(0);
		waitFor(() -> server.last("share") != null && "完成分享".equals(ShadowToast.getTextOfLatestToast()));
		ShopServer.Request r = server.last("share");
		assertEquals("10001", r.get("mid"));
		// For this banner, the share request carries sharetype 6 and the banner's id.
		assertEquals("6", r.get("sharetype"));
		assertEquals("1", r.get("id"));
		assertNotNull(ShareSDK.getLastShared(QZone.NAME));
		click(web, R.id.tv_copylinks);
		assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
		ClipboardManager cm = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
		// The copied link carries member 10001 as deductid and the page address percent-encoded as
		// rurl.
		assertTrue(copied.startsWith("http://www.shop.example/shop/index.php?act=deduct&op=pop&deductid=10001&rurl=http%3A%2F%2F"));
	}

	@Test
	public void theRegistrationAgreementOpensInAPlainWebPageThatShowsTheErrorPageWhenItFails() throws Exception {
		// No member is logged in, so the loading screen leads to the login screen.
		LoadingActivity loading = start(LoadingActivity.class, null);
		idleFor(3500);
		Activity login = follow(loading, LoginActivity.class);
		click(login, R.id.tvregister);
		Activity reg = follow(login, RegisterActivity.class);
		click(reg, R.id.tv_agreement);
		Activity page = follow(reg, NormalWeb.class);
		WebView wv = (WebView) page.findViewById(R.id.webview_common);
		assertNotNull(shadowOf(wv).getLastLoadedUrl());
		assertFalse(text(page, R.id.headTV).isEmpty());
		// Reports a DNS failure (-2) for the loaded URL through the page's own client.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(wv).getLastLoadedUrl());
		// On error the page loads error.html from the app's assets, and the next line shows that
		// asset exists.
		assertEquals("file:///android_asset/error.html", shadowOf(wv).getLastLoadedUrl());
		assertNotNull(page.getAssets().open("error.html"));
		click(page, R.id.backBtn);
		assertTrue(page.isFinishing());
	}

	@Test
	public void theWelfarePageIsSharedAndItsTitleOpensTheCropUpload() throws Exception {
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.LFuli);
		Activity fuli = follow(main, ShareFuliActivity.class);
		click(fuli, R.id.iv_share);
		// Position 1 of the share panel is WeChat, as the getLastShared check shows.
		sharePanelPick(1);
		waitFor(() -> "完成分享".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShareSDK.getLastShared(Wechat.NAME).getUrl() != null);
		click(fuli, R.id.headTV);
		Activity crop = follow(fuli, CropperDemoActivity.class);
		click(crop, R.id.btn2);
		ShadowActivity.IntentForResult pick = shadowOf(crop).getNextStartedActivityForResult();
		// The crop output file is named by the picker intent's EXTRA_OUTPUT.
		Uri out = pick.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), PNG); // the gallery's crop lands in the output file
		// The result Intent is empty because the picture is read from the output file, not from
		// the result.
		shadowOf(crop).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent());
		waitFor(() -> server.last("upload_file") != null);
		ShopServer.Request shown = server.last("upload_file");
		// The upload path sits under the member/328386 folder, and the uploaded length matches the
		// bytes written.
		assertTrue(shown.path.startsWith("/member/328386/"));
		assertEquals(PNG.length, server.uploaded("http://" + shown.host + shown.path).length);
	}

	// ------------------------------------------------------------------ helpers

	/** A page of the shop, as the home tab's banner opens it. */
	private static ComWebEntity shopPage() {
		ComWebEntity e = new ComWebEntity();
		e.title = "活动详情";
		e.url = "http://www.shop.example/shop/index.php?act=activity&id=1";
		return e;
	}

	/** Taps a target in the share panel that the last dialog shows. */
	private static void sharePanelPick(int position) {
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView);
		// Builds the cell view for the position and passes the position again as the row id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		idle();
	}

	private static void confirm() {
		// Clicks the app's own confirm_button in the most recent dialog, then idles so the click's
		// effects run.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick());
		idle();
	}

	private static Map<String, Object> last(List<Map<String, Object>> rows) {
		// Returns null for an empty table, otherwise the last row added.
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	private static AppVersion storedVersion(Activity a) {
		try {
			// getdb() lookups throw checked exceptions, which are rethrown unchecked so a lambda
			// can call this.
			return ((FHApp) a.getApplication()).getdb().findFirst(AppVersion.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static User storedUser(Activity a) {
		try {
			return ((FHApp) a.getApplication()).getdb().findFirst(User.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static UserLocation findLocation(Activity a, String id) {
		try {
			// A failed lookup returns null, so waitFor keeps polling instead of failing.
			return ((FHApp) a.getApplication()).getdb().findById(UserLocation.class, id);
		} catch (Exception e) {
			return null;
		}
	}

	private static void deleteTree(File f) {
		File[] kids = f.listFiles();
		// listFiles returns null for a plain file, so recursion stops there. Each directory is
		// emptied before it is deleted.
		if (kids != null) for (File k : kids) deleteTree(k);
		f.delete();
	}
}
