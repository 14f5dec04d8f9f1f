/*
 * Opens BizShowActivity, a web page view of one biz, after admin has saved a running biz that
 * names user 2 and zhangsan has logged in. showsTheBizPage starts it with only the biz id and also
 * fetches that page from the stub server to check its content. fromMessage builds the intent a biz
 * message sends. The second test uses it to check that opening marks the message read, that
 * joining records user 2, and that a joined message shows a disabled button.
 */
package com.selvovel.www.proj.v1.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BizShowActivityTest {

	private StubServer server;
	private Map<String, Object> biz;
	private int bizId;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// admin shares a running biz with zhangsan, who gets its message
		TestSupport.login("admin", "admin123");
		new HttpService(RuntimeEnvironment.getApplication()).saveBiz("<p>买一送一</p>", "买一送一", "2020-01-01",
				"2099-12-31", "春季促销", "", "2", "");
		// Kept as a field because the join test reads joinIds from this same map, relying on the
		// stub changing the record in place.
		biz = server.store.list("activities").get(0);
		bizId = (Integer) biz.get("id");
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opened as BizMsgActivity opens a biz message */
	private BizShowActivity fromMessage(String isJoin) {
		Map<String, Object> msg = server.store.list("messages").get(0);
		// is_join arrives as a string. With "0" the join button shows; with "1" the button reads
		// as already joined and is disabled.
		Intent intent = new Intent().putExtra("biz_key", bizId).putExtra("is_read", 0).putExtra("msg_key", (Integer) msg.get("id"))
				.putExtra("is_join", isJoin).putExtra("biz_state", 1).putExtra("from_message_key", "from_message");
		return Robolectric.buildActivity(BizShowActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheBizPage() throws Exception {
		// SaleActivity's 商机详情 passes only the id
		BizShowActivity a = Robolectric.buildActivity(BizShowActivity.class, new Intent().putExtra("biz_key", bizId)).setup().get();
		String url = "http://shop.example/proj/activity/activitejoin.html?" + bizId;
		// When opened this way, only the biz id follows the "?" in the page URL, and the bottom
		// button stays hidden.
		assertEquals(url, shadowOf((WebView) a.findViewById(R.id.biz_show_vebview)).getLastLoadedUrl());
		assertEquals(View.GONE, a.findViewById(R.id.bottomBtn).getVisibility());
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page, page.contains("春季促销") && page.contains("<p>买一送一</p>") && page.contains("2099-12-31"));
	}

	@Test
	public void fromAMessageMarksItReadAndJoins() throws Exception {
		final Map<String, Object> msg = server.store.list("messages").get(0);
		// isRead is stored as the string "0" or "1", not as a number.
		assertEquals("0", msg.get("isRead"));
		final BizShowActivity a = fromMessage("0");
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Marking the message read goes through an asynchronous request, so the stored map
				// is polled until it changes.
				return "1".equals(msg.get("isRead"));
			}
		});
		Button join = (Button) a.findViewById(R.id.bottomBtn);
		assertEquals(View.VISIBLE, join.getVisibility());
		join.performClick();
		TestSupport.waitForToast("参与成功");
		List<?> joined = (List<?>) biz.get("joinIds");
		// User 2 is zhangsan, the one who tapped join.
		assertEquals(Arrays.asList(2), joined);

		// the messages page then marks the biz joined ("1")
		Button again = (Button) fromMessage("1").findViewById(R.id.bottomBtn);
		assertEquals("您已经参与此商机", again.getText().toString());
		assertFalse(again.isEnabled());
	}
}
