/*
 * Drives the friend, member-search, profile, chat and message-centre screens end to end. Each test
 * logs in through AppTest.login, then opens screens from the Messages tab or starts them directly
 * with a "VAL" extra. It checks the screens, the requests and pushes the ShopServer recorded, its
 * store, and the app's own DbUtils database. Push arrivals are fed in through XGPushManager's
 * deliver calls. runService then runs WapTokenService by hand, because Robolectric only records
 * started services. The helpers at the end build and read the nested JSON "VAL" the profile screen
 * takes, and read follow state back from the server's follows table.
 */
package com.brivivel.fenhong.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.brivivel.fenhong.microshop.ProfileJobsTest.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.brivivel.fenhong.microshop.Base.WapTokenService;
import com.brivivel.fenhong.microshop.Model.ChatMessage;
import com.brivivel.fenhong.microshop.Model.ComWebEntity;
import com.brivivel.fenhong.microshop.Model.Friends;
import com.brivivel.fenhong.microshop.Model.PushMessage;
import com.brivivel.fenhong.microshop.Model.SearchFriend;
import com.brivivel.fenhong.microshop.View.*;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.tencent.android.tpush.XGPushManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J37–J42: friends, member search, friend profile, chat, push, message centre. */
public class FriendJobsTest extends AppTest {
	/** Animations left running by an earlier test would keep the launcher's fade-in from ever ending;
	 *  the stand-in lives for the class, so each test reads only its own requests. */

	// ---------------------------------------------------------------- J37

	@Test
	public void friendListGroupsFriendsAndSearchesThemLocally() {
		MainActivity main = login("13800000001", "123456");
		// Waits until the relation request has reached the server, so the friend list opens after
		// the app has asked for friends.
		waitFor(() -> server.last("get_relation") != null);
		ActivityController<FriendListActivity> c = open(msgRow(main, R.id.LStartChat), FriendListActivity.class);
		FriendListActivity list = c.get();
		ExpandableListView tree = (ExpandableListView) list.findViewById(R.id.content_view);
		// Group 0 holds one child only once the reply has been applied, so this waits on that
		// rather than on the request.
		waitFor(() -> tree.getExpandableListAdapter().getChildrenCount(0) == 1);
		ExpandableListAdapter a = tree.getExpandableListAdapter();
		assertEquals("阿花", ((Friends) a.getChild(0, 0)).getMember_name());
		assertEquals(0, a.getChildrenCount(1));
		assertEquals("数码老王", ((Friends) a.getChild(2, 0)).getMember_name());
		tree.expandGroup(0);
		// A child has a flat position only while its group is expanded, hence expandGroup first.
		// The packed position of group 0, child 0 is then turned into a list index.
		tree.performItemClick(null, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		assertEquals("10002", friendIn(follow(list, FriendDetailActivity.class)));
		// local search by member or shop name; back on the screen, one search per keystroke still
		c.pause().resume();
		type(list, R.id.Ed_Key, "数码");
		ListView hits = (ListView) list.findViewById(R.id.search_content_view);
		// Any non-empty key swaps the tree out for the hit list. The empty key at the end swaps it
		// back.
		assertEquals(View.VISIBLE, hits.getVisibility());
		assertEquals(View.GONE, tree.getVisibility());
		assertEquals(1, hits.getAdapter().getCount());
		type(list, R.id.Ed_Key, "数码x");
		// One more character that no name or shop contains leaves the hit list empty, so matching
		// is by the whole typed text.
		assertEquals(0, hits.getAdapter().getCount());
		type(list, R.id.Ed_Key, "");
		assertEquals(View.VISIBLE, tree.getVisibility());
	}

	@Test
	public void friendSearchLeavesOutFriendsStoredForAnotherAccount() throws Exception {
		MainActivity main = login("13800000001", "123456");
		// Waits for the login's friends to be stored locally, then settles so that no later reply
		// rewrites the table after the extra row is saved.
		waitFor(() -> friend(main, "10004") != null);
		settle();
		Friends other = new Friends();
		other.setMember_id("10003");
		other.setMember_name("数码小李");
		// The extra row matches the search text but is stored under another account's member id,
		// so only the logged-in member's own friend may appear.
		other.setMymember_id("10005");
		other.setFid();
		db(main).save(other);
		FriendListActivity list = open(msgRow(main, R.id.LStartChat), FriendListActivity.class).get();
		type(list, R.id.Ed_Key, "数码");
		ListView hits = (ListView) list.findViewById(R.id.search_content_view);
		assertEquals(1, hits.getAdapter().getCount());
		assertEquals("数码老王", ((SearchFriend) hits.getAdapter().getItem(0)).member_name);
	}

	// ---------------------------------------------------------------- J38

	@Test
	public void searchMembersByNameAndOpenOne() {
		MainActivity main = login("13800000001", "123456");
		Activity add = follow(msgRow(main, R.id.LAddf), AddFriendActivity.class);
		click(add, R.id.LSearchByName);
		Activity search = follow(add, SearchFriendActivity.class);
		assertEquals("按用户名称搜索", ((TextView) search.findViewById(R.id.Ed_Key)).getHint().toString());
		ListView lv = (ListView) search.findViewById(R.id.content_view);
		// A term matching nobody gives the no-match toast and leaves the list empty before the
		// real search.
		type(search, R.id.Ed_Key, "无此人");
		click(search, R.id.IV_Search);
		waitFor(() -> "无符合条件好友".equals(toast()));
		assertEquals(0, lv.getAdapter().getCount());
		type(search, R.id.Ed_Key, "数码");
		click(search, R.id.IV_Search);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The search is sent with type member_name, the mode chosen on the add-friend screen.
		assertEquals("member_name", server.last("search_shopers").get("type"));
		assertEquals("数码老王", ((SearchFriend) lv.getAdapter().getItem(0)).member_name);
		lv.performItemClick(null, 0, 0);
		assertEquals("10004", friendIn(follow(search, FriendDetailActivity.class)));
	}

	@Test
	public void searchSendsTheTypedTermWhole() {
		// The seeded member's name is changed before login so that it contains an '&'.
		server.store().member("10004").put("member_name", "老王&小美");
		MainActivity main = login("13800000001", "123456");
		Activity add = follow(msgRow(main, R.id.LAddf), AddFriendActivity.class);
		click(add, R.id.LSearchByName);
		Activity search = follow(add, SearchFriendActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.content_view);
		type(search, R.id.Ed_Key, "王&小");
		click(search, R.id.IV_Search);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// The key is compared whole, so a term cut at the '&' or split into another parameter
		// fails here.
		assertEquals("王&小", server.last("search_shopers").get("key"));
	}

	// ---------------------------------------------------------------- J39

	@Test
	public void friendProfileFollowsShowsInfoAndUnfollows() {
		login("13800000001", "123456");
		// Opens the profile directly with the same nested VAL the list and search pass, skipping
		// navigation.
		FriendDetailActivity d = start(FriendDetailActivity.class, detailVal("10005", "居家小美"));
		// The follow button becomes visible only after the profile reply shows that the member is
		// not yet followed.
		waitFor(() -> d.findViewById(R.id.LAddFriend).getVisibility() == View.VISIBLE);
		// The fifth seeded shop row is this member's shop. Its scope text is shown as it is
		// stored.
		assertEquals(server.store().table("shops").get(4).get("shop_scope"), text(d, R.id.tv_shopscope));
		click(d, R.id.LAddFriend);
		waitFor(() -> "你已经成功关注对方".equals(toast()));
		assertEquals(View.VISIBLE, d.findViewById(R.id.LFriend).getVisibility());
		// "1" from relation means the logged-in member follows the other one, but not the other
		// way round.
		assertEquals("1", relation("10001", "10005"));
		waitFor(() -> !server.pushes().isEmpty());
		Map<String, String> push = server.pushes().get(server.pushes().size() - 1);
		assertEquals("10005", push.get("account"));
		// The followed member is told through a push whose message names the follower as from_mid.
		assertTrue(push.get("message").contains("\"from_mid\":\"10001\""));
		// more info
		click(d, R.id.vintro);
		Activity info = follow(d, FriendinfoActivity.class);
		assertEquals("10005", text(info, R.id.tv_meemberid));
		assertEquals("xiaomei_wx", text(info, R.id.tv_weixin));
		// unfollow from the menu
		click(d, R.id.comment);
		// The unfollow item lives in the popup opened by the menu button, so it is found through
		// that window's content view.
		assertTrue(d.baseFunc.wnd.getContentView().findViewById(R.id.tv_delf).performClick());
		confirm();
		waitFor(() -> "成功取消关注".equals(toast()));
		assertEquals(View.VISIBLE, d.findViewById(R.id.LAddFriend).getVisibility());
		assertEquals("0", relation("10001", "10005"));
	}

	@Test
	public void followingAFanMakesFriends() {
		login("13800000001", "123456");
		FriendDetailActivity d = start(FriendDetailActivity.class, detailVal("10004", "数码老王"));
		waitFor(() -> d.findViewById(R.id.LAddFriend).getVisibility() == View.VISIBLE);
		click(d, R.id.LAddFriend);
		waitFor(() -> "你们已经成为好友了".equals(toast()));
		// The member opened here already follows the logged-in one, so following back makes the
		// relation mutual, "3".
		assertEquals("3", relation("10001", "10004"));
		server.store().table("follows").removeIf(f -> "10001".equals(f.get("from_mid")) && "10004".equals(f.get("to_mid")));
	}

	@Test
	public void memberStillNamedByPhoneIsSentToCompleteTheProfile() {
		// This seeded account still needs its profile completed. The check happens during the
		// profile's creation, with no reply waited for.
		login("13800000003", "123456");
		FriendDetailActivity d3 = start(FriendDetailActivity.class, detailVal("10004", "数码老王"));
		// The toast and the finish are checked right after start, so the redirect happens inside
		// setup.
		assertEquals("你的信息尚未完善,快去看看吧", toast());
		assertTrue(d3.isFinishing());
		assertEquals(MemberinfoActivity.class.getName(), shadowOf(d3).getNextStartedActivity().getComponent().getClassName());
	}

	// ---------------------------------------------------------------- J40

	@Test
	public void chatSendsTextAndEmojiThroughThePush() throws Exception {
		login("13800000001", "123456");
		FriendDetailActivity d = start(FriendDetailActivity.class, detailVal("10002", "阿花"));
		// The message button row shows only when the profile reply says that the two are friends.
		waitFor(() -> d.findViewById(R.id.LFriend).getVisibility() == View.VISIBLE);
		click(d, R.id.Lsendmsg);
		ChatActivity chat = (ChatActivity) follow(d, ChatActivity.class);
		assertEquals("阿花", text(chat, R.id.headTV));
		// Send stays disabled until the input holds text.
		assertFalse(chat.findViewById(R.id.tv_send).isEnabled());
		type(chat, R.id.ed_input, "你好");
		click(chat, R.id.tv_send);
		ListView lv = (ListView) chat.findViewById(R.id.content_view);
		// sendstatus goes to 1 once the push for the message has been accepted, and that arrives
		// off the main thread.
		waitFor(() -> ((ChatMessage) lv.getAdapter().getItem(0)).sendstatus == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delivered).getVisibility());
		// A delivered row shows the delivered mark and hides the failure mark.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.msg_status).getVisibility());
		Map<String, String> push = server.pushes().get(server.pushes().size() - 1);
		assertEquals("10002", push.get("account"));
		// Chat messages go out with push message_type "2" to the friend's account.
		assertEquals("2", push.get("message_type"));
		assertTrue(push.get("message").contains("\"content\":\"你好\""));
		// The sent message is also stored locally with its final status.
		assertEquals(1, db(chat).findAll(Selector.from(ChatMessage.class).where("sendstatus", "=", 1)).size());
		// an emoji from the face pages goes out as its key
		click(chat, R.id.tv_emoji);
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		ViewGroup pager = (ViewGroup) chat.findViewById(R.id.face_pager);
		// The pager builds its pages on a later looper pass, so it is idled before the first page
		// is read.
		idle();
		GridView page = (GridView) pager.getChildAt(0);
		page.performItemClick(null, 0, 0);
		// The face pick puts its key text into the input, not an image, and that text is what the
		// push carries.
		assertEquals("[微笑]", text(chat, R.id.ed_input));
		click(chat, R.id.tv_send);
		waitFor(() -> lv.getAdapter().getCount() == 2 && ((ChatMessage) lv.getAdapter().getItem(1)).sendstatus == 1);
		assertTrue(server.pushes().get(server.pushes().size() - 1).get("message").contains("[微笑]"));
		assertEquals(2, db(chat).findAll(Selector.from(ChatMessage.class).where("sendstatus", "=", 1)).size());
	}

	@Test
	public void chatMessageThatCannotBeDeliveredIsMarkedAndCanBeResentOrCleared() throws Exception {
		login("13800000001", "123456");
		ComWebEntity e = new ComWebEntity();
		e.id = "99999";
		e.title = "陌生人";
		// Member id 99999 is not in the server's data, so the push for this chat cannot be
		// delivered.
		ChatActivity chat = start(ChatActivity.class, new Gson().toJson(e));
		type(chat, R.id.ed_input, "在吗");
		click(chat, R.id.tv_send);
		ListView lv = (ListView) chat.findViewById(R.id.content_view);
		// A failed send is marked with sendstatus -1, and the row then shows its failure mark.
		waitFor(() -> ((ChatMessage) lv.getAdapter().getItem(0)).sendstatus == -1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.VISIBLE, row.findViewById(R.id.msg_status).getVisibility());
		// Push count before the resend, so exactly one more push is expected.
		int sent = server.pushes().size();
		assertTrue(row.findViewById(R.id.msg_status).performClick());
		idle();
		clickText(chat, "重新发送");
		waitFor(() -> server.pushes().size() == sent + 1);
		// The menu button followed by confirm clears the conversation from both the list and the
		// database.
		click(chat, R.id.comment);
		confirm();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, db(chat).findAll(ChatMessage.class).size());
	}

	// ---------------------------------------------------------------- J41

	@Test
	public void pushedChatMessageIsStoredNotifiedAndListedInTheMessageCentre() throws Exception {
		MainActivity main = login("13800000001", "123456");
		// the friends are stored from the reply (the request alone is not enough: a reply arriving
		// after the push would store the friend again without its new-message mark)
		waitFor(() -> server.last("get_relation") != null && friend(main, "10002") != null);
		Context app = main.getApplication();
		// Only the token value android_message marks this push as a chat message. The sender
		// fields become the stored message's sender.
		XGPushManager.deliverTextMessage(app, "聊天信息", "在吗?", "{\"token\":\"android_message\",\"time\":\"1700000000\","
				+ "\"avatar\":\"10002\",\"from_mid\":\"10002\",\"from_name\":\"阿花\"}");
		runService(app);
		DbUtils db = db(main);
		ChatMessage got = db.findFirst(ChatMessage.class);
		assertEquals("在吗?", got.content);
		// to_id is filled with the logged-in member, not taken from the push.
		assertEquals("10001", got.to_id);
		// The conversation's record is keyed by sender and receiver ids joined by '&', and has
		// activity 10.
		PushMessage pm = db.findById(PushMessage.class, "10002&10001");
		assertEquals(10, pm.activity);
		// The sending friend is flagged as having a new message.
		assertTrue(((Friends) db.findFirst(Selector.from(Friends.class).where("member_id", "=", "10002"))).getHasNew());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Messages tab → chat records → the conversation
		Activity centre = follow(msgRow(main, R.id.LChat), MsgCenter.class);
		ListView lv = (ListView) centre.findViewById(R.id.content_view);
		// Only the one conversation is listed under chat records.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		ChatActivity chat = (ChatActivity) follow(centre, ChatActivity.class);
		assertEquals("阿花", text(chat, R.id.headTV));
		assertEquals("在吗?", ((ChatMessage) ((ListView) chat.findViewById(R.id.content_view)).getAdapter().getItem(0)).content);
		// a wap-token push refreshes the token through the same service
		XGPushManager.deliverTextMessage(app, "", "", "{\"token\":\"android_token\"}");
		runService(app);
		waitFor(() -> server.last("get_token_wap") != null);
		assertEquals("10001", server.last("get_token_wap").get("mid"));
		// tapping a chat notification opens the chat records
		XGPushManager.deliverNotificationClicked(app, "聊天信息", "在吗?", "{\"activity\":10}", false);
		idle();
		// The tap starts its screen from the application context, so the intent is read from the
		// application's shadow.
		Intent tap = shadowOf((android.app.Application) app).getNextStartedActivity();
		assertEquals(MsgCenter.class.getName(), tap.getComponent().getClassName());
		// Activity 10 in the notification maps to the message centre opened with VAL "1".
		assertEquals("1", tap.getStringExtra("VAL"));
	}

	// ---------------------------------------------------------------- J42

	@Test
	public void messageCentreListsNewsOpensDeletesAndClears() throws Exception {
		MainActivity main = login("13800000001", "123456");
		Context app = main.getApplication();
		XGPushManager.deliverNotificationShowed(app, "新闻", "春季新品上架", "{\"activity\":1,\"url\":\"http://www.shop.example/news?a=1&amp;b=2\"}");
		// The real-clock sleeps keep the first two notices from falling in the same second. The
		// list puts the later one first.
		idleFor(1100);
		Thread.sleep(1000);
		XGPushManager.deliverNotificationShowed(app, "活动", "满减活动", "{\"activity\":2,\"url\":\"http://www.shop.example/sale\"}");
		idleFor(1100);
		Thread.sleep(1000);
		// A notice with activity 5 is not stored, so only two rows are listed.
		XGPushManager.deliverNotificationShowed(app, "其它", "不存", "{\"activity\":5}");
		idle();
		Activity centre = follow(msgRow(main, R.id.LNews), MsgCenter.class);
		assertEquals("分红新闻", text(centre, R.id.headTV));
		SwipeMenuListView lv = (SwipeMenuListView) centre.findViewById(R.id.content_view);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("满减活动", ((PushMessage) lv.getAdapter().getItem(0)).msg_content);
		// Position 1 is the older notice. The '&amp;' in its URL reaches the web screen unescaped
		// as '&', and it is shared as cms.
		lv.performItemClick(null, 1, 1);
		ComWebEntity web = new Gson().fromJson(shadowOf(centre).getNextStartedActivity().getStringExtra("VAL"), ComWebEntity.class);
		assertEquals("http://www.shop.example/news?a=1&b=2", web.url);
		assertEquals("cms", web.shareType);
		// Swiping row 0 and confirming deletes only that notice, leaving one.
		swipeAndTapMenu(lv, 0);
		confirm();
		assertEquals("消息清除成功!", toast());
		assertEquals(1, lv.getAdapter().getCount());
		click(centre, R.id.comment);
		confirm();
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, db(centre).findAll(PushMessage.class).size());
		click(centre, R.id.backBtn);
		assertTrue(centre.isFinishing());
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the Messages tab and taps one of its rows; returns the main screen that started the next one. */
	private static Activity msgRow(MainActivity main, int row) {
		// The Messages tab is opened first, and its rows become clickable after an idle pass.
		click(main, R.id.LMsg);
		idle();
		click(main, row);
		// Returns main because the next screen's intent is queued on the main screen, which follow
		// reads.
		return main;
	}

	/** The "VAL" that the friend list and the member search hand to the profile screen. */
	private static String detailVal(String mid, String name) {
		SearchFriend sf = new SearchFriend();
		sf.member_id = mid;
		sf.member_name = name;
		ComWebEntity e = new ComWebEntity();
		// The id field carries a whole SearchFriend as JSON, so VAL is JSON nested inside JSON.
		// friendIn undoes both layers.
		e.id = new Gson().toJson(sf);
		return new Gson().toJson(e);
	}

	private static String friendIn(Activity detail) {
		ComWebEntity e = new Gson().fromJson(detail.getIntent().getStringExtra("VAL"), ComWebEntity.class);
		return new Gson().fromJson(e.id, SearchFriend.class).member_id;
	}

	/** Runs the service that the push receiver started, as Android would. */
	private static void runService(Context app) {
		idle();
		Intent svc;
		// Other services the receiver started are skipped. The queue running empty before
		// WapTokenService fails the test.
		do {
			svc = shadowOf((android.app.Application) app).getNextStartedService();
			assertNotNull("WapTokenService not started", svc);
			assertNotNull("implicit service intent " + svc, svc.getComponent());
		} while (!WapTokenService.class.getName().equals(svc.getComponent().getClassName()));
		// startCommand with flags 0 and start id 1 delivers the intent as a first start would.
		Robolectric.buildService(WapTokenService.class, svc).create().startCommand(0, 1);
	}

	private String relation(String me, String other) {
		boolean a = false, b = false;
		for (Map<String, Object> f : server.store().table("follows")) {
			a |= me.equals(f.get("from_mid")) && other.equals(f.get("to_mid"));
			b |= other.equals(f.get("from_mid")) && me.equals(f.get("to_mid"));
		}
		// "3" when both follow each other, "1" when only me follows other, "2" when only other
		// follows me, "0" when neither. Example: rows 10001→10004 and 10004→10001 give "3".
		return a && b ? "3" : a ? "1" : b ? "2" : "0";
	}

	private static DbUtils db(Activity a) {
		// The database belongs to the application object, which is cast to FHApp.
		return ((FHApp) a.getApplication()).getdb();
	}

	private static Friends friend(Activity a, String mid) {
		try {
			return db(a).findFirst(Selector.from(Friends.class).where("member_id", "=", mid));
		} catch (Exception e) {
			// Any failure, such as the table not existing yet, reads as "not stored", so waitFor
			// keeps polling instead of failing.
			return null;
		}
	}
}
