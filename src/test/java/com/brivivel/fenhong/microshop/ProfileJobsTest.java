/*
 * Robolectric scenarios for the security and personal centres: each one logs a member in, walks
 * the screens with the AppTest helpers, and checks two things, what the user sees (toasts, field
 * texts, finishing screens) and what the ShopServer store and request log recorded. Input that the
 * app rejects locally is shown to send no request. Input that the server rejects is shown by
 * waiting for the server's toast. Tests that change a member's phone or password write the stored
 * value back at the end, because the other tests log in with the same members from the same store.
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
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.ypyun.api.utils.UpYunUtils;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brilelia.toolkits.widgets.citypicker.ScrollerNumberPicker;
import com.brivivel.fenhong.microshop.View.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ShopServer;

/** J30–J36: security and personal centres, profile, phone, email, passwords, delivery addresses. */
public class ProfileJobsTest extends AppTest {
	/** Animations left running by an earlier test would keep the launcher's fade-in from ever ending;
	 *  the stand-in lives for the class, so each test reads only its own requests. */

	// ---------------------------------------------------------------- J30

	@Test
	public void securityCentreAndPersonalCentreOpenTheirScreens() {
		// Logs in as this member with the shared password and lands on the security centre.
		SecurityActivity sec = security("13800000001");
		// The rows and screens arrays are parallel: the row at index i must start the screen at
		// the same index, so a new row needs its screen added at the same position.
		int[] rows = {R.id.LEditLoginPWD, R.id.LEditPayPwd, R.id.LBindPhone, R.id.LBindEmail, R.id.LSet_delivery_addr,
				R.id.LBindingcard};
		Class<?>[] screens = {EditLoginPwdActivity.class, EditPayPwdActivity.class, BindPhoneActivity.class,
				BindEmailActivity.class, AddressActivity.class, MyBankCardsActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(sec, rows[i]);
			// getNextStartedActivity removes the intent it returns, so each pass reads only the
			// screen started by its own click.
			assertEquals(screens[i].getName(), shadowOf(sec).getNextStartedActivity().getComponent().getClassName());
		}
		// The personal centre opens from a tapped push notification (activity 6).
		com.tencent.android.tpush.XGPushManager.deliverNotificationClicked(sec.getApplication(), "个人中心", "资料",
				"{\"activity\":6}", false);
		// Lets the posted start from the notification run before the started intents are read.
		idle();
		// The intent is read from the application's shadow because the notification was delivered
		// to the application, not to the security screen.
		Intent next = shadowOf(sec.getApplication()).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
		// Builds the personal centre from the very intent that was started, so any extras from the
		// notification reach it.
		PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, next).setup().get();
		assertEquals("个人中心", ((TextView) personal.findViewById(R.id.headTV)).getText().toString());
		click(personal, R.id.LMemberinfo);
		follow(personal, MemberinfoActivity.class);
		click(personal, R.id.LSecurity);
		follow(personal, SecurityActivity.class);
		click(personal, R.id.backBtn);
		assertTrue(personal.isFinishing());
	}

	// ---------------------------------------------------------------- J31

	@Test
	public void editProfileUploadsAvatarAndSavesGenderAndBirthday() throws Exception {
		// Member 10002 already has a name, so the name field must come up disabled.
		MainActivity main = login("13800000002", "123456");
		Activity info = meRow(main, R.id.LMember, MemberinfoActivity.class);
		// Fields are read only after the server's reply, since the form is first filled from the
		// stored copy.
		memberInfoArrived();
		assertEquals("阿花", text(info, R.id.edmuname));
		assertFalse(info.findViewById(R.id.edmuname).isEnabled());
		// avatar: the gallery hands back a picked file, which is uploaded to the cloud
		click(info, R.id.LHeadIcon);
		// The avatar row must start the picker for a result; only then can receiveResult below
		// route the picked file back.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File img = new File(info.getCacheDir(), "face.png");
		// Seven bytes are written, and the upload check at the end expects exactly 7.
		Files.write(img.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// The upload starts as soon as the file comes back, before the form is saved.
		waitFor(() -> server.last("upload_file") != null);
		// gender through the action sheet, birthday through the date scroller
		click(info, R.id.edgender);
		// Lets the action sheet show, so clickText can find the option.
		idle();
		clickText(info, "女");
		assertEquals("女", text(info, R.id.edgender));
		click(info, R.id.edbirthday);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((ScrollerNumberPicker) dlg.findViewById(R.id.SNPyears)).setDefault(1990 - 1949);
		// performClick returns true only if a click listener ran. The year wheel was set to offset
		// 1990 - 1949, that is 41, and the next line expects the birthday 1990-12-31.
		assertTrue(dlg.findViewById(R.id.btn_submit).performClick());
		assertEquals("1990-12-31", text(info, R.id.edbirthday));
		click(info, R.id.comment);
		waitFor(() -> "更新成功!".equals(toast()));
		ShopServer.Request set = server.last("set_member_info");
		// The name is absent from the save request because its field is disabled for a member who
		// already has a name.
		assertNull(set.get("name"));
		Map<String, Object> m = server.store().member("10002");
		// Choosing 女 is stored as "2".
		assertEquals("2", m.get("member_sex"));
		assertEquals("1990-12-31", m.get("member_birthday"));
		String avatar = (String) m.get("member_avatar");
		// The avatar URL holds the member id as a folder, a numeric file name and the .png suffix
		// of the picked file.
		assertTrue(avatar, avatar.matches("http://microshop\\.b0\\.upaiyun\\.com/member/10002/\\d+\\.png"));
		assertEquals(7, server.uploaded(avatar).length);
	}

	@Test
	public void savingOneProfileFieldKeepsTheOthersTheServerHolds() {
		MainActivity main = login("13800000002", "123456");
		// The server copy changes after login and before the screen opens, so the form must show
		// the server's birthday and not the one stored at login.
		server.store().member("10002").put("member_birthday", "1992-9-9"); // changed on another device
		Activity info = meRow(main, R.id.LMember, MemberinfoActivity.class);
		memberInfoArrived();
		assertEquals("1992-9-9", text(info, R.id.edbirthday));
		type(info, R.id.edqq, "200020002");
		click(info, R.id.comment);
		waitFor(() -> "更新成功!".equals(toast()));
		// Only the QQ field was typed. Both assertions show that the save sends the server-held
		// birthday back unchanged.
		assertEquals("200020002", server.store().member("10002").get("member_qq"));
		assertEquals("1992-9-9", server.store().member("10002").get("member_birthday"));
	}

	@Test
	public void profileNameMustBeFreeAndNotAllDigits() {
		MainActivity main = login("13800000003", "123456");
		Activity info = meRow(main, R.id.LMember, MemberinfoActivity.class);
		memberInfoArrived();
		// Member 10003 has no name yet, so the field is editable.
		assertTrue(info.findViewById(R.id.edmuname).isEnabled());
		type(info, R.id.edmuname, "12345");
		click(info, R.id.comment);
		// The all-digit check happens locally: the next line shows no request was made.
		assertEquals("用户名不能为纯数字!", toast());
		assertNull(server.last("set_member_info"));
		type(info, R.id.edmuname, "阿花");
		click(info, R.id.comment);
		// This name is taken, so the rejection comes from the server and is awaited.
		waitFor(() -> "用户名已经被注册!".equals(toast()));
		type(info, R.id.edmuname, "小三");
		click(info, R.id.comment);
		waitFor(() -> "更新成功!".equals(toast()));
		assertEquals("小三", server.store().member("10003").get("member_name"));
		// Once a name is saved, the field locks just as it does for member 10002.
		assertFalse(info.findViewById(R.id.edmuname).isEnabled());
	}

	// ---------------------------------------------------------------- J32

	@Test
	public void rebindPhoneWithSmsCodeAndPassword() {
		SecurityActivity sec = security("13800000005");
		click(sec, R.id.LBindPhone);
		Activity bind = follow(sec, BindPhoneActivity.class);
		assertEquals("当前手机号:13800000005", text(bind, R.id.tv_curphone));
		// A number that is too short is refused before any code is requested.
		type(bind, R.id.edphone, "1380000");
		click(bind, R.id.tvauthcode);
		assertEquals("手机号格式不正确", toast());
		assertNull(server.last("get_phone_code"));
		type(bind, R.id.edphone, "13900000005");
		click(bind, R.id.tvauthcode);
		waitFor(() -> "验证码已发出,请注意接收".equals(toast()));
		// The code request carries the member id of the logged-in member, not the new number.
		assertEquals("10005", server.last("get_phone_code").get("mid"));
		// lastCode returns the code the server issued to the new number, so the test types what an
		// SMS would carry.
		type(bind, R.id.edcode, server.lastCode("13900000005"));
		type(bind, R.id.edpwd, "654321");
		click(bind, R.id.comment);
		// The code is valid but the password is wrong. The server refuses, and the form stays open
		// for a retry.
		waitFor(() -> "密码不正确".equals(toast()));
		type(bind, R.id.edpwd, "123456");
		click(bind, R.id.comment);
		waitFor(() -> "手机绑定成功,请重新登录!".equals(toast()));
		// On success the screen closes and asks for a new login.
		assertTrue(bind.isFinishing());
		Map<String, Object> m = server.store().member("10005");
		assertEquals("13900000005", m.get("member_mobile"));
		// The old number is restored so later logins with it still find this member.
		m.put("member_mobile", "13800000005");
	}

	// ---------------------------------------------------------------- J33

	@Test
	public void bindEmailChecksTheAddressAndSendsTheLink() {
		SecurityActivity sec = security("13800000002");
		click(sec, R.id.LBindEmail);
		Activity bind = follow(sec, BindEmailActivity.class);
		// Both the state request and the visible status line are awaited, because the status is
		// hidden until the reply is drawn.
		waitFor(() -> server.last("get_email_state") != null && bind.findViewById(R.id.tvstatus).getVisibility() == View.VISIBLE);
		assertEquals("邮箱尚未验证!", text(bind, R.id.tvstatus));
		// An address without an @ fails the local format check, and no bind request follows.
		type(bind, R.id.edemail, "ahua.mail.example");
		click(bind, R.id.btn_comment);
		assertEquals("请填写正确的邮件", toast());
		assertNull(server.last("email_bind"));
		type(bind, R.id.edemail, "xiaoming@mail.example");
		click(bind, R.id.btn_comment);
		// This address belongs to another member, so the server refuses it.
		waitFor(() -> "该邮箱已经被绑定！".equals(toast()));
		type(bind, R.id.edemail, "ahua@mail.example");
		click(bind, R.id.btn_comment);
		// Success is reported in the status line, not as a toast.
		waitFor(() -> "邮箱验证链接已经发送,请及时验证!".equals(text(bind, R.id.tvstatus)));
		assertEquals("ahua@mail.example", server.store().member("10002").get("member_email"));
	}

	// ---------------------------------------------------------------- J34

	@Test
	public void changeLoginPasswordWithSmsCode() {
		SecurityActivity sec = security("13800000004");
		click(sec, R.id.LEditLoginPWD);
		Activity edit = follow(sec, EditLoginPwdActivity.class);
		click(edit, R.id.tvauthcode);
		// The code must exist on the server and the toast must show before the code is typed.
		waitFor(() -> server.lastCode("13800000004") != null && "验证码已发出,请注意接收".equals(toast()));
		type(edit, R.id.edcode, server.lastCode("13800000004"));
		type(edit, R.id.edold, "123456");
		type(edit, R.id.ednew, "abcdef");
		type(edit, R.id.edconfirm, "abcdeg");
		click(edit, R.id.comment);
		// The mismatch between new password and confirmation is caught locally, with no change_pwd
		// request.
		assertEquals("两次输入的密码不一致", toast());
		assertNull(server.last("change_pwd"));
		type(edit, R.id.edconfirm, "abcdef");
		type(edit, R.id.edold, "999999");
		click(edit, R.id.comment);
		// The confirmation now matches, but the server rejects the wrong old password.
		waitFor(() -> "原密码输入不正确!".equals(toast()));
		type(edit, R.id.edold, "123456");
		click(edit, R.id.comment);
		waitFor(() -> "密码修改成功,请重新登录!".equals(toast()));
		assertTrue(edit.isFinishing());
		Map<String, Object> m = server.store().member("10004");
		// The server stores UpYunUtils.signature of the new password, not the plain text.
		assertEquals(UpYunUtils.signature("abcdef"), m.get("password"));
		// The stored password is written back so other tests can still log in as this member.
		m.put("password", "123456");
	}

	// ---------------------------------------------------------------- J35

	@Test
	public void setPaymentPasswordWithSmsCode() {
		SecurityActivity sec = security("13800000002");
		click(sec, R.id.LEditPayPwd);
		Activity edit = follow(sec, EditPayPwdActivity.class);
		type(edit, R.id.edpwd, "112233");
		type(edit, R.id.edconfirm, "112233");
		click(edit, R.id.comment);
		// Both passwords match, but the missing code stops the save locally.
		assertEquals("请输入验证码", toast());
		click(edit, R.id.tvauthcode);
		waitFor(() -> server.lastCode("13800000002") != null && "验证码已发出,请注意接收".equals(toast()));
		type(edit, R.id.edcode, server.lastCode("13800000002"));
		click(edit, R.id.comment);
		waitFor(() -> "支付密码修改成功!".equals(toast()));
		assertTrue(edit.isFinishing());
		// The payment password is stored in the same signed form as the login password.
		assertEquals(UpYunUtils.signature("112233"), server.store().member("10002").get("paypwd"));
	}

	// ---------------------------------------------------------------- J36

	@Test
	public void addDeliveryAddressWithAreaPicker() {
		SecurityActivity sec = security("13800000001");
		click(sec, R.id.LSet_delivery_addr);
		ActivityController<AddressActivity> list = open(sec, AddressActivity.class);
		ListView rows = (ListView) list.get().findViewById(R.id.content_view);
		// Member 10001 starts with exactly one address.
		waitFor(() -> rows.getAdapter().getCount() == 1);
		click(list.get(), R.id.comment);
		// open takes the editor intent that the list screen started last.
		Activity edit = open(list.get(), EditAddressActivity.class).get();
		type(edit, R.id.ed_receiver, "张三");
		type(edit, R.id.edphone, "1391111");
		type(edit, R.id.edlocdtl, "深南大道2号");
		click(edit, R.id.comment);
		// A seven-digit phone number is refused locally.
		assertEquals("手机号码不正确", toast());
		type(edit, R.id.edphone, "13911112222");
		// area: province, city, district, each list from get_area by parent id
		click(edit, R.id.Llocation);
		Activity a1 = follow(edit, AreaActivity1.class);
		// Each pickRow waits for its list to load, taps the named row and follows into the next
		// level. The last level starts nothing, so null is passed there.
		Activity a2 = pickRow(a1, "广东省", AreaActivity2.class);
		Activity a3 = pickRow(a2, "深圳市", AreaActivity3.class);
		pickRow(a3, "南山区", null);
		// get_area is called once per level, and the list pins the order and the parent id of each
		// call.
		assertEquals("[0, 19, 291]", server.requests().stream().filter(r -> "get_area".equals(r.op)).map(r -> r.get("pid"))
				.collect(java.util.stream.Collectors.toList()).toString());
		// Results are handed back innermost first. Each screen finishes only after it receives the
		// level below, and giveBack asserts that its source is finishing.
		giveBack(a3, a2);
		giveBack(a2, a1);
		giveBack(a1, edit);
		assertEquals("广东省 深圳市 南山区", text(edit, R.id.tvlocation));
		// Picking the area alone saves nothing; only the submit does.
		assertNull(server.last("set_address"));
		click(edit, R.id.comment);
		waitFor(() -> "信息提交成功!".equals(toast()));
		assertTrue(edit.isFinishing());
		List<Map<String, Object>> mine = addresses("10001");
		assertEquals(2, mine.size());
		// The new address is appended after the existing one.
		Map<String, Object> added = mine.get(1);
		assertEquals("张三", added.get("true_name"));
		assertEquals("13911112222", added.get("mob_phone"));
		assertEquals("3021", added.get("area_id"));
		// Pausing and resuming the list screen makes it reload, and it then shows both rows.
		list.pause().resume();
		assertEquals(2, rows.getAdapter().getCount());
	}

	@Test
	public void editAndDeleteDeliveryAddress() {
		// Map.of yields an immutable map. Copying it into a LinkedHashMap gives the store a seeded
		// row that can be changed.
		server.store().table("addresses").add(new java.util.LinkedHashMap<String, Object>(Map.of("address_id", "699",
				"member_id", "10004", "true_name", "李四", "mob_phone", "13922223333", "area_info", "北京市 北京市 朝阳区",
				"address", "建国路8号", "area_id", "38", "city_id", "36", "is_default", "0")));
		SecurityActivity sec = security("13800000004");
		click(sec, R.id.LSet_delivery_addr);
		AddressActivity list = open(sec, AddressActivity.class).get();
		SwipeMenuListView rows = (SwipeMenuListView) list.findViewById(R.id.content_view);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// Tapping the first row opens it in the editor, filled from the seeded row.
		rows.performItemClick(null, 0, 0);
		Activity edit = follow(list, EditAddressActivity.class);
		assertEquals("建国路8号", text(edit, R.id.edlocdtl));
		type(edit, R.id.edlocdtl, "建国路9号");
		click(edit, R.id.comment);
		waitFor(() -> "信息提交成功!".equals(toast()));
		// The edit is sent under the same address_id, and the following lines show the row was
		// updated in place with its area_id kept.
		assertEquals("699", server.last("set_address").get("address_id"));
		assertEquals("建国路9号", addresses("10004").get(0).get("address"));
		assertEquals("38", addresses("10004").get(0).get("area_id"));
		// Swiping row 0 and tapping its first menu item asks for deletion. confirm() then accepts
		// the dialog.
		swipeAndTapMenu(rows, 0);
		confirm();
		waitFor(() -> "删除成功".equals(toast()));
		// The list and the store both end empty, and the delete request names the seeded id.
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, addresses("10004").size());
		assertEquals("699", server.last("del_address").get("address_id"));
	}

	// ---------------------------------------------------------------- helpers

	private static SecurityActivity security(String phone) {
		MainActivity main = login(phone, "123456");
		return (SecurityActivity) meRow(main, R.id.LSecurity, SecurityActivity.class);
	}

	/**
	 * Waits until the profile screen has shown the server's copy of the member (it shows the stored
	 * one first and redraws the form when the reply comes): its loading dialog has closed.
	 */
	private static void memberInfoArrived() {
		// The dialog is captured before waiting. If none had been shown, the condition below could
		// never become true.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> server.last("get_member_info") != null && loading != null && !loading.isShowing());
	}

	/** Opens the Me tab and taps one of its rows. */
	private static Activity meRow(MainActivity main, int row, Class<? extends Activity> cls) {
		click(main, R.id.LPersonal);
		// Lets the Me tab draw before its row is tapped.
		idle();
		click(main, row);
		return follow(main, cls);
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Returns the controller, not the activity, so a caller can drive the lifecycle, as the
		// pause and resume of the address list does.
		return Robolectric.buildActivity(cls, next).setup();
	}

	/** Waits for the list to show the row, taps it and opens the screen it starts (if any). */
	private static Activity pickRow(Activity a, String name, Class<? extends Activity> next) {
		ListView lv = (ListView) a.findViewById(R.id.content_view);
		// Waits for the asynchronous area list to contain the name before tapping it.
		waitFor(() -> indexOf(lv, name) >= 0);
		lv.performItemClick(null, indexOf(lv, name), 0);
		// Returns null when no next screen is expected.
		return next == null ? null : follow(a, next);
	}

	private static int indexOf(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Every item is cast to AreaInfo, so this works only on the area lists. It returns the
			// first match, or -1 when the name is absent.
			if (name.equals(((com.brivivel.fenhong.microshop.Model.AreaInfo) lv.getAdapter().getItem(i)).area_name)) return i;
		}
		return -1;
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void giveBack(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The finished screen's own intent identifies the pending request, so receiveResult can
		// deliver its result code and data as the started-for-result answer.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private List<Map<String, Object>> addresses(String mid) {
		List<Map<String, Object>> out = new java.util.ArrayList<Map<String, Object>>();
		// Keeps the store's own row maps, in table order, for the given member only.
		for (Map<String, Object> r : server.store().table("addresses")) if (mid.equals(r.get("member_id"))) out.add(r);
		return out;
	}

	static void confirm() {
		SweetAlertDialog d = null;
		// Of the dialogs shown so far, the last SweetAlertDialog still showing wins. Dialogs that
		// were closed are skipped.
		for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof SweetAlertDialog && x.isShowing()) d = (SweetAlertDialog) x;
		assertNotNull("no confirm dialog", d);
		// Clicks the library's confirm button and asserts that a listener handled it.
		assertTrue(d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick());
	}
}
