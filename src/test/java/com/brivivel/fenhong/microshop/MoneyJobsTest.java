/*
 * Exercises the income, withdrawal, withdrawal record, bank card and promotion statistics screens
 * against the test server, checking both the texts shown and the rows left in the server's store.
 * The static helpers read the list at content_view, count its rows, render one row to read a text,
 * count requests by operation and look up a store row by key, while confirm and pullUp imitate a
 * dialog tap and a user's drag. Tests rely on the seed: member 10001 has a balance of 268.50 and
 * card 401, and member 10002 has 12.00 and is refused for lacking a pay password.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilelia.toolkits.widgets.PullableView.PullToRefreshLayout;
import com.brivivel.fenhong.microshop.View.DepositActivity;
import com.brivivel.fenhong.microshop.View.DepositRecordActivity;
import com.brivivel.fenhong.microshop.View.EditBankCardActivity;
import com.brivivel.fenhong.microshop.View.MyBankCardsActivity;
import com.brivivel.fenhong.microshop.View.MyOrders;
import com.brivivel.fenhong.microshop.View.MyincomeActivity;
import com.brivivel.fenhong.microshop.View.ShareQry;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.api.ShopServer;

/** J25-J29: income, withdraw cash, withdrawal records, bank cards, promotion statistics. */
public class MoneyJobsTest extends AppTest {

	/** Each test starts on the seed data: a fresh API stand-in. */
	// ------------------------------------------------------------------ helpers

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.content_view);
	}

	static int count(Activity a) {
		// A missing adapter counts as zero rows, so waitFor can poll before the first load.
		return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getCount();
	}

	/** The text a row of the list shows in the given view. */
	static String row(Activity a, int pos, int id) {
		ListView lv = list(a);
		// A null convertView makes the adapter build a fresh row, so the read doesn't depend on
		// which rows are on screen.
		View v = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int requests(String op) {
		int n = 0;
		// Counts every request of the operation, whatever member sent it.
		for (ShopServer.Request r : server.requests()) if (op.equals(r.op)) n++;
		return n;
	}


	/** Clicks the confirm button of the SweetAlert dialog on screen. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		assertTrue(d.findViewById(R.id.confirm_button).performClick());
		// After the tap, a second of scheduled work runs before the test goes on.
		idleFor(1000);
	}

	/** Drags the list's pull layout up from its bottom, as a user loads more rows. */
	static void pullUp(Activity a) {
		ListView lv = list(a);
		// The list is first scrolled to its last row, and the drag starts only after 100 ms of
		// scheduled work.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		idleFor(100);
		PullToRefreshLayout p = (PullToRefreshLayout) a.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		float x = 50, y = 400;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger goes down at y 400, moves up 40 px eight times 10 ms apart, and lifts at y 80
		// (400 − 320).
		for (int i = 1; i <= 8; i++) p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 320, 0));
	}

	static Map<String, Object> row(String table, String key, String value) {
		// Values are compared through String.valueOf, so numbers and strings both match; the first
		// match is returned, or null when no row matches.
		for (Map<String, Object> r : server.store().table(table)) if (value.equals(String.valueOf(r.get(key)))) return r;
		return null;
	}

	// ------------------------------------------------------------------ J25 income

	@Test
	public void incomeFromTheHomeTabShowsBalanceAndDividends() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.LIncome);
		MyincomeActivity inc = (MyincomeActivity) follow(main, MyincomeActivity.class);
		// Both the dividend row and the total have to be loaded before the texts are read.
		waitFor(() -> count(inc) == 1 && text(inc, R.id.tv_all).length() > 0);
		assertEquals("268.5", text(inc, R.id.tv_rest));
		assertEquals("35.0", text(inc, R.id.tv_all));
		// the default tab asks for paid-out dividends only (state 50)
		assertEquals("50", server.last("deduct").get("state"));
		assertEquals("纯棉圆领短袖T恤", row(inc, 0, R.id.tv_goods_desc));
		// the deposit button in the top bar opens the withdrawal screen
		click(inc, R.id.comment);
		assertTrue(hasStarted(inc, DepositActivity.class));
	}

	@Test
	public void incomeTabsAndPriceOrderReloadTheRecords() {
		login("13800000001", "123456");
		MyincomeActivity inc = start(MyincomeActivity.class, null);
		waitFor(() -> count(inc) == 1);
		// The second tab asks with no state at all and gets all three records.
		click(inc, R.id.tv_chk);
		waitFor(() -> count(inc) == 3);
		assertNull(server.last("deduct").get("state"));
		// price from low to high, then from high to low
		click(inc, R.id.tv_price);
		waitFor(() -> "补水保湿面霜50g".equals(row(inc, 2, R.id.tv_goods_desc)));
		assertEquals("2", server.last("deduct").get("sort"));
		assertEquals("1", server.last("deduct").get("order"));
		assertEquals("纯棉圆领短袖T恤", row(inc, 0, R.id.tv_goods_desc));
		click(inc, R.id.tv_price);
		waitFor(() -> "补水保湿面霜50g".equals(row(inc, 0, R.id.tv_goods_desc)));
		assertEquals("2", server.last("deduct").get("order"));
		click(inc, R.id.backBtn);
		assertTrue(inc.isFinishing());
	}

	// ------------------------------------------------------------------ J26 withdraw cash

	@Test
	public void withdrawCashToTheBoundCard() {
		login("13800000001", "123456");
		DepositActivity dep = start(DepositActivity.class, null);
		// Balance and card are both loaded before typing, so the checks below run against the seed
		// values.
		waitFor(() -> text(dep, R.id.tv_rest).contains("268.5") && text(dep, R.id.tv_cardno).length() > 0);
		assertEquals("尾号2222", text(dep, R.id.tv_cardno));
		type(dep, R.id.ed_amount, "100");
		type(dep, R.id.ed_password, "123456");
		click(dep, R.id.btn_submit);
		// 268.50 − 100 leaves 168.50, which is shown, stored on the member, and followed by a new
		// unpaid record of 100.00.
		waitFor(() -> "可用余额:168.50".equals(text(dep, R.id.tv_rest)));
		assertEquals("401", server.last("withdraw_cash").get("cid"));
		assertEquals("168.50", server.store().member("10001").get("available_predeposit"));
		List<Map<String, Object>> recs = server.store().table("cash_records");
		Map<String, Object> rec = recs.get(recs.size() - 1);
		assertEquals("100.00", rec.get("pdc_amount"));
		assertEquals("0", rec.get("pdc_payment_state"));
	}

	@Test
	public void withdrawalMistakesAreRefused() {
		login("13800000001", "123456");
		DepositActivity dep = start(DepositActivity.class, null);
		waitFor(() -> text(dep, R.id.tv_rest).contains("268.5") && text(dep, R.id.tv_cardno).length() > 0);
		type(dep, R.id.ed_password, "123456");
		type(dep, R.id.ed_amount, "5");
		click(dep, R.id.btn_submit);
		// 5 is under the ten-yuan minimum, and 300 below is over the 268.50 balance.
		assertEquals("提现金额满十元才能提现！", toast());
		type(dep, R.id.ed_amount, "300");
		click(dep, R.id.btn_submit);
		assertEquals("提现金额超出了可用金额！", toast());
		type(dep, R.id.ed_amount, "20");
		type(dep, R.id.ed_password, "");
		click(dep, R.id.btn_submit);
		assertEquals("请输入提现密码！", toast());
		// The three local refusals send nothing; only the wrong password below reaches the server.
		assertEquals(0, requests("withdraw_cash"));
		// a wrong pay password is refused by the server, and the balance stays
		type(dep, R.id.ed_password, "654321");
		click(dep, R.id.btn_submit);
		waitFor(() -> "支付密码有误".equals(toast()));
		// The server's refusal leaves the stored balance unchanged.
		assertEquals("268.50", server.store().member("10001").get("available_predeposit"));
	}

	@Test
	public void aWithdrawalAmountOfOnlyAPointIsRefused() {
		login("13800000001", "123456");
		DepositActivity dep = start(DepositActivity.class, null);
		waitFor(() -> text(dep, R.id.tv_rest).contains("268.5") && text(dep, R.id.tv_cardno).length() > 0);
		type(dep, R.id.ed_password, "123456");
		// A lone point is refused with the minimum-amount message.
		type(dep, R.id.ed_amount, ".");
		click(dep, R.id.btn_submit);
		assertEquals("提现金额满十元才能提现！", toast());
		assertEquals(0, requests("withdraw_cash"));
	}

	@Test
	public void withdrawalNeedsAPayPasswordFirst() {
		login("13800000002", "123456");
		DepositActivity dep = start(DepositActivity.class, null);
		waitFor(() -> text(dep, R.id.tv_rest).contains("12.0") && text(dep, R.id.tv_cardno).length() > 0);
		type(dep, R.id.ed_amount, "10");
		type(dep, R.id.ed_password, "123456");
		click(dep, R.id.btn_submit);
		// Member 10002 is refused by the server, and the 12.00 balance stays.
		waitFor(() -> "请先设置支付密码".equals(toast()));
		assertEquals("12.00", server.store().member("10002").get("available_predeposit"));
	}

	// ------------------------------------------------------------------ J27 withdrawal records

	@Test
	public void withdrawalRecordsAndOneRecordsDetail() {
		login("13800000001", "123456");
		DepositRecordActivity rec = start(DepositRecordActivity.class, null);
		waitFor(() -> count(rec) == 2);
		// newest first: the pending 50.00 then the paid 100.00
		assertEquals("50.00元", row(rec, 0, R.id.tv_money));
		assertEquals("提现中", row(rec, 0, R.id.tv_status));
		assertEquals("已提现", row(rec, 1, R.id.tv_status));
		ListView lv = list(rec);
		// Tapping the paid record opens its detail screen.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		MyOrders detail = (MyOrders) follow(rec, MyOrders.class);
		assertEquals("PD143340000010001", text(detail, R.id.tv_sn));
		assertEquals("100.00元", text(detail, R.id.tv_amount));
		// The detail shows only the card's last four digits.
		assertEquals("**********2222", text(detail, R.id.tv_bankno));
		assertTrue(text(detail, R.id.tv_memo).startsWith("提现成功! 付款日期"));
		click(detail, R.id.backBtn);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aFailedRefreshOfTheWithdrawalRecordsEndsThePull() {
		login("13800000001", "123456");
		DepositRecordActivity rec = start(DepositRecordActivity.class, null);
		waitFor(() -> count(rec) == 2);
		// The server stops after the first load, so the refresh below fails.
		server.stop(); // the network is gone
		PullToRefreshLayout p = (PullToRefreshLayout) rec.findViewById(R.id.refresh_view);
		// startOnRefresh starts the refresh without a drag.
		p.startOnRefresh();
		waitFor(() -> "好像出了点小故障!".equals(toast()));
		assertEquals("刷新失败", ((TextView) p.getChildAt(0)).getText().toString());
	}

	@Test
	public void aRecordDetailOpenedWithoutItsRecordShowsEmptyViews() {
		login("13800000001", "123456");
		// Started with no record, the detail shows an empty add time and the pending memo.
		MyOrders detail = start(MyOrders.class, null);
		assertEquals("", text(detail, R.id.tv_addtime));
		assertEquals("提现审核中...", text(detail, R.id.tv_memo));
	}

	// ------------------------------------------------------------------ J28 bank cards

	@Test
	public void addABankCard() {
		login("13800000001", "123456");
		MyBankCardsActivity cards = start(MyBankCardsActivity.class, null);
		// The wait needs both one card and at least two bankcard_list requests before the screen
		// is used.
		waitFor(() -> count(cards) == 1 && requests("bankcard_list") >= 2);
		assertEquals("工商银行", row(cards, 0, R.id.tv_bank_name));
		click(cards, R.id.comment);
		EditBankCardActivity edit = (EditBankCardActivity) follow(cards, EditBankCardActivity.class);
		assertEquals("绑定银行卡", text(edit, R.id.headTV));
		type(edit, R.id.ed_bankuser, "王小明");
		type(edit, R.id.ed_idcardno, "440305199005200011");
		click(edit, R.id.Lselect);
		idle();
		// The dialog's submit takes the choice it shows, and for that choice the number field
		// takes an account name rather than digits.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick());
		assertEquals("支付宝", text(edit, R.id.tv_bank));
		type(edit, R.id.ed_cardno, "wxm@mail.example");
		click(edit, R.id.btn_submit);
		waitFor(edit::isFinishing);
		assertEquals("提交成功", toast());
		// The new card is found by its number and belongs to member 10001.
		Map<String, Object> c = row("bank_cards", "bank_no", "wxm@mail.example");
		assertEquals("支付宝", c.get("bank_name"));
		assertEquals("10001", c.get("member_id"));
	}

	@Test
	public void editAndUnbindABankCard() {
		login("13800000001", "123456");
		MyBankCardsActivity cards = start(MyBankCardsActivity.class, null);
		waitFor(() -> count(cards) == 1 && requests("bankcard_list") >= 2);
		ListView lv = list(cards);
		// Tapping a card opens a menu whose entries are found by their text.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		idle();
		clickText(cards, "修改银行卡");
		EditBankCardActivity edit = (EditBankCardActivity) follow(cards, EditBankCardActivity.class);
		assertEquals("修改银行卡", text(edit, R.id.headTV));
		assertEquals("6222000011112222", text(edit, R.id.ed_cardno));
		type(edit, R.id.ed_cardno, "6222000099998888");
		click(edit, R.id.btn_submit);
		waitFor(edit::isFinishing);
		assertEquals("6222000099998888", row("bank_cards", "card_id", "401").get("bank_no"));
		// An edit changes card 401 in place, so the table keeps two rows.
		assertEquals(2, server.store().table("bank_cards").size());

		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		idle();
		clickText(cards, "解绑银行卡");
		confirm();
		waitFor(() -> "解绑成功".equals(toast()));
		assertNull(row("bank_cards", "card_id", "401"));
		// After the unbind, the list reloads without the card.
		waitFor(() -> count(cards) == 0);
	}

	@Test
	public void bankCardFormChecksItsFields() {
		login("13800000001", "123456");
		// Started with an empty extra, the form has nothing filled in.
		EditBankCardActivity edit = start(EditBankCardActivity.class, "");
		click(edit, R.id.btn_submit);
		assertEquals("持卡人姓名不能为空!", toast());
		type(edit, R.id.ed_bankuser, "王小明");
		type(edit, R.id.ed_idcardno, "440305199005200011");
		click(edit, R.id.btn_submit);
		assertEquals("请选择开户行!", toast());
		((TextView) edit.findViewById(R.id.tv_bank)).setText("工商银行");
		type(edit, R.id.ed_cardno, "123");
		click(edit, R.id.btn_submit);
		assertEquals("很奇怪的银行卡!", toast());
		// Three digits are refused locally; none of the refusals so far sent set_bankcard.
		assertEquals(0, requests("set_bankcard"));
		// the same card twice is refused by the server
		type(edit, R.id.ed_cardno, "6222000011112222");
		click(edit, R.id.btn_submit);
		waitFor(() -> "该卡已经绑定".equals(toast()));
		// A duplicate refused by the server keeps the form open.
		assertFalse(edit.isFinishing());
	}

	// ------------------------------------------------------------------ J29 promotion statistics

	@Test
	public void promotionStatisticsFromTheHomeTab() {
		MainActivity main = login("13800000001", "123456");
		click(main, R.id.LQry);
		ShareQry qry = (ShareQry) follow(main, ShareQry.class);
		waitFor(() -> count(qry) == 2);
		// newest share first
		assertEquals("春季新款碎花连衣裙", row(qry, 0, R.id.tv_goods_desc));
		assertEquals("小明的微店", row(qry, 1, R.id.tv_goods_desc));
		// The first page asks from offset 0.
		assertEquals("0", server.last("gettrace").get("start"));
	}

	@Test
	public void promotionStatisticsLoadMorePagesByOffset() {
		List<Map<String, Object>> traces = server.store().table("traces");
		// The 23 extra traces are added while holding the store's lock.
		synchronized (server.store()) {
			for (int i = 0; i < 23; i++) {
				Map<String, Object> t = new java.util.LinkedHashMap<String, Object>(traces.get(0));
				t.put("trace_id", String.valueOf(1000 + i));
				t.put("trace_name", "分享" + i);
				// Add times fall as i grows, so a newest-first list puts 分享22 last among the added
				// rows.
				t.put("trace_addtime", String.valueOf(1430000000L - i));
				traces.add(t);
			}
		}
		login("13800000001", "123456");
		ShareQry qry = start(ShareQry.class, null);
		waitFor(() -> count(qry) == 20);
		pullUp(qry);
		// The seed's two traces plus 23 make 25: a first page of 20, then the pull-up asks from
		// offset 20 and adds the remaining 5.
		waitFor(() -> count(qry) == 25);
		assertEquals("20", server.last("gettrace").get("start"));
		assertEquals("分享22", row(qry, 24, R.id.tv_goods_desc));
	}
}
