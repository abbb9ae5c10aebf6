/*
 * Drives the supplier sign-up screens under Robolectric against the test server, then checks both
 * what the screens show and the joinins row the server stored for the member. Screens opened for a
 * result are built by hand from the intent their caller recorded: openForResult keeps each child's
 * caller and request code in callers, and back later hands the finished child's result to that
 * caller, so every openForResult is paired with a back. pick records the screen it tapped in last,
 * so back(null) can reach a child the test never kept in a variable. edit and saved wait for the
 * shown toast count to rise, so each save is confirmed before the next step starts.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivivel.fenhong.microshop.Model.MerchantinEdit;
import com.brivivel.fenhong.microshop.View.AreaActivity1;
import com.brivivel.fenhong.microshop.View.AreaActivity2;
import com.brivivel.fenhong.microshop.View.AreaActivity3;
import com.brivivel.fenhong.microshop.View.MerchantinEditActivity;
import com.brivivel.fenhong.microshop.View.MerchantinGuideActivity;
import com.brivivel.fenhong.microshop.View.MerchantinStep1Activity;
import com.brivivel.fenhong.microshop.View.MerchantinStep2Activity;
import com.brivivel.fenhong.microshop.View.MerchantinStep3Activity;
import com.brivivel.fenhong.microshop.View.MerchantinStep5Activity;
import com.brivivel.fenhong.microshop.View.MerchantinStoreClsActivity;
import com.brivivel.fenhong.microshop.View.MerchantingradeActivity;
import com.brivivel.fenhong.microshop.View.SelectMerchantGoodsClsActivity;
import com.brivivel.fenhong.microshop.View.SelectMerchantGoodsClsActivity1;
import com.brivivel.fenhong.microshop.View.SelectMerchantGoodsClsActivity2;
import com.brivivel.fenhong.microshop.wxapi.WXPayEntryActivity;
import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J43: supplier sign-up, from the home tab's entry through company info, store info and payment. */
public class MerchantJobsTest extends AppTest {
	/** Each screen opened for a result: its caller and request code. */
	private static final Map<Activity, Object[]> callers = new IdentityHashMap<Activity, Object[]>();
	/** The screen whose row was picked last. */
	private static Activity last;

	/** An animation left running by an earlier test would keep the launcher's fade-in from ever ending. */
	@Before
	public void freshTestState() {
		// Empties the caller map so pairs from an earlier test don't carry over; last needs no
		// reset because the next pick overwrites it.
		callers.clear();
	}

	@Test
	public void companyInfoIsFilledInAndSubmittedFromTheHomeTab() throws Exception {
		// openSignUp returns only once step 1's stored company info has arrived and its loading
		// dialog has closed, so the edits below land on a loaded screen.
		Activity step1 = openSignUp("13800000003", MerchantinStep1Activity.class);
		edit(step1, R.id.Lcompany, "广州一号贸易有限公司");
		click(step1, R.id.Larea);
		// The area is chosen over three nested levels, and each pick opens the next level for a
		// result from the screen that was tapped.
		Activity a1 = openForResult(step1, AreaActivity1.class);
		pick(a1, 2); // 广东省
		Activity a2 = openForResult(a1, AreaActivity2.class);
		pick(a2, 0); // 广州市
		Activity a3 = openForResult(a2, AreaActivity3.class);
		// The results are handed back innermost first, because back asserts that each child is
		// already finishing; saved then waits for the update toast that follows the district
		// choice.
		saved(() -> { pick(a3, 0); back(a3); back(a2); back(a1); }); // 天河区
		edit(step1, R.id.LAddrdtl, "天河路 1 号");
		edit(step1, R.id.Lcontact, "张三");
		edit(step1, R.id.Lphone, "13900000000");
		// edit returns the field editor even after it has finished, so its input field can still
		// be read.
		Activity email = edit(step1, R.id.Leml, "zs@mail.example");
		int kind = ((EditText) email.findViewById(R.id.ed_content)).getInputType(); // a text keyboard
		// Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags on the email
		// field don't break the check.
		assertEquals(InputType.TYPE_CLASS_TEXT, kind & InputType.TYPE_MASK_CLASS);
		edit(step1, R.id.Lcard, "440106199001010011");
		// Each upload ends in its own save, and saved waits for that toast before the second
		// upload starts.
		saved(() -> uploadFromGallery(step1, R.id.iv_upload1));
		saved(() -> uploadFromGallery(step1, R.id.iv_upload2));
		step1.findViewById(R.id.ck).performClick(); // agree to the terms
		click(step1, R.id.btn_next);
		// confirm taps the confirm button of the dialog that the next button brought up.
		confirm();
		waitFor(() -> hasStarted(step1, MerchantinStep2Activity.class));
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		// The member's joinins row has moved to step 2 and holds the address as the three area
		// names joined by spaces.
		Map<String, Object> j = joinin("10003");
		assertEquals("2", j.get("step"));
		assertEquals("广东省 广州市 天河区", j.get("company_address"));
		assertEquals("19", j.get("province_id"));
		assertEquals("天河路 1 号", j.get("company_address_detail"));
		// The stored identity image name has to resolve to a file the server received.
		assertNotNull(server.uploaded((String) j.get("identity_code_electronic")));
		// The licence view keeps its uploaded name in its tag, and that name has to match the
		// stored one.
		assertEquals(step1.findViewById(R.id.iv_license).getTag(), j.get("business_licence_number_electronic"));
	}

	@Test
	public void storeInfoIsFilledInAndSubmittedForReview() throws Exception {
		// Step 2 in the row makes the sign-up path forward the applicant to the store info screen.
		server.store().setJoininStep("10004", "2");
		Activity step2 = openSignUp("13800000004", MerchantinStep2Activity.class);
		edit(step2, R.id.Laccount, "zhaosi_seller");
		edit(step2, R.id.Lshopname, "赵四数码店");
		click(step2, R.id.Lshoplv);
		// back(null) hands back the grade screen, which pick stored in last.
		saved(() -> { pick(openForResult(step2, MerchantingradeActivity.class), 1); back(null); });
		click(step2, R.id.Lshopcls);
		saved(() -> { pick(openForResult(step2, MerchantinStoreClsActivity.class), 2); back(null); });
		pickGoodsClass(step2, 2, 0, 0); // 数码 / 手机 / 智能手机
		// After one three-level choice, the category list holds exactly one row.
		assertEquals(1, ((ListView) step2.findViewById(R.id.listView)).getAdapter().getCount());
		click(step2, R.id.btn_submit);
		confirm();
		waitFor(() -> hasStarted(step2, MerchantinStep3Activity.class));
		// After the submit, step 2 opens step 3, which shows the pending-review state.
		Activity step3 = follow(step2, MerchantinStep3Activity.class);
		waitFor(() -> text(step3, R.id.tv_shopname).equals("赵四数码店"));
		assertEquals("入驻申请已提交,请等待审核", text(step3, R.id.tv_tips));
		assertEquals("8000.00元", text(step3, R.id.tv_topay)); // 3000 a year + 5000 deposit
		assertEquals(View.GONE, step3.findViewById(R.id.btn_submit).getVisibility());
		Map<String, Object> j = joinin("10004");
		assertEquals("3", j.get("step"));
		assertEquals("2", j.get("sg_id"));
		// The first stored category carries the third-level id of the choice made above.
		assertEquals("30101", ((List<Map<String, Object>>) j.get("store_classes")).get(0).get("id3"));
	}

	@Test
	public void storeLevelAndCategoryNeedTheStoreInfoLoaded() throws Exception {
		server.store().setJoininStep("10004", "2");
		// The path of openSignUp is written out here because openSignUp waits for the store info
		// to arrive, which never happens once the server stops.
		MainActivity main = login("13800000004", "123456");
		click(main, R.id.LSp);
		Activity guide = follow(main, MerchantinGuideActivity.class);
		click(guide, R.id.btn_submit);
		Activity step3 = follow(guide, MerchantinStep3Activity.class);
		waitFor(() -> hasStarted(step3, MerchantinStep2Activity.class));
		server.stop(); // the network is gone before step 2 loads the store info
		Activity step2 = follow(step3, MerchantinStep2Activity.class);
		// The failure toast shows that step 2's load has finished unsuccessfully before its rows
		// are tapped.
		waitFor(() -> "信息获取失败,请检查你的网络!".equals(ShadowToast.getTextOfLatestToast()));
		click(step2, R.id.Lshoplv);
		// Without the loaded store info, the level row starts nothing, and neither does the
		// category row below.
		assertFalse(hasStarted(step2, MerchantingradeActivity.class));
		click(step2, R.id.Lshopcls);
		assertFalse(hasStarted(step2, MerchantinStoreClsActivity.class));
	}

	@Test
	public void anApprovedApplicantStaysUnpaidThenSendsAnOfflineVoucher() throws Exception {
		// Member 10002 is at the approved stage, so openSignUp stops at step 3.
		Activity step3 = openSignUp("13800000002", MerchantinStep3Activity.class);
		waitFor(() -> text(step3, R.id.tv_topay).equals("2000.00元"));
		assertEquals("审核通过,请缴纳入驻费用", text(step3, R.id.tv_tips));
		click(step3, R.id.btn_submit);
		Activity pay = openForResult(step3, WXPayEntryActivity.class);
		assertEquals("2000.00元", text(pay, R.id.tv_topay));
		click(pay, R.id.btn_wxpay);
		assertEquals("微信支付未完成,未付款", ShadowToast.getTextOfLatestToast()); // WeChat pay answers unpaid
		// A payment left unpaid keeps the pay screen open.
		assertFalse(pay.isFinishing());
		click(pay, R.id.backBtn);
		// The pay screen finished through its back button, and handing its result to step 3 leaves
		// the row at step 4 and the button offering payment again.
		back(pay); // nothing changes
		assertEquals("4", joinin("10002").get("step"));
		assertEquals("去付款", text(step3, R.id.btn_submit));

		click(step3, R.id.btn_submit);
		pay = openForResult(step3, WXPayEntryActivity.class);
		// The offline choice opens the voucher screen from the pay screen, so it is handed back to
		// the pay screen and not to step 3.
		click(pay, R.id.btn_offline);
		Activity step5 = openForResult(pay, MerchantinStep5Activity.class);
		click(step5, R.id.comment);
		assertEquals("请上传付款凭证!", ShadowToast.getTextOfLatestToast());
		// sent counts only the pay_offline requests for this member; submitting without a voucher
		// must send none.
		assertEquals(0, sent("pay_offline", "10002"));
		uploadFromGallery(step5, R.id.Lupload);
		// The licence view gets its tag only once the upload has completed, so the submit waits
		// for it.
		waitFor(() -> step5.findViewById(R.id.iv_license).getTag() != null);
		type(step5, R.id.edscope, "已转账 8000 元");
		click(step5, R.id.comment);
		// The voucher screen finishes itself after its submit; back then hands results back in
		// order, voucher screen first and then pay screen.
		waitFor(step5::isFinishing);
		back(step5);
		back(pay);
		waitFor(() -> text(step3, R.id.tv_tips).equals("付款凭证已提交,请等待确认"));
		assertEquals(View.GONE, step3.findViewById(R.id.btn_submit).getVisibility());
		Map<String, Object> j = joinin("10002");
		// The row is at step 5 and holds the typed explanation and an uploaded voucher file.
		assertEquals("5", j.get("step"));
		assertEquals("已转账 8000 元", j.get("pay_certificate_explain"));
		assertNotNull(server.uploaded((String) j.get("pay_certificate")));
	}

	@Test
	public void theFieldEditorRefusesAnEmptyValueABadPhoneAndABadEmail() {
		login("13800000005", "123456");
		MerchantinEdit me = new MerchantinEdit();
		me.title = "编辑联系人电话";
		me.hint = "请输入联系人电话";
		// type 4 selects the phone check and edtkind 3 is passed unchanged; the editor is started
		// directly with the Gson form of the object as its extra.
		me.type = 4;
		me.edtkind = 3;
		me.edtvalue = "";
		Activity ed = start(MerchantinEditActivity.class, new Gson().toJson(me));
		click(ed, R.id.comment);
		assertEquals("请输入联系人电话", ShadowToast.getTextOfLatestToast());
		// Seven digits are refused as a malformed contact number.
		type(ed, R.id.ed_content, "1380000");
		click(ed, R.id.comment);
		assertEquals("联系方式格式不正确!", ShadowToast.getTextOfLatestToast());
		assertFalse(ed.isFinishing());
		// The same object is reused with only the type and the prefilled value changed, so the
		// second editor needs no typing.
		me.type = 5;
		me.edtvalue = "zs@mail";
		Activity em = start(MerchantinEditActivity.class, new Gson().toJson(me));
		click(em, R.id.comment);
		assertEquals("邮箱格式不正确!", ShadowToast.getTextOfLatestToast());
		assertFalse(em.isFinishing());
	}

	@Test
	public void companyInfoIsNotSubmittedWithoutTheAgreementOrAName() {
		login("13800000005", "123456");
		Activity step1 = start(MerchantinStep1Activity.class, null);
		// LHold becoming enabled is the sign the screen has finished loading.
		waitFor(() -> step1.findViewById(R.id.LHold).isEnabled());
		click(step1, R.id.btn_next);
		// The agreement check runs before the field checks, so the empty name is reported only
		// after ticking.
		assertEquals("请阅读并同意入驻协议!", ShadowToast.getTextOfLatestToast());
		step1.findViewById(R.id.ck).performClick(); // agree to the terms
		click(step1, R.id.btn_next);
		assertEquals("公司名称不能为空!", ShadowToast.getTextOfLatestToast());
		// Neither refusal may send a company_info_submit request for this member.
		assertEquals(0, sent("company_info_submit", "10005"));
	}

	@Test
	public void aTakenStoreNameAndARepeatedCategoryAreRefused() throws Exception {
		server.store().setJoininStep("10001", "2");
		Activity step2 = openSignUp("13800000001", MerchantinStep2Activity.class);
		// The four-argument edit expects the server's refusal toast in place of the update toast.
		edit(step2, R.id.Lshopname, "阿花美妆旗舰店", "店铺名称已存在!");
		assertEquals("", text(step2, R.id.tv_shopname));
		// The category chosen here is picked again below through the same rows.
		pickGoodsClass(step2, 0, 0, 1); // 服装 / 女装 / T恤
		click(step2, R.id.Lscope);
		Activity c1 = openForResult(step2, SelectMerchantGoodsClsActivity.class);
		pick(c1, 0);
		Activity c2 = openForResult(c1, SelectMerchantGoodsClsActivity1.class);
		pick(c2, 0);
		pick(openForResult(c2, SelectMerchantGoodsClsActivity2.class), 1);
		// No saved wraps these backs, because the repeat ends in a refusal toast rather than a
		// save.
		back(null);
		back(c2);
		back(c1);
		assertEquals("不可选取重复的类目!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) step2.findViewById(R.id.listView)).getAdapter().getCount());
		// The server still holds the single category from the first choice.
		assertEquals(1, ((List<?>) joinin("10001").get("store_classes")).size());
	}

	@Test
	public void eachLevelOfTheCategoryPickerFinishesItsPullDownRefresh() throws Exception {
		server.store().setJoininStep("10004", "2");
		Activity step2 = openSignUp("13800000004", MerchantinStep2Activity.class);
		click(step2, R.id.Lscope);
		Activity c1 = openForResult(step2, SelectMerchantGoodsClsActivity.class);
		// refresh is called on all three levels, each after its list has filled and before a row
		// is picked.
		refresh(c1);
		pick(c1, 2);
		Activity c2 = openForResult(c1, SelectMerchantGoodsClsActivity1.class);
		refresh(c2);
		pick(c2, 0);
		// The innermost level is only refreshed, so it is never handed back.
		refresh(openForResult(c2, SelectMerchantGoodsClsActivity2.class));
	}

	@Test
	public void aRejectedApplicationGoesBackToCompanyInfo() throws Exception {
		// Step 6 makes step 3 show the rejected state.
		server.store().setJoininStep("10001", "6");
		Activity step3 = openSignUp("13800000001", MerchantinStep3Activity.class);
		waitFor(() -> text(step3, R.id.btn_submit).equals("重新提交信息"));
		assertEquals("审核未通过,请修改后重新提交", text(step3, R.id.tv_tips));
		click(step3, R.id.btn_submit);
		waitFor(() -> hasStarted(step3, MerchantinStep1Activity.class));
		// The last common_store_joinin request carried step 6, while the stored row has moved back
		// to 1.
		assertEquals("6", server.last("common_store_joinin").get("step"));
		assertEquals("1", joinin("10001").get("step"));
	}

	@Test
	public void anUnconfirmedPaymentReopensThePayment() throws Exception {
		// Step 7 makes step 3 offer to pay again; its button opens the pay screen and the row is
		// reset to step 4.
		server.store().setJoininStep("10001", "7");
		Activity step3 = openSignUp("13800000001", MerchantinStep3Activity.class);
		waitFor(() -> text(step3, R.id.btn_submit).equals("重新付款"));
		click(step3, R.id.btn_submit);
		waitFor(() -> hasStarted(step3, WXPayEntryActivity.class));
		assertEquals("4", joinin("10001").get("step"));
	}

	// ------------------------------------------------------------------ helpers

	/** From the app's start: home tab → supplier sign-up guide → its button → the screen the applicant's step leads to. */
	private static Activity openSignUp(String phone, Class<? extends Activity> expected) {
		// All sign-ups start from the home tab's entry; the guide always opens step 3, which then
		// forwards to the screen the stored step leads to.
		MainActivity main = login(phone, "123456");
		click(main, R.id.LSp);
		Activity guide = follow(main, MerchantinGuideActivity.class);
		click(guide, R.id.btn_submit);
		Activity step3 = follow(guide, MerchantinStep3Activity.class);
		// Step 3 itself is returned at once, without waiting for a forward.
		if (expected == MerchantinStep3Activity.class) return step3;
		waitFor(() -> hasStarted(step3, expected));
		Activity a = follow(step3, expected);
		// The dialog is read right after the screen opens, while it still shows, so its closing
		// can be awaited.
		Dialog loading = ShadowDialog.getLatestDialog(); // shown by the screen while it asks for the stored info
		// Step 1 waits for a company_info request and every other screen for store_info.
		waitFor(() -> server.last(expected == MerchantinStep1Activity.class ? "company_info" : "store_info") != null
				&& !loading.isShowing()); // the stored info has arrived
		return a;
	}

	/** Opens the screen that `from` started last for a result. */
	private static <T extends Activity> T openForResult(Activity from, Class<T> cls) {
		// getNextStartedActivityForResult consumes the recorded start, so each call takes the next
		// one in order.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", r);
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		// setup runs the activity through create, start and resume with the caller's own intent,
		// extras included.
		T child = Robolectric.buildActivity(cls, r.intent).setup().get();
		// The caller and request code are kept until back delivers the result.
		callers.put(child, new Object[] { from, r.requestCode });
		return child;
	}

	/** Hands the result of a finished screen opened by openForResult (null: the last one) to its caller. */
	private static void back(Activity child) {
		// null stands for the screen that pick tapped last.
		if (child == null) child = last;
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// The pair is removed, so each child is handed back to its caller once.
		Object[] c = callers.remove(child);
		shadowOf((Activity) c[0]).callOnActivityResult((Integer) c[1], shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		// idle runs the work the caller queued while handling the result.
		idle();
	}

	/** Taps a row of the screen's list once it is filled. */
	private static void pick(Activity a, int row) {
		ListView lv = (ListView) a.findViewById(R.id.content_view);
		// The wait needs the adapter to exist and to hold the requested row, because the list is
		// filled asynchronously.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > row);
		// last is set before the tap, so back(null) refers to this screen even if the tap finishes
		// it.
		last = a;
		// getView with a null convertView builds a fresh row view for the click.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		idle();
	}

	/** Drags the screen's filled list down, as a user refreshes it, and waits until the refresh has ended. */
	private static void refresh(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.content_view);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		PullToRefreshLayout p = (PullToRefreshLayout) a.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 100, and eight moves 10 ms apart add 40 px each, reaching y 420
		// where the finger lifts at t + 100.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 8; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + i * 40, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 420, 0));
		// The layout's first child is the pull header whose text shows the refresh state.
		TextView head = (TextView) p.getChildAt(0);
		assertEquals("正在刷新...", head.getText().toString());
		// Either text counts as the end, since the header may already be hidden again when the
		// wait polls.
		waitFor(() -> head.getText().toString().matches("刷新成功|下拉刷新")); // the result shows, then the head hides
	}

	/** Step 2's business category: three levels of the category picker. */
	private static void pickGoodsClass(Activity step2, int l1, int l2, int l3) {
		click(step2, R.id.Lscope);
		Activity c1 = openForResult(step2, SelectMerchantGoodsClsActivity.class);
		pick(c1, l1);
		Activity c2 = openForResult(c1, SelectMerchantGoodsClsActivity1.class);
		pick(c2, l2);
		Activity c3 = openForResult(c2, SelectMerchantGoodsClsActivity2.class);
		// Only the last pick leads to a save, so only that chain of backs sits inside saved.
		saved(() -> { pick(c3, l3); back(c3); back(c2); back(c1); });
	}

	/** Taps a row, edits its value in the field editor, and waits for the save it sends. */
	private static Activity edit(Activity a, int row, String value) {
		// The plain edit expects the update success toast.
		return edit(a, row, value, "更新成功!");
	}

	private static Activity edit(Activity a, int row, String value, String toast) {
		click(a, row);
		Activity ed = openForResult(a, MerchantinEditActivity.class);
		type(ed, R.id.ed_content, value);
		// The count is taken just before the editor's confirm, so only toasts raised by this save
		// count.
		int n = ShadowToast.shownToastCount();
		click(ed, R.id.comment);
		// back hands the typed value to the row's screen before the wait for its reply.
		back(ed);
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		return ed;
	}

	/** Runs the action and waits for the "更新成功!" toast of the save it leads to. */
	private static void saved(Runnable action) {
		int n = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > n);
		assertEquals("更新成功!", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the upload control, chooses the album in the action sheet and picks a picture there. */
	private static void uploadFromGallery(Activity a, int control) {
		try {
			click(a, control);
			idle();
			// 100 is the view id the existing comment gives for the sheet's first choice.
			click(a, 100); // the sheet's first choice: 从相册选取
			ShadowActivity.IntentForResult pickIntent = shadowOf(a).getNextStartedActivityForResult();
			// The sheet's choice must have started a GET_CONTENT pick for a result.
			assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.intent.getAction());
			File f = File.createTempFile("voucher", ".png");
			// The fixed bytes go into a temp file whose file URI is returned as the picked item.
			Files.write(f.toPath(), Base64.getDecoder().decode(
					"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
			// The pick answer is delivered directly with RESULT_OK, since nothing else runs the
			// system picker.
			shadowOf(a).callOnActivityResult(pickIntent.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		} catch (java.io.IOException e) {
			// The checked exception is wrapped so the helper can run inside a Runnable given to
			// saved.
			throw new RuntimeException(e);
		}
	}

	private static void confirm() {
		// The latest dialog has to exist and expose confirm_button; performClick returns true only
		// if a click listener is set.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no confirm dialog", d);
		assertTrue(d.findViewById(R.id.confirm_button).performClick());
		idle();
	}

	private static long sent(String op, String mid) {
		// Counts the requests of one operation sent for one member.
		return server.requests().stream().filter(r -> op.equals(r.op) && mid.equals(r.get("mid"))).count();
	}

	private static Map<String, Object> joinin(String mid) {
		// Returns the first joinins row of the member, or null when the member has none.
		for (Map<String, Object> j : server.store().table("joinins")) if (mid.equals(j.get("member_id"))) return j;
		return null;
	}
}
