/*
 * Checks the notice screen, which loads a notice page into a WebView and exposes a JavaScript
 * interface named "notice". Calling its showNotifyMsg, as the page would on load, fetches notices
 * from the server and returns them to the page by loading a "javascript:show(...)" URL. Opening
 * the screen also deletes local notice messages. When the server has no notices, an empty block
 * replaces the web view.
 */
package com.selvovel.www.proj.v1.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageNoticeHtmlActivityTest {

	private StubServer server;
	private MessageNoticeHtmlActivity screen;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the screen and calls its interface as the notice page does on load */
	private void openAndLoadPage() throws Exception {
		// Robolectric runs no page scripts, so the test looks up the registered interface object
		// and calls showNotifyMsg itself by reflection. setAccessible covers an interface class
		// that is not public.
		screen = Robolectric.buildActivity(MessageNoticeHtmlActivity.class).setup().get();
		web = (WebView) screen.findViewById(R.id.notice_webView);
		assertEquals("https://app.example/proj/notice/index.html", shadowOf(web).getLastLoadedUrl());
		Object notice = shadowOf(web).getJavascriptInterface("notice");
		Method show = notice.getClass().getMethod("showNotifyMsg");
		show.setAccessible(true);
		show.invoke(notice);
	}

	@Test
	public void marksNoticesReadAndHandsThemToThePage() throws Exception {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		// An unread local notice, so the test can show that opening the screen empties
		// MESSAGE_NOTICE.
		db.insert(DatabaseHelper.MESSAGE_NOTICE, new String[] { "msg_id", "title", "content", "is_read", "sale_id", "createTime" },
				new Object[] { 1, "放假通知", "收到管理员发来的通知:放假通知", "0", 0, "2016-05-01 10:00:00" });
		// Two notices with different createTimeStr values. The later one, the meeting notice, is
		// expected first in the data array.
		server.store.list("notices").add(Store.rec("id", server.store.nextId(), "title", "放假通知", "content",
				"<p>五一放假三天</p>", "createUserName", "管理员", "createTimeStr", "2016-04-28 10:00"));
		server.store.list("notices").add(Store.rec("id", server.store.nextId(), "title", "会议通知", "content",
				"<p>周一开会</p>", "createUserName", "管理员", "createTimeStr", "2016-05-02 10:00"));
		openAndLoadPage();
		assertTrue(TestSupport.texts(screen).contains("消息通知"));
		assertEquals(0, db.getCount(DatabaseHelper.MESSAGE_NOTICE));
		// The fetch runs asynchronously, so the test polls for the callback URL.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith("javascript:show(");
			}
		});
		String url = shadowOf(web).getLastLoadedUrl();
		// Strips the "javascript:show(" prefix and the final character to leave the JSON argument.
		// This relies on the URL being exactly show(<json>).
		JSONObject obj = new JSONObject(url.substring("javascript:show(".length(), url.length() - 1));
		assertEquals(2, obj.getJSONArray("data").length());
		assertEquals("会议通知", obj.getJSONArray("data").getJSONObject(0).getString("title"));
		// HTML content reaches the page unchanged.
		assertEquals("<p>五一放假三天</p>", obj.getJSONArray("data").getJSONObject(1).getString("content"));
		assertTrue(web.isShown());
		assertFalse(screen.findViewById(R.id.msg_show_layout).isShown());
	}

	@Test
	public void noNoticesShowsTheEmptyBlock() throws Exception {
		openAndLoadPage();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.msg_show_layout).isShown();
			}
		});
		assertFalse(web.isShown());
	}
}
