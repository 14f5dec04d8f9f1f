/*
 * Checks the score screen's two lists against sales records seeded into StubServer. The earned
 * list shows orders the logged-in user created that someone else processed. The sent list shows
 * orders the logged-in user processed for others. Each test starts a fresh server and logs in as
 * zhangsan, so no record outlives its test.
 */
package com.selvovel.www.proj.v1.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreMainActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// 张三's order processed by the admin, 李四's order processed by 张三, 张三's order not yet processed
		order(2, "张三", 1, 2, "15", "D1(夏季促销)星光超市");
		order(3, "李四", 2, 2, "8", "D2(夏季促销)明月商店");
		// This order has state 0 and resolveUserId 0, so it is unprocessed; it is seeded only so
		// the test can prove it never reaches the earned list.
		order(2, "张三", 0, 0, "0", "D3(夏季促销)新华书店");
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Adds one sale record. saleNo is the first two characters of name, so "D1(夏季促销)星光超市" gives
	 * "D1", which the earned-list assertion expects. The status text is "已处理" only when state is
	 * 2. beans sets both saleScore and saleFinalScore.
	 */
	private void order(int userId, String userName, int resolveUserId, int state, String beans, String name) {
		server.store.list("sales").add(Store.rec("id", server.store.nextId(), "saleNo", name.substring(0, 2),
				"saleName", name, "activityId", 100, "custName", "客户", "linkManName", "王五", "linkMobile", "13900000005",
				"resolveDateStr", "2026-12-20", "createUserId", userId, "createUserName", userName, "createDateStr",
				"2026-12-15 10:00:00", "state", state, "status", state == 2 ? "已处理" : "未处理", "saleMoneyPay",
				new BigDecimal("25"), "saleMoneyPaid", BigDecimal.ZERO, "saleMoneyNoPay", new BigDecimal("25"),
				"saleScore", new BigDecimal(beans), "saleFinalScore", new BigDecimal(beans), "resolveUserId",
				resolveUserId, "memo", ""));
	}

	@Test
	public void beansEarnedAndBeansSent() throws Exception {
		ScoreMainActivity score = Robolectric.buildActivity(ScoreMainActivity.class).setup().get();
		ListView earned = (ListView) score.findViewById(R.id.wodejifen_list);
		// Rows arrive asynchronously, so the test waits for the count and the named row before
		// collecting the screen's texts.
		TestSupport.waitForRows(earned, 1);
		TestSupport.waitForRow(earned, "D1(夏季促销)星光超市");
		List<String> texts = TestSupport.texts(score);
		assertTrue(texts.containsAll(Arrays.asList("D1(夏季促销)星光超市", "张三    处理时间:2026-12-20", "15", "D1")));
		assertFalse(texts.contains("D3(夏季促销)新华书店"));

		// Clicking my_send_score switches to the sent list, and the D1 text must then be gone.
		// With a row present, msg_show_layout is expected to be GONE.
		score.findViewById(R.id.my_send_score).performClick();
		ListView sent = (ListView) score.findViewById(R.id.send_score_list);
		TestSupport.waitForRows(sent, 1);
		TestSupport.waitForRow(sent, "D2(夏季促销)明月商店");
		texts = TestSupport.texts(score);
		assertTrue(texts.containsAll(Arrays.asList("D2(夏季促销)明月商店", "李四    处理时间:2026-12-20", "8")));
		assertFalse(texts.contains("D1(夏季促销)星光超市"));
		assertEquals(View.GONE, score.findViewById(R.id.msg_show_layout).getVisibility());
	}
}
