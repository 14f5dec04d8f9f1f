/*
 * Tests the biz page SaleActivity with its data held in StubServer. biz saves a biz through
 * HttpService as whoever is logged in and returns the newest activities record; sale writes an
 * order straight into the sales table; open builds the Intent from a Biz made from that record
 * plus a biz_flag. The first test has admin create a biz joined by users 2 and 3 and add orders,
 * then opens it as zhangsan with flag 0. The second opens bizes that zhangsan created, with flag
 * 1, to check the share date rules and the two share paths.
 */
package com.selvovel.www.proj.v1.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.user.UserSelectActivity;
import com.selvovel.www.proj.v1.biz.Biz;
import com.selvovel.www.proj.v1.biz.BizOptActivity;
import com.selvovel.www.proj.v1.biz.BizShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SaleActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A biz saved through the app's call by the logged-in user; its record */
	private Map<String, Object> biz(String title, String start, String end, String userIds) throws Exception {
		new HttpService(RuntimeEnvironment.getApplication()).saveBiz(title, title, start, end, title, "", userIds, "");
		List<Map<String, Object>> all = server.store.list("activities");
		// Relies on saveBiz appending its record, so the newest record is the last one.
		return all.get(all.size() - 1);
	}

	/** An order as the orders' endpoints keep it (table "sales") */
	private void sale(Object bizId, int userId, String userName, String cust, String no, String date, int finalScore,
			int score, int state) {
		// Ids come from the store's counter, the same sequence used for the other store records.
		server.store.list("sales").add(Store.rec("id", server.store.nextId(), "activityId", bizId, "custName", cust,
				"saleNo", no, "createDateStr", date, "createUserId", userId, "createUserName", userName,
				"saleFinalScore", finalScore, "saleScore", score, "state", state));
	}

	/** Started as BizFragment opens a row */
	private SaleActivity open(Map<String, Object> rec, int flag) {
		Biz biz = new Biz();
		biz.setId((Integer) rec.get("id"));
		biz.setTitle((String) rec.get("title"));
		biz.setStartTime((String) rec.get("startTimeStr"));
		biz.setEndTime((String) rec.get("endTimeStr"));
		biz.setCreatUserId((Integer) rec.get("creatUserId"));
		Bundle data = new Bundle();
		data.putSerializable("biz", biz);
		// biz_flag 0 shows the new order entry and hides share, while 1 does the opposite, as the
		// two tests assert.
		data.putInt("biz_flag", flag);
		return Robolectric.buildActivity(SaleActivity.class, new Intent().putExtras(data)).setup().get();
	}

	private String text(SaleActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void waitForRows(final ListView list, final int n) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Counts adapter items rather than laid-out children, so the rows need not be
				// drawn yet.
				return list.getAdapter().getCount() == n;
			}
		});
	}

	@Test
	public void joinedBizShowsMyOrdersAndBeansAndOpensPageOrderAndMenu() throws Exception {
		TestSupport.login("admin", "admin123");
		// userIds "2,3" puts users 2 and 3 into admin's biz; the orders below give their names as
		// 张三 and 李四.
		Map<String, Object> rec = biz("春季促销", "2020-01-01", "2099-12-31", "2,3");
		// Store.now supplies the current date string, so D002 and D003 fall on today.
		String today = Store.now();
		sale(rec.get("id"), 2, "张三", "王老板", "D001", "2020-02-01 10:00:00", 8, 8, 2);
		sale(rec.get("id"), 2, "张三", "李先生", "D002", today, 10, 10, 2);
		// D003 is in state 0 with final score 0, and its score of 5 is what nofeed_score must
		// show.
		sale(rec.get("id"), 2, "张三", "赵", "D003", today, 0, 5, 0);
		sale(rec.get("id"), 3, "李四", "钱老板", "D004", today, 7, 7, 2);
		TestSupport.login("zhangsan", "123456");
		// Opened by zhangsan with flag 0, the list must hold only the three orders of user 2,
		// leaving out 李四's D004.
		final SaleActivity a = open(rec, 0);

		assertEquals("春季促销", text(a, R.id.titlebar_title));
		assertEquals("有效期至2099-12-31", text(a, R.id.aend_time));
		ListView list = (ListView) a.findViewById(R.id.sail_list);
		waitForRows(list, 3);
		// getView with a null convertView builds a detached row for position 1, which must be
		// D002.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("李先生(D002)", ((TextView) row.findViewById(R.id.sale_title)).getText().toString());
		assertEquals(today + " 张三下单", ((TextView) row.findViewById(R.id.sale_content)).getText().toString());
		assertEquals("+10", ((TextView) row.findViewById(R.id.sale_status)).getText().toString());
		// The round icon shows the first two characters of the customer name, while row 0 shows 客户
		// instead.
		assertEquals("李先", ((TextView) row.findViewById(R.id.sale_title_img_txt)).getText().toString());
		assertEquals("客户", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.sale_title_img_txt)).getText().toString());
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// total_score 18 is 8 + 10, the final scores of D001 and D002, which are in state
				// 2. today_score 10 is 10 + 0 for today's D002 and D003. nofeed_score 5 is the
				// score of D003, which is still in state 0.
				return text(a, R.id.total_score).equals("18");
			}
		});
		assertEquals("10", text(a, R.id.today_score));
		assertEquals("5", text(a, R.id.nofeed_score));

		// Clicking the detached row still runs its listener, which starts DetailActivity with the
		// Sale under sale_key.
		row.performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("D002", ((Sale) detail.getSerializableExtra("sale_key")).getSaleNo());

		a.findViewById(R.id.biz_detail).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(BizShowActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(rec.get("id"), page.getIntExtra("biz_key", 0));

		// With flag 0 the share entry is hidden, and the new order entry opens BizOptActivity
		// carrying the same Biz.
		assertEquals(View.GONE, a.findViewById(R.id.share_layout).getVisibility());
		a.findViewById(R.id.new_sale_layout).performClick();
		Intent menu = shadowOf(a).getNextStartedActivity();
		assertEquals(BizOptActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("春季促销", ((Biz) menu.getSerializableExtra("biz")).getTitle());
	}

	@Test
	public void sharingMyBizChecksItsDatesThenSharesToFriendsOrPartners() throws Exception {
		TestSupport.login("zhangsan", "123456");
		// A biz that has not started yet may not be shared, and with flag 1 the new order entry is
		// hidden.
		SaleActivity early = open(biz("未开始", "2099-01-01", "2099-12-31", ""), 1);
		assertEquals(View.GONE, early.findViewById(R.id.new_sale_layout).getVisibility());
		early.findViewById(R.id.share_layout).performClick();
		assertEquals("此商机尚未开始,不能分享", TestSupport.toastText());
		SaleActivity ended = open(biz("已结束", "2020-01-01", "2020-01-31", ""), 1);
		ended.findViewById(R.id.share_layout).performClick();
		assertEquals("此商机已经结束,不能分享", TestSupport.toastText());

		Map<String, Object> rec = biz("进行中", "2020-01-01", "2099-12-31", "");
		// 李四's single order must be listed; sharing is only tried once the list has loaded.
		sale(rec.get("id"), 3, "李四", "钱老板", "D004", Store.now(), 7, 7, 2);
		SaleActivity a = open(rec, 1);
		ListView list = (ListView) a.findViewById(R.id.sail_list);
		waitForRows(list, 1);
		a.findViewById(R.id.share_layout).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.biz_share_friends).performClick();
		// Sharing to friends starts a chooser, and the ACTION_SEND Intent inside it carries the
		// title, a newline and the join link with the biz id and 2.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		Intent send = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The whole text is the assertion message, so a failure shows what was actually sent.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains(
				"进行中\nhttp://share.example/proj/activity/activitejoin.html?" + rec.get("id") + "&2"));

		a.findViewById(R.id.share_layout).performClick();
		// The sheet is fetched again as the latest dialog after the second tap on share_layout,
		// before choosing partners.
		ShadowDialog.getLatestDialog().findViewById(R.id.biz_share_hehuoren).performClick();
		Intent partners = shadowOf(a).getNextStartedActivity();
		assertEquals(UserSelectActivity.class.getName(), partners.getComponent().getClassName());
		assertEquals(rec.get("id"), partners.getIntExtra("biz_id", 0));
	}
}
