/*
 * Drives the app's push receivers inside Robolectric by sending broadcasts and running the main
 * looper. It then checks the shadow NotificationManager, the local message database and the
 * messages list. Each test starts a StubServer and logs in a seeded account in setUp. Tests that
 * need a push first make the server record one in its "pushes" list, then replay that record's
 * message body through deliverPush, so the server's data and the received broadcast agree.
 * tearDown stops the server so the next test starts from a fresh store.
 */
package com.selvovel.www.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.main.MainActivity;
import com.selvovel.www.proj.saolou.SaolouMessageActivity;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {

	private StubServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		app = RuntimeEnvironment.getApplication();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Delivers the stand-in's latest push to the user's alias the way JPush does */
	private void deliverPush(String alias) {
		// Only the last recorded push is taken, so call this right after the action that produced
		// it; the alias check fails the test if that push went to a different alias than expected.
		List<Map<String, Object>> pushes = server.store.list("pushes");
		Map<String, Object> push = pushes.get(pushes.size() - 1);
		assertEquals(alias, push.get("alias"));
		deliver((String) push.get("message"));
	}

	private void deliver(String message) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		// An intent filter matches only when it lists every category on the intent, so the
		// receiver must declare the app package as a category to get this broadcast.
		intent.addCategory("com.selvovel.www");
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs the receiver before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private String opens(Notification n) {
		// Reads the intent saved inside the notification's PendingIntent through its shadow and
		// returns the explicit component class it would open.
		return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	private String text(Notification n, int id) {
		// Inflates the notification's RemoteViews against the app context so the text set on a
		// view id can be read back; the view must be a TextView.
		return ((TextView) n.contentView.apply(app, null).findViewById(id)).getText().toString();
	}

	@Test
	public void pushShowsNotificationStoresRowAndReloadsMessagesPage() throws Exception {
		// The tab screen is built first so the messages page exists. The wait for "refresh_time"
		// lets its first load finish before the push arrives.
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.prefs().contains("refresh_time");
			}
		});
		// The returned record carries the server-made createTimeStr, which the expected title uses
		// as title + " (" + createTimeStr + ") ".
		Map<String, Object> m = server.store.message("message_biz", 2, "acId", 9, "title", "校园卡", "content", "张三分享了商机校园卡");
		deliverPush("2_sjb");

		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		assertEquals("校园卡 (" + m.get("createTimeStr") + ") ", text(n, R.id.content_title));
		assertEquals("张三分享了商机校园卡", text(n, R.id.content_cont));
		assertEquals(MainActivity.class.getName(), opens(n));
		DBManager db = new DBManager(app);
		// One stored row, and its largest biz_id (9) equals the acId of the pushed message.
		assertEquals(1, db.getCount(DatabaseHelper.MESSAGE_BIZ));
		assertEquals(9, db.getMaxMsgId(DatabaseHelper.MESSAGE_BIZ, "biz_id"));

		ListView list = (ListView) tabs.findViewById(R.id.message_list);
		// The list has header views, so its adapter is a HeaderViewListAdapter; unwrapping it
		// means index 0 is the first data row, not a header.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		final ListView parent = list;
		// Polls until the pushed content's row shows count "1". Rows are rebuilt with getView on
		// each poll, so this returns false until the page has reloaded.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < rows.getCount(); i++) {
					View row = rows.getView(i, null, parent);
					if ("张三分享了商机校园卡".equals(((TextView) row.findViewById(R.id.message_content)).getText().toString())) {
						return "1".equals(((TextView) row.findViewById(R.id.message_count)).getText().toString());
					}
				}
				return false;
			}
		});
	}

	@Test
	public void taskPushOpensTaskMessagesAndMalformedPushIsIgnored() throws Exception {
		server.store.message("message_task", 2, "title", "扫楼任务", "content", "请完成一号楼");
		deliverPush("2_sjb");
		// The non-JSON payload comes after the valid push; the count staying at 1 shows it made no
		// notification and threw nothing out of the receiver.
		deliver("not json");
		assertEquals(1, notifications().size());
		assertEquals(SaolouMessageActivity.class.getName(), opens(notifications().get(0)));
	}

	@Test
	public void notificationReceiverShowsItsNotification() {
		// A separate custom action; it needs no server data and shows a fixed title and icon.
		app.sendBroadcast(new Intent("com.selvovel.notification"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications().size());
		assertEquals("消息来了，测试一下", text(notifications().get(0), R.id.content_title));
		assertEquals(R.drawable.changjiaxiafa, notifications().get(0).icon);
		assertEquals(MainActivity.class.getName(), opens(notifications().get(0)));
	}
}
