/*
 * Robolectric tests of exchanging beans earned in a biz. setUp seeds the stub store with a biz
 * created by user 1 and shared with user 2, plus one processed sale by user 2 whose final score is
 * 30, builds a matching Biz for intents and logs in as user 2. apply() opens ScoreApplyActivity
 * and waits until its usable total has loaded. The tests submit a valid request and check the
 * stored exchange, the message to the creator and the updated totals; refuse zero and over-limit
 * amounts; and list a request made through HttpService, then approve it as admin.
 */
package com.selvovel.www.proj.v1.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

/** 张三 has 30 beans credited in a biz of the admin's and exchanges them */
@RunWith(RobolectricTestRunner.class)
public class ScoreExchangeTest {

	private StubServer server;
	/**
	 * Only id, title and creator are set; this is what the screens receive as the biz extra.
	 */
	private Biz biz;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The same id links the activity record, the sale's activityId and the Biz object.
		int bizId = server.store.nextId();
		server.store.list("activities").add(Store.rec("id", bizId, "desc", "夏季促销", "title", "夏季促销",
				"startTimeStr", "2026-01-01", "endTimeStr", "2099-12-31", "status", "0", "creatUserId", 1,
				"contentHtml", "<p>夏季促销</p>", "userIds", new ArrayList<Integer>(Arrays.asList(2)),
				"productIds", new ArrayList<Integer>()));
		// The sale's saleFinalScore of 30 is the total the apply screen is expected to show.
		server.store.list("sales").add(Store.rec("id", server.store.nextId(), "saleNo", "D1", "saleName",
				"D1(夏季促销)星光超市", "activityId", bizId, "custName", "星光超市", "linkManName", "王五", "linkMobile",
				"13900000005", "resolveDateStr", "2026-12-20", "createUserId", 2, "createUserName", "张三",
				"createDateStr", "2026-12-15 10:00:00", "state", 2, "status", "已处理", "saleMoneyPay", new BigDecimal("75"),
				"saleMoneyPaid", BigDecimal.ZERO, "saleMoneyNoPay", new BigDecimal("75"), "saleScore", new BigDecimal("30"),
				"saleFinalScore", new BigDecimal("30"), "resolveUserId", 1, "memo", ""));
		biz = new Biz();
		biz.setId(bizId);
		biz.setTitle("夏季促销");
		biz.setCreatUserId(1);
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** ScoreApplyActivity as BizOptActivity's 兑换申请 starts it, with its totals loaded */
	private ScoreApplyActivity apply() throws Exception {
		final ScoreApplyActivity apply = Robolectric.buildActivity(ScoreApplyActivity.class,
				new Intent().putExtra("biz", biz)).setup().get();
		// Totals arrive asynchronously; an empty score_canuse text means they have not loaded yet.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(apply, R.id.score_canuse).length() > 0;
			}
		});
		return apply;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void exchangeRequestForTheBiz() throws Exception {
		ScoreApplyActivity apply = apply();
		assertEquals("30", text(apply, R.id.score_total));
		assertEquals("0", text(apply, R.id.score_doing));
		// The change field starts at the full usable amount and is overwritten with 12.
		assertEquals("30", text(apply, R.id.score_change));
		((TextView) apply.findViewById(R.id.score_change)).setText("12");
		apply.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("申请已提交");
		TestSupport.waitForFinish(apply);
		Map<String, Object> e = server.store.list("exchanges").get(0);
		// The exchange is stored with status 0; compareTo ignores scale, so a stored 12.00 also
		// passes.
		assertEquals(0, e.get("status"));
		assertEquals(0, new BigDecimal("12").compareTo((BigDecimal) e.get("changeScore")));
		Map<String, Object> message = server.store.list("messages").get(0);
		assertEquals("message_exchange", message.get("type"));
		// The message goes to user 1, the biz's creator.
		assertEquals(1, message.get("userId"));

		// Reopening reloads the totals: 12 now in progress and 30 − 12 = 18 usable.
		apply = apply();
		assertEquals("12", text(apply, R.id.score_doing));
		assertEquals("18", text(apply, R.id.score_canuse));
	}

	@Test
	public void zeroOrMoreThanUsableIsRefused() throws Exception {
		ScoreApplyActivity apply = apply();
		TextView change = (TextView) apply.findViewById(R.id.score_change);
		// Each refusal shows its toast and leaves the screen open; 40 exceeds the 30 usable.
		change.setText("0");
		apply.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("旺豆兑换数不能为0");
		change.setText("40");
		apply.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("可兑换的旺豆只有30个");
		assertFalse(apply.isFinishing());
		// Neither attempt reached the store.
		assertEquals(0, server.store.list("exchanges").size());
	}

	@Test
	public void myRequestsAndApprovingOne() throws Exception {
		// The request is made through HttpService directly, without the apply screen.
		new HttpService(RuntimeEnvironment.getApplication()).saveScoreApply(biz.getId(), "12");
		// from the messages page, no extras
		ScoreApplyDetailActivity mine = Robolectric.buildActivity(ScoreApplyDetailActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.sapp_list);
		TestSupport.waitForRows(list, 1);
		assertTrue(TestSupport.texts(mine).containsAll(Arrays.asList("申请人: 张三", "手机号: 13800000002",
				"兑换旺豆: 12", "相关商机: 夏季促销", "待审批")));

		TestSupport.login("admin", "admin123");
		ScoreApplyDetailActivity approve = Robolectric.buildActivity(ScoreApplyDetailActivity.class).setup().get();
		list = (ListView) approve.findViewById(R.id.sapp_list);
		// For admin the default view is empty; clicking duihuan_app then lists the one request.
		final View none = approve.findViewById(R.id.msg_show_layout);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return none.isShown();
			}
		});
		approve.findViewById(R.id.duihuan_app).performClick();
		TestSupport.waitForRows(list, 1);
		View row = list.getChildAt(list.getHeaderViewsCount());
		// Clicks sapply_status_image3 on the first row after the headers; the approved image shows
		// once the reply has come back.
		row.findViewById(R.id.sapply_status_image3).performClick();
		final View approved = row.findViewById(R.id.sapply_status_image);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return approved.isShown();
			}
		});
		// Approval sets status 1 and adds a second message, addressed to the requester, user 2.
		assertEquals(1, server.store.list("exchanges").get(0).get("status"));
		Map<String, Object> message = server.store.list("messages").get(1);
		assertEquals("message_exchange", message.get("type"));
		assertEquals(2, message.get("userId"));
	}
}
