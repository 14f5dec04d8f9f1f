/*
 * Checks the business-message screen against a StubServer that each test seeds with activity
 * records and per-user messages; a login runs before each test and the server stops after it. The
 * helper biz pairs a new "activities" record with a "message_biz" message for user 2, so each
 * listed row combines a message with its activity's date window and join list. The first test
 * seeds past, future and current windows, waits for the list to fill, and compares each row's
 * visible texts in order. It then taps the current row and checks the extras handed to
 * BizShowActivity. The second test checks that the empty block shows when there are no messages.
 */
package com.selvovel.www.proj.v1.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.v1.biz.BizShowActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BizMsgActivityTest {

	/**
	 * A fresh server per test, so each test sees only the records it seeds.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A biz of table "activities" shared to user 2, joined by joinIds, and a biz message about it for him */
	private Map<String, Object> biz(String title, String start, String end, Integer... joinIds) {
		// userIds shares the activity with users 2 and 3, while joinIds decides the joined label.
		// For example, passing 2 and 3 makes user 2's row show 已参与, and passing only 3 shows 未参与.
		// The returned map is the message record: its "acId" points back at the activity and its
		// "id" later arrives as msg_key.
		Map<String, Object> a = Store.rec("id", server.store.nextId(), "desc", "", "title", title, "startTimeStr", start,
				"endTimeStr", end, "status", "1", "creatUserId", 1, "contentHtml", "<p>" + title + "</p>", "userIds",
				new ArrayList<Integer>(Arrays.asList(2, 3)), "joinIds", new ArrayList<Integer>(Arrays.asList(joinIds)),
				"productIds", new ArrayList<Integer>());
		server.store.list("activities").add(a);
		return server.store.message("message_biz", 2, "acId", a.get("id"), "title", title, "content", "新商机:" + title);
	}

	/**
	 * Walks the row depth-first and collects leaf texts in layout order. Every non-ViewGroup leaf
	 * must be a TextView, or the cast fails.
	 */
	private List<String> texts(View row) {
		List<String> out = new ArrayList<String>();
		ViewGroup group = (ViewGroup) row;
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ViewGroup) {
				out.addAll(texts(v));
			} else if (v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void listsBizMessagesJoinedAndStateAndOpensTheBiz() throws Exception {
		// Uses the same local database the screen uses. The unread row inserted here lets the test
		// prove that opening the screen empties MESSAGE_BIZ, whose count is 0 afterwards.
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.insert(DatabaseHelper.MESSAGE_BIZ, new String[] { "msg_id", "title", "content", "is_read", "biz_id", "createTime" },
				new Object[] { 1, "校园卡", "新商机", "0", 1, "2016-05-01 10:00:00" });
		// Three windows give three states: running since 2016 and ending in 2099 is 进行中, starting
		// in 2099 is 未开始, and ended on 2016-05-31 is 已结束. The expected row order is the reverse of
		// this seeding order.
		Map<String, Object> doing = biz("校园卡办理", "2016-01-01", "2099-12-31", 2, 3);
		biz("流量包", "2099-01-01", "2099-12-31", 3);
		biz("旧活动", "2016-01-01", "2016-05-31");
		// A message for user 3 about the same activity. Waiting for exactly three rows shows that
		// it is not listed.
		server.store.message("message_biz", 3, "acId", doing.get("acId"), "title", "别人的", "content", "别人的");

		final BizMsgActivity screen = Robolectric.buildActivity(BizMsgActivity.class).setup().get();
		// The ListView carries header views, so rows are read from the wrapped adapter, where
		// position 0 is the first message.
		final ListAdapter rows = ((HeaderViewListAdapter) ((android.widget.ListView) screen.findViewById(R.id.biz_msg_list))
				.getAdapter()).getWrappedAdapter();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 3;
			}
		});
		assertTrue(TestSupport.texts(screen).contains("商机广场"));
		// By the time the rows have loaded, the screen has already deleted the local business
		// messages.
		assertEquals(0, db.getCount(DatabaseHelper.MESSAGE_BIZ));
		assertEquals(Arrays.asList("旧活", "旧活动", "新商机:旧活动", "有效期至2016-05-31", "未参与", "已结束"),
				texts(rows.getView(0, null, null)));
		assertEquals(Arrays.asList("流量", "流量包", "新商机:流量包", "有效期至2099-12-31", "未参与", "未开始"),
				texts(rows.getView(1, null, null)));
		View row = rows.getView(2, null, null);
		assertEquals(Arrays.asList("校园", "校园卡办理", "新商机:校园卡办理", "有效期至2099-12-31", "已参与", "进行中"), texts(row));

		// The row comes from getView and is not attached to the list, yet performClick still
		// starts the detail screen. The click handling must therefore sit on the row view itself.
		row.performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(BizShowActivity.class.getName(), intent.getComponent().getClassName());
		// biz_key is the activity id and msg_key is the message id. is_join is the string "1"
		// because user 2 is in joinIds, and biz_state 1 goes with the running state.
		assertEquals(doing.get("acId"), intent.getIntExtra("biz_key", 0));
		assertEquals(1, intent.getIntExtra("is_read", 0));
		assertEquals(doing.get("id"), intent.getIntExtra("msg_key", 0));
		assertEquals("1", intent.getStringExtra("is_join"));
		assertEquals(1, intent.getIntExtra("biz_state", -1));
		assertEquals("from_message", intent.getStringExtra("from_message_key"));
	}

	@Test
	public void noBizMessagesShowsTheEmptyBlock() throws Exception {
		final BizMsgActivity screen = Robolectric.buildActivity(BizMsgActivity.class).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.msg_show_layout).isShown();
			}
		});
		assertFalse(screen.findViewById(R.id.biz_msg_list).isShown());
	}
}
