/*
 * Drives whole account journeys through the real screens under Robolectric. It uses the AppTest
 * helpers to start activities, type, click and wait, and a local shop server whose recorded
 * requests and data store the tests inspect. Third-party sign-in identities are injected with
 * ShareSDK.setTestIdentity and reset after every test.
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
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brivivel.fenhong.microshop.Model.AppVersion;
import com.brivivel.fenhong.microshop.Model.User;
import com.brivivel.fenhong.microshop.View.LoadingActivity;
import com.brivivel.fenhong.microshop.View.LoginActivity;
import com.brivivel.fenhong.microshop.View.MyincomeActivity;
import com.brivivel.fenhong.microshop.View.NormalWeb;
import com.brivivel.fenhong.microshop.View.PasswordActivity;
import com.brivivel.fenhong.microshop.View.RegisterActivity;
import com.brivivel.fenhong.microshop.View.SecurityActivity;
import com.brivivel.fenhong.microshop.View.SettingActivity;
import com.brivivel.fenhong.microshop.View.ShopByCidActivity;
import com.brivivel.fenhong.microshop.View.ThirdBindActivity;
import com.brivivel.fenhong.microshop.View.ThirdRegisterActivity;
import com.brivivel.fenhong.microshop.View.UpdateTipActivity;
import com.brivivel.fenhong.microshop.View.guide.GuideActivity;


import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.api.ShopServer;

/** Jobs J1-J8: start, guide, log in, register, reset, third-party login, login guard, log off. */
public class AccountJobsTest extends AppTest {


	@After
	public void cleanUp() {
		// Clears the identities set with setTestIdentity so they do not carry into later tests.
		ShareSDK.resetTestState();
	}

	private static LoginActivity loginScreen() {
		LoadingActivity loading = start(LoadingActivity.class, null);
		// Advances the clock 3.5 s so that the loading screen's delayed move to the login screen
		// has run before follow() reads it.
		idleFor(3500);
		return (LoginActivity) follow(loading, LoginActivity.class);
	}

	private static User storedUser(Activity a) throws Exception {
		return ((FHApp) a.getApplication()).getdb().findFirst(User.class);
	}

	private static AppVersion version(Activity a) {
		// Returns null on any database error, so it can be polled inside a waitFor lambda.
		try {
			return ((FHApp) a.getApplication()).getdb().findFirst(AppVersion.class);
		} catch (Exception e) {
			return null;
		}
	}

	private static void waitToast(String text) {
		// Polls rather than asserts, because these toasts follow a server reply instead of the
		// click itself; J3 asserts its local empty-field checks at once.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Asks for an SMS code on the screen and types the code the stand-in sent. */
	private static void enterCode(Activity a, String phone) {
		type(a, R.id.ednum, phone);
		click(a, R.id.btn_auth);
		waitToast("验证码已发出,请注意接收");
		// Typed only after the confirmation toast, since lastCode reads the code the server
		// recorded for that phone.
		type(a, R.id.edcode, server.lastCode(phone));
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Waits for the start request, then uses follow() to return the activity instance that was
		// launched.
		waitFor(() -> hasStarted(from, cls));
		return cls.cast(follow(from, cls));
	}

	// J1
	@Test
	public void startShowsVersionAndOffersTheNewerOneOnTheMainScreen() throws Exception {
		// Server version 99 is newer than the app's, which shows 1.0, so the main screen must
		// offer an update.
		ShopServer.setVersion(99, "9.9", "新功能");
		// Logging in clears the stored version with the user's data; the next start fetches it again.
		login("13800000001", "123456");
		LoadingActivity again = start(LoadingActivity.class, null);
		assertEquals("1.0", text(again, R.id.tversion));
		idleFor(3500);
		// The version row appears only once the server reply is saved, so the test polls for it
		// before checking the request.
		waitFor(() -> version(again) != null);
		assertEquals("分红微店", server.last("get_version").get("app"));
		MainActivity main = next(again, MainActivity.class);
		UpdateTipActivity tip = next(main, UpdateTipActivity.class);
		assertEquals("最新版本9.9", text(tip, R.id.tv_lastver));
		assertEquals("新功能", text(tip, R.id.tv_content));
		click(tip, R.id.btn_submit);
		Intent browse = shadowOf(tip).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// Clicking update opens the download page in a browser and finishes the main screen behind
		// it.
		assertTrue(browse.getDataString().contains("app_verson"));
		assertTrue(main.isFinishing());
	}

	// J2
	@Test
	public void guideRunsOnFirstLoginAndCoachMarksShowOnce() throws Exception {
		GuideActivity guide = (GuideActivity) follow(loginScreen(), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps straight to the last of the five pages, where the iv3 button ends the guide after
		// a short delay that idleFor(1000) covers.
		pager.setCurrentItem(4, false);
		idle();
		click(guide, R.id.iv3);
		idleFor(1000);
		assertTrue(guide.isFinishing());

		MainActivity main = login("13800000002", "123456");
		View guideMain = main.findViewById(R.id.guidemain);
		assertEquals(View.VISIBLE, guideMain.getVisibility());
		guideMain.performClick();
		// The first tap on the main coach mark moves it to its goods step instead of closing it.
		assertEquals(View.VISIBLE, guideMain.findViewById(R.id.iv_guide_goods).getVisibility());
		click(main, R.id.LFind);
		assertEquals(View.GONE, guideMain.getVisibility());
		View guideFind = main.findViewById(R.id.guidefind);
		assertEquals(View.VISIBLE, guideFind.getVisibility());
		guideFind.performClick();
		assertEquals(View.GONE, guideFind.getVisibility());
		// A second main screen proves the seen flag was stored: the mark stays hidden.
		MainActivity second = start(MainActivity.class, null);
		assertEquals(View.GONE, second.findViewById(R.id.guidemain).getVisibility());

		ShopByCidActivity shops = start(ShopByCidActivity.class, "{\"sc_id\":\"1\",\"sc_name\":\"时尚服饰\"}");
		View copy = shops.findViewById(R.id.guidecopy);
		// The copy coach mark appears only after the shop list loads, hence the wait.
		waitFor(() -> copy.getVisibility() == View.VISIBLE);
		copy.performClick();
		assertEquals(View.GONE, copy.getVisibility());
	}

	// J3
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = loginScreen();
		// The account check comes first: with both fields empty, only the account message shows.
		click(login, R.id.btn_login);
		assertEquals("请输入账号或手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edaccount, "13800000001");
		click(login, R.id.btn_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edpwd, "wrong");
		click(login, R.id.btn_login);
		waitToast("用户名或密码错误!");
		// A failed login stores no user and never opens the main screen.
		assertNull(storedUser(login));
		assertFalse(hasStarted(login, MainActivity.class));
	}

	// J4
	@Test
	public void registerWithSmsCodeLogsTheNewMemberIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.tvregister);
		RegisterActivity reg = next(login, RegisterActivity.class);
		click(reg, R.id.tv_agreement);
		Intent agreement = shadowOf(reg).getNextStartedActivity();
		assertEquals(NormalWeb.class.getName(), agreement.getComponent().getClassName());
		// The agreement opens in NormalWeb, with its title inside the VAL extra.
		assertTrue(agreement.getStringExtra("VAL").contains("用户协议"));

		enterCode(reg, "13900000001");
		type(reg, R.id.edpwd, "abc123");
		click(reg, R.id.btn_submit);
		// Registration hands over to LoginActivity, which logs in with the new password by itself,
		// as member_login's password shows.
		LoginActivity auto = next(reg, LoginActivity.class);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		next(auto, MainActivity.class);
		assertEquals("13900000001", storedUser(auto).member_mobile);
		assertEquals("abc123", server.last("member_login").get("password"));
	}

	@Test
	public void registerSendsTheUserName() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, null);
		enterCode(reg, "13900000007");
		type(reg, R.id.edpwd, "abc123");
		click(reg, R.id.btn_submit);
		next(reg, LoginActivity.class);
		// The phone number doubles as the user name sent with member_register.
		assertEquals("13900000007", server.last("member_register").get("uname"));
	}

	@Test
	public void registerRejectsBadPhoneTakenPhoneAndWrongCode() throws Exception {
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.ednum, "12345");
		click(reg, R.id.btn_auth);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// A malformed number is refused locally, so no code request reaches the server.
		assertNull(server.last("get_phone_code"));

		type(reg, R.id.ednum, "13800000003");
		click(reg, R.id.btn_auth);
		waitToast("该手机号已经被注册了哦!");
		// The code button is enabled again after a taken number, so the user can retry.
		assertTrue(reg.findViewById(R.id.btn_auth).isEnabled());

		enterCode(reg, "13900000009");
		// Overwrites the received code with a wrong one before submitting.
		type(reg, R.id.edcode, "000000");
		type(reg, R.id.edpwd, "abc123");
		click(reg, R.id.btn_submit);
		waitToast("验证码错误");
		// No member row exists for the number, so a wrong code creates nothing.
		assertTrue(server.store().table("members").stream().noneMatch(m -> "13900000009".equals(m.get("member_mobile"))));
	}

	// J5
	@Test
	public void resetPasswordLogsInWithTheNewOne() throws Exception {
		LoginActivity login = loginScreen();
		// The login screen reuses the tv_agreement id for its forgot-password link.
		assertEquals("忘记密码", text(login, R.id.tv_agreement));
		click(login, R.id.tv_agreement);
		PasswordActivity pwd = next(login, PasswordActivity.class);
		enterCode(pwd, "13800000005");
		// reset=1 marks the code request as a password reset; the empty-password check then runs
		// before any reset request.
		assertEquals("1", server.last("get_phone_code").get("reset"));
		click(pwd, R.id.btn_submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.edpwd, "newpass");
		click(pwd, R.id.btn_submit);
		next(pwd, MainActivity.class);
		assertEquals("10005", storedUser(pwd).member_id);
		assertNotNull(storedUser(pwd).token);
		// A successful reset logs straight in, and the server store holds the new password.
		assertEquals("newpass", server.store().member("10005").get("password"));
	}

	@Test
	public void resetWithWrongCodeFails() throws Exception {
		PasswordActivity pwd = start(PasswordActivity.class, null);
		enterCode(pwd, "13800000004");
		type(pwd, R.id.edcode, "000000");
		type(pwd, R.id.edpwd, "other");
		click(pwd, R.id.btn_submit);
		waitToast("登录失败");
		// The wrong code leaves the stored password at its original value.
		assertEquals("123456", server.store().member("10004").get("password"));
	}

	// J6
	@Test
	public void qqSignInRegistersANewMemberThroughBothSteps() throws Exception {
		HashMap<String, Object> qq = new HashMap<String, Object>();
		qq.put("nickname", "企鹅用户");
		qq.put("figureurl_qq_2", "http://q.example/face/77.png");
		qq.put("gender", "男");
		qq.put("province", "广东");
		qq.put("city", "深圳");
		ShareSDK.setTestIdentity(QQ.NAME, qq);
		LoginActivity login = loginScreen();
		click(login, R.id.iv_qq);
		// A QQ identity the server does not know leads to the phone-verification screen rather
		// than straight in.
		ThirdRegisterActivity verify = next(login, ThirdRegisterActivity.class);
		assertEquals("qq", server.last("third_login").get("type"));
		assertEquals("企鹅用户", text(verify, R.id.tv_nick));
		enterCode(verify, "13900000002");
		click(verify, R.id.btn_submit);
		// After the code step, a second screen asks for the password of the new account.
		ThirdBindActivity setPwd = next(verify, ThirdBindActivity.class);
		click(setPwd, R.id.btn_submit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(setPwd, R.id.edpwd, "qqpass");
		click(setPwd, R.id.btn_submit);
		next(setPwd, MainActivity.class);
		User u = storedUser(setPwd);
		assertEquals("13900000002", u.member_mobile);
		assertEquals("企鹅用户", u.member_name);
		// The new member takes the QQ nickname, and the bind row links the QQ identity to that
		// member.
		assertEquals(u.member_id, server.store().table("third_binds").get(0).get("member_id"));
	}

	@Test
	public void weChatSignInBindsAnExistingPhoneThenLogsInDirectly() throws Exception {
		HashMap<String, Object> wx = new HashMap<String, Object>();
		// Every WeChat field is filled with its own name plus -1, for example openid-1.
		for (String k : new String[]{"unionid", "openid", "headimgurl", "nickname", "sex", "country", "province", "city"}) wx.put(k, k + "-1");
		ShareSDK.setTestIdentity(Wechat.NAME, wx);
		LoginActivity login = loginScreen();
		click(login, R.id.iv_wx);
		ThirdRegisterActivity verify = next(login, ThirdRegisterActivity.class);
		enterCode(verify, "13800000002");
		click(verify, R.id.btn_submit);
		// 13800000002 already belongs to member 10002, so verifying it binds WeChat to that member
		// and skips the password step.
		next(verify, MainActivity.class);
		assertEquals("10002", storedUser(verify).member_id);

		LoginActivity again = start(LoginActivity.class, null);
		click(again, R.id.iv_wx);
		// With the bind stored, a second WeChat tap goes straight to the main screen.
		next(again, MainActivity.class);
		assertEquals("10002", storedUser(again).member_id);
	}

	@Test
	public void thirdPartyScreensRefuseMissingAuthorisationAndGoBack() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.iv_weibo);
		// Weibo has no test identity here, and the app reports authorisation as cancelled without
		// calling third_login.
		waitToast("取消授权");
		assertNull(server.last("third_login"));
		ThirdRegisterActivity bad = start(ThirdRegisterActivity.class, null);
		// Started without its VAL extra, the verification screen refuses and closes.
		assertEquals("授权异常,请重新授权!", ShadowToast.getTextOfLatestToast());
		assertTrue(bad.isFinishing());
		ThirdBindActivity setPwd = start(ThirdBindActivity.class, "{\"type\":\"qq\",\"info\":\"{}\",\"code\":\"1\",\"num\":\"13900000003\"}");
		click(setPwd, R.id.backBtn);
		assertTrue(setPwd.isFinishing());
	}

	// J7
	@Test
	public void expiredTokenClearsItAndTheNextScreenAsksToLogInAgain() throws Exception {
		MainActivity main = login("13800000004", "123456");
		server.store().expireToken("10004");
		MyincomeActivity income = start(MyincomeActivity.class, null);
		waitToast("密钥已失效,请重新登录");
		// This screen's first request finds the expired token: the screen toasts, closes and
		// clears the stored token.
		assertTrue(income.isFinishing());
		// Only the token is cleared; the user row stays, as the field read here shows.
		assertNull(storedUser(main).token);

		SecurityActivity sec = start(SecurityActivity.class, null);
		// The next screen that needs a login shows a prompt; dismissing it closes the screen and
		// opens LoginActivity.
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.dismiss();
		idle();
		assertTrue(sec.isFinishing());
		next(sec, LoginActivity.class);
	}

	// J8
	@Test
	public void logOffFromSettingsClearsTheUserAndReturnsToLogin() throws Exception {
		MainActivity main = login("13800000002", "123456");
		click(main, R.id.left_set);
		SettingActivity set = next(main, SettingActivity.class);
		click(set, R.id.LLogoff);
		assertTrue(main.isFinishing());
		assertTrue(set.isFinishing());
		// Log-off finishes both open screens, deletes the user row and prefills the login account
		// with the old phone number.
		assertNull(storedUser(set));
		LoginActivity login = next(set, LoginActivity.class);
		assertEquals("13800000002", text(login, R.id.edaccount));
	}

	@Test
	public void logOffFromTheMeTab() throws Exception {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.LPersonal);
		idle();
		// The Me tab's own log-off control, reached after switching tabs, behaves the same way.
		click(main, R.id.LLogoff);
		assertTrue(main.isFinishing());
		assertNull(storedUser(main));
		next(main, LoginActivity.class);
	}
}
