/*
 * Tests the message tab of TabActivity and the header block above it. Each of the six category
 * rows shows its newest content and an unread badge, a pull fetches only messages that arrived
 * since the last load, and tapping a row opens that category's screen. The header layout is chosen
 * by the message_head_show preference. Each test seeds the stub store and logs in as user 2.
 * open() must write the preference before the activity is built. Loads are asynchronous, so every
 * check on server data goes through a waitUntil poll.
 */
package com.selvovel.www.proj.v1.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.title.CustomerStatisticActivity;
import com.selvovel.www.proj.title.SortActivity;
import com.selvovel.www.proj.v1.apply.ApplyActivity;
import com.selvovel.www.proj.v1.biz.ScoreApplyDetailActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.proj.v1.sale.SaleMsgActivity;
import com.selvovel.www.proj.v1.score.ScoreMainActivity;
import com.selvovel.www.util.DateUtil;
import com.selvovel.www.util.MyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

	private StubServer server;
	/**
	 * Kept so that tests can pause and resume the activity, which makes the tab reread the header
	 * preference and the local unread counts.
	 */
	private ActivityController<TabActivity> controller;
	private TabActivity tabs;
	private MyListView list;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The preference is committed before setup() so that the first layout already uses the
	 * requested header mode.
	 */
	private void open(int headMode) throws Exception {
		TestSupport.prefs().edit().putInt("message_head_show", headMode).commit();
		controller = Robolectric.buildActivity(TabActivity.class).setup();
		tabs = controller.get();
		list = (MyListView) tabs.findViewById(R.id.message_list);
	}

	/**
	 * Unwraps the header adapter so that position 0 is the first category row.
	 */
	private ListAdapter rows() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Category title -> the row's texts: content, unread badge ("" when hidden) */
	private Map<String, List<String>> shownRows() {
		// Binds a fresh view for each position and keys it by title. A hidden badge maps to "", so
		// an assertion can tell "no unread" apart from a badge that shows a number.
		Map<String, List<String>> out = new HashMap<String, List<String>>();
		for (int i = 0; i < rows().getCount(); i++) {
			View row = rows().getView(i, null, list);
			TextView badge = (TextView) row.findViewById(R.id.message_count);
			out.put(((TextView) row.findViewById(R.id.message_title)).getText().toString(), Arrays.asList(
					((TextView) row.findViewById(R.id.message_content)).getText().toString(),
					badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : ""));
		}
		return out;
	}

	/**
	 * Waits until the titled row exists and shows the given content. Tests use this as the signal
	 * that a load has finished before they read the other rows.
	 */
	private void waitForContent(final String title, final String content) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> row = shownRows().get(title);
				return row != null && row.get(0).equals(content);
			}
		});
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so consecutive calls yield consecutive
	 * starts.
	 */
	private String nextStarted() {
		return shadowOf(tabs).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Adds a record to the store's tools list with a creator id and creation time. The header
	 * tests count these per user and per period.
	 */
	private void tool(int userId, String customer, String createTime) {
		server.store.list("tools").add(Store.rec("id", server.store.nextId(), "createUserId", userId,
				"stuCustomer", customer, "stuCustomerMobile", "13900000001", "createTime", createTime));
	}

	@Test
	public void rowsShowNewestMessageAndUnreadCountAndPullFetchesOnlyNewOnes() throws Exception {
		// Activity 7 exists so that the business message below, whose acId is 7, points to a real
		// activity.
		server.store.list("activities").add(Store.rec("id", 7, "title", "校园卡", "userIds", new ArrayList<Integer>()));
		// Each message call names a table, then the recipient user id, here 2, the logged-in user.
		server.store.message("message_biz", 2, "acId", 7, "title", "校园卡", "content", "商机校园卡已发布");
		server.store.message("message_join", 2, "title", "申请", "content", "李四申请成为合伙人");
		server.store.message("message_sale_applie", 2, "saleId", 3, "title", "订单", "content", "新订单待审批");
		server.store.message("message_score_income", 2, "saleId", 3, "title", "旺豆", "content", "到账10旺豆");
		server.store.message("message_exchange", 2, "title", "兑换", "content", "李四申请兑换");
		server.store.message("message_notification", 2, "title", "放假通知", "createUserName", "管理员");
		// This message is addressed to user 3, so the application row must still show the user-2
		// content.
		server.store.message("message_join", 3, "title", "申请", "content", "不是我的");
		open(0);
		waitForContent("消息通知", "收到管理员发来的通知:放假通知");
		Map<String, List<String>> shown = shownRows();
		// Six categories, one row each, and each holds one unread message, so every badge reads
		// "1".
		assertEquals(6, shown.size());
		assertEquals(Arrays.asList("商机校园卡已发布", "1"), shown.get("商机广场"));
		assertEquals(Arrays.asList("李四申请成为合伙人", "1"), shown.get("合伙人申请信息"));
		assertEquals(Arrays.asList("新订单待审批", "1"), shown.get("订单申请消息"));
		assertEquals(Arrays.asList("到账10旺豆", "1"), shown.get("旺豆到账消息"));
		assertEquals(Arrays.asList("李四申请兑换", "1"), shown.get("旺豆兑换消息"));

		// Two more messages arrive after the first load. A pull must add them, so the business and
		// application badges become 1 + 1 = 2, while the order row stays at 1.
		server.store.message("message_biz", 2, "acId", 8, "title", "流量包", "content", "商机流量包已发布");
		server.store.message("message_join", 2, "title", "申请", "content", "王五申请成为合伙人");
		TestSupport.pull(list);
		waitForContent("合伙人申请信息", "王五申请成为合伙人");
		shown = shownRows();
		assertEquals(Arrays.asList("商机流量包已发布", "2"), shown.get("商机广场"));
		assertEquals(Arrays.asList("王五申请成为合伙人", "2"), shown.get("合伙人申请信息"));
		assertEquals(Arrays.asList("新订单待审批", "1"), shown.get("订单申请消息"));
		// The pull stores a non-empty refresh_time preference. This is the point after which the
		// next pull asks for messages.
		assertFalse(TestSupport.prefs().getString("refresh_time", "").isEmpty());

		// A third business message added after the last pull becomes the newest content, and the
		// badge rises to 3 whatever its acId.
		server.store.message("message_biz", 2, "acId", 5, "title", "旧商机", "content", "旧商机分享给你");
		TestSupport.pull(list);
		waitForContent("商机广场", "旧商机分享给你");
		assertEquals("3", shownRows().get("商机广场").get(1));
		// Ends with a pull made through TestSupport.pullOffline, and the test passes only if that
		// call returns without throwing.
		TestSupport.pullOffline(list);
	}

	@Test
	public void tappingEachRowOpensItsScreen() throws Exception {
		open(0);
		// With no messages seeded, all six category rows still appear.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows().getCount() == 6;
			}
		});
		// Maps each title to its screen. Removing an entry per tap means an unknown or repeated
		// title yields null and fails the comparison, and the final isEmpty check proves all six
		// were tapped.
		Map<String, String> screens = new HashMap<String, String>();
		screens.put("商机广场", BizMsgActivity.class.getName());
		screens.put("合伙人申请信息", ApplyActivity.class.getName());
		screens.put("订单申请消息", SaleMsgActivity.class.getName());
		screens.put("旺豆到账消息", ScoreMainActivity.class.getName());
		screens.put("旺豆兑换消息", ScoreApplyDetailActivity.class.getName());
		screens.put("消息通知", MessageNoticeHtmlActivity.class.getName());
		for (int i = 0; i < 6; i++) {
			View row = rows().getView(i, null, list);
			row.performClick();
			assertEquals(screens.remove(((TextView) row.findViewById(R.id.message_title)).getText().toString()), nextStarted());
		}
		assertTrue(screens.isEmpty());
	}

	@Test
	public void headerModesAndServerCountsOfTheUser() throws Exception {
		// The date is formatted as yyyy-MM-dd to match the date prefix of the seeded times.
		String today = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		// User 2 has two tools today and user 3 has three, so the logged-in user's count is 2 and
		// their rank is 2.
		tool(2, "王五", today + " 09:00:00");
		tool(2, "赵六", today + " 10:00:00");
		tool(3, "钱七", today + " 10:00:00");
		tool(3, "孙八", today + " 11:00:00");
		tool(3, "周九", today + " 12:00:00");
		open(2);
		final TextView count = (TextView) tabs.findViewById(R.id.s_count_2);
		final TextView sort = (TextView) tabs.findViewById(R.id.s_sort_2);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(count.getText().toString()) && "2".equals(sort.getText().toString());
			}
		});
		// Mode 2 shows only head 2, and the period label defaults to the current day.
		assertTrue(tabs.findViewById(R.id.shouye_head_2).isShown());
		assertFalse(tabs.findViewById(R.id.shouye_head_0).isShown());
		assertEquals("当天", ((TextView) tabs.findViewById(R.id.select_time)).getText().toString());

		// Tapping the count or the rank passes today as the period bounds to the next screen.
		count.performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CustomerStatisticActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(today, intent.getStringExtra("startTime"));
		assertEquals(today, intent.getStringExtra("endTime"));
		sort.performClick();
		intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SortActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(today, intent.getStringExtra("startTime"));

		// The tab rereads the preference on resume, so each pause/resume applies the newly written
		// mode.
		TestSupport.prefs().edit().putInt("message_head_show", 1).commit();
		controller.pause().resume();
		assertTrue(tabs.findViewById(R.id.shouye_head_1).isShown());
		assertTrue(tabs.findViewById(R.id.select_time).isShown());
		assertFalse(tabs.findViewById(R.id.shouye_head_2).isShown());
		// Mode 10 hides both the header block and head 0.
		TestSupport.prefs().edit().putInt("message_head_show", 10).commit();
		controller.pause().resume();
		assertFalse(tabs.findViewById(R.id.shouye_head).isShown());
		assertFalse(tabs.findViewById(R.id.shouye_head_0).isShown());
		// Mode 0 shows head 0 without the header block, and tapping it opens the header settings
		// screen.
		TestSupport.prefs().edit().putInt("message_head_show", 0).commit();
		controller.pause().resume();
		assertTrue(tabs.findViewById(R.id.shouye_head_0).isShown());
		assertFalse(tabs.findViewById(R.id.shouye_head).isShown());
		tabs.findViewById(R.id.shouye_head_0).performClick();
		assertEquals(MessageHeadSetActivity.class.getName(), nextStarted());
	}

	@Test
	public void headerMode1ShowsCountBeansAndRankOfThePeriod() throws Exception {
		String today = DateUtil.formatDate(new Date(), "yyyy-MM-dd");
		tool(2, "王五", today + " 09:00:00");
		tool(3, "钱七", today + " 10:00:00");
		tool(3, "孙八", today + " 11:00:00");
		// Sale 40 belongs to user 2. Two of its lines are finished at 12.5 each, one today and one
		// on an earlier day, and the header must show 12.5 rather than 25, which shows that only
		// lines in the period count.
		server.store.list("sales").add(Store.rec("id", 40, "createUserId", 2));
		for (String day : new String[] { today, "2016-05-03" }) {
			server.store.list("saleLines").add(Store.rec("saleId", server.store.nextId(), "orderId", 40, "saleState", 1,
					"saleFinalScore", new BigDecimal("12.5"), "updateTimeStr", day + " 10:00:00"));
		}
		open(1);
		// Read in the order count, score, rank. The expected "1", "12.5", "2" follow from one tool
		// today for user 2 against two for user 3.
		final int[] ids = { R.id.s_count_1, R.id.s_score_1, R.id.s_sort_1 };
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> shown = new ArrayList<String>();
				for (int id : ids) {
					shown.add(((TextView) tabs.findViewById(id)).getText().toString());
				}
				return shown.equals(Arrays.asList("1", "12.5", "2"));
			}
		});
	}

	@Test
	public void pickedPeriodReloadsTheHeader() throws Exception {
		// Two of these tools fall inside the custom range picked below and one falls after it, so
		// the count settles at 2.
		tool(2, "王五", "2016-05-03 09:00:00");
		tool(2, "赵六", "2016-05-20 10:00:00");
		tool(2, "钱七", "2016-06-02 10:00:00");
		open(2);
		final TextView count = (TextView) tabs.findViewById(R.id.s_count_2);
		tabs.findViewById(R.id.select_time).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(SelectDataActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The picker is built from the intent it was started with. Setting both bounds and tapping
		// the custom button finishes it with a result.
		SelectDataActivity select = Robolectric.buildActivity(SelectDataActivity.class, picker.intent).setup().get();
		((TextView) select.findViewById(R.id.self_define_start)).setText("2016-05-01");
		((TextView) select.findViewById(R.id.self_define_end)).setText("2016-05-31");
		select.findViewById(R.id.self_define).performClick();
		assertTrue(select.isFinishing());

		// The result is delivered while the tab is paused and then the tab resumes, the same order
		// that returning from a real picker follows.
		controller.pause();
		shadowOf(tabs).receiveResult(picker.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		controller.resume();
		assertEquals("自定义", ((TextView) tabs.findViewById(R.id.select_time)).getText().toString());
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(count.getText().toString());
			}
		});
		// A count tap now carries the custom bounds instead of today.
		count.performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals("2016-05-01", intent.getStringExtra("startTime"));
		assertEquals("2016-05-31", intent.getStringExtra("endTime"));
	}

	@Test
	public void rowScreensOfThisAreaMarkTheirTableRead() throws Exception {
		server.store.message("message_biz", 2, "acId", 7, "title", "校园卡", "content", "商机校园卡已发布");
		server.store.message("message_notification", 2, "title", "放假通知", "createUserName", "管理员");
		open(0);
		waitForContent("消息通知", "收到管理员发来的通知:放假通知");
		// DBManager reads the local message tables. After the first load, the business table holds
		// one unread message.
		DBManager db = new DBManager(tabs);
		assertEquals(1, db.getCount(DatabaseHelper.MESSAGE_BIZ));
		// Opening each category's screen clears its own table, so both counts drop to 0.
		Robolectric.buildActivity(BizMsgActivity.class).setup();
		Robolectric.buildActivity(MessageNoticeHtmlActivity.class).setup();
		assertEquals(0, db.getCount(DatabaseHelper.MESSAGE_BIZ));
		assertEquals(0, db.getCount(DatabaseHelper.MESSAGE_NOTICE));
		// On resume the tab rereads the local counts, so both badges become hidden.
		controller.pause().resume();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "".equals(shownRows().get("商机广场").get(1)) && "".equals(shownRows().get("消息通知").get(1));
			}
		});
	}
}
