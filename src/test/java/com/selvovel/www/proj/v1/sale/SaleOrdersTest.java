package com.selvovel.www.proj.v1.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

/** An order made by 张三 in a biz of the admin's, seen and processed from the messages page's screens */
@RunWith(RobolectricTestRunner.class)
public class SaleOrdersTest {

	private static final String NO = "D20261215190000000";

	private StubServer server;
	private int saleId;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		int bizId = server.store.nextId();
		server.store.list("activities").add(Store.rec("id", bizId, "desc", "夏季促销", "title", "夏季促销",
				"startTimeStr", "2026-01-01", "endTimeStr", "2099-12-31", "status", "0", "creatUserId", 1,
				"contentHtml", "<p>夏季促销</p>", "userIds", new ArrayList<Integer>(Arrays.asList(2)),
				"productIds", new ArrayList<Integer>()));
		TestSupport.login("zhangsan", "123456");
		// the call Sale1Activity makes: 2 x 矿泉水 at 12.5, 5 beans each
		Map<String, Object> p = new HashMap<String, Object>();
		String[] kv = { "s.proName", "矿泉水", "s.proPrice", "8", "s.saleCusterName", "赵六", "s.saleCusterMobile",
				"13900000006", "s.saleId", "0", "s.saleMoneyPaid", "5", "s.saleMoneyNoPay", "20.0", "s.saleMoneyPay",
				"25.0", "s.saleProCnt", "2", "s.saleProNo", NO, "s.saleProSale", "12.5", "s.saleScore", "10",
				"s.saleFinalScore", "10", "s.saleSocreUnit", "5", "sa.custName", "星光超市", "sa.id", "0",
				"sa.linkManName", "王五", "sa.linkMobile", "13900000005", "sa.resolveDateStr", "2026-12-20",
				"sa.saleNo", NO, "sa.saleName", NO + "(夏季促销)星光超市", "sa.activityId", "" + bizId };
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		String json = new HttpService(RuntimeEnvironment.getApplication()).saveSale(p);
		saleId = new JSONObject(json).getJSONObject("data").getInt("id");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static void waitForRows(final ListView list, final int n) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
				return list.isShown() && rows == n && list.getChildCount() >= list.getAdapter().getCount();
			}
		});
	}

	private static void waitForText(final TextView view, final String text) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void orderLinesFromTheBizOrderList() throws Exception {
		// as SaleActivity opens a row of its order list
		Sale sale = new Sale();
		sale.setId(saleId);
		sale.setCustName("星光超市");
		sale.setSaleNo(NO);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("sale_key", sale))
				.setup().get();
		waitForRows((ListView) detail.findViewById(R.id.sail_detail_list), 1);
		assertTrue(TestSupport.texts(detail).containsAll(Arrays.asList("矿泉水", "12.5", "25.0", "赵六", NO, "等待处理..")));
	}

	@Test
	public void orderMessagesToMeAndMineOpenTheOrder() throws Exception {
		TestSupport.login("admin", "admin123");
		SaleMsgActivity msgs = Robolectric.buildActivity(SaleMsgActivity.class).setup().get();
		ListView list = (ListView) msgs.findViewById(R.id.sale_msg_list);
		waitForRows(list, 1);
		assertTrue(TestSupport.texts(msgs).containsAll(Arrays.asList(NO + "(夏季促销)星光超市", "张三", "订单编号:" + NO,
				"预处理时间:2026-12-20", "联系人:王五", "联系电话:13900000005")));
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(R.drawable.init, shadowOf(row.findViewById(R.id.sale_status).getBackground()).getCreatedFromResId());

		msgs.findViewById(R.id.my_create_sale).performClick();
		final View empty = msgs.findViewById(R.id.msg_show_layout);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.isShown();
			}
		});

		msgs.findViewById(R.id.my_sale).performClick();
		waitForRows(list, 1);
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent next = shadowOf(msgs).getNextStartedActivity();
		assertEquals(SaleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(saleId, next.getIntExtra("sale_key", 0));
		assertEquals(NO, next.getStringExtra("sale_no"));
	}

	@Test
	public void processingTheOrderConfirmsItsLinesAndCreditsTheBeans() throws Exception {
		TestSupport.login("admin", "admin123");
		Intent intent = new Intent().putExtra("sale_key", saleId).putExtra("sale_no", NO);
		ActivityController<SaleDetailActivity> controller = Robolectric.buildActivity(SaleDetailActivity.class, intent)
				.setup();
		SaleDetailActivity detail = controller.get();
		waitForText((TextView) detail.findViewById(R.id.sale_no), NO);
		assertTrue(TestSupport.texts(detail).containsAll(Arrays.asList("星光超市", "王五", "25.0", "未处理")));
		assertTrue(detail.findViewById(R.id.doBtn).isShown());
		// the first commit hides the reject button on purpose (see SaleDetialRejectActivity's test)
		assertEquals(View.GONE, detail.findViewById(R.id.rejectBtn).getVisibility());
		Map<String, Object> message = server.store.list("messages").get(0);
		assertEquals("1", message.get("isRead"));

		detail.findViewById(R.id.doBtn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(SaleResolveActivity.class.getName(), next.getComponent().getClassName());
		SaleResolveActivity resolve = Robolectric.buildActivity(SaleResolveActivity.class, next).setup().get();
		ListView lines = (ListView) resolve.findViewById(R.id.sale_resolve_list);
		waitForRows(lines, 1);
		View row = lines.getChildAt(lines.getHeaderViewsCount());
		((TextView) row.findViewById(R.id.count)).setText("3");
		assertEquals("37.5", ((TextView) row.findViewById(R.id.pay)).getText().toString());
		assertEquals("15", ((TextView) row.findViewById(R.id.saleFinalScore)).getText().toString());
		row.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("处理成功");
		final View done = row.findViewById(R.id.save_update_stauts);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return done.isShown();
			}
		});
		assertEquals("订单明细:1(已处理)", ((TextView) row.findViewById(R.id.detail_shuoming)).getText().toString());

		Map<String, Object> order = server.store.list("sales").get(0);
		assertEquals(2, order.get("state"));
		assertEquals(0, new BigDecimal("15").compareTo((BigDecimal) order.get("saleFinalScore")));
		Map<String, Object> credited = server.store.list("messages").get(1);
		assertEquals("message_score_income", credited.get("type"));
		assertEquals(2, credited.get("userId"));
		assertEquals(saleId, credited.get("saleId"));

		// back on the order: reloaded, processed, no more processing
		controller.pause().resume();
		waitForText((TextView) detail.findViewById(R.id.sale_status), "已处理");
		assertEquals("15", ((TextView) detail.findViewById(R.id.sale_final_score)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.doBtn).getVisibility());
	}

	@Test
	public void rejectingTheOrderSendsTheReason() throws Exception {
		TestSupport.login("admin", "admin123");
		// as SaleDetailActivity's reject button starts it (request 1000)
		SaleDetialRejectActivity reject = Robolectric.buildActivity(SaleDetialRejectActivity.class,
				new Intent().putExtra("saleId", saleId)).setup().get();
		((TextView) reject.findViewById(R.id.reject_content)).setText("价格有误");
		reject.findViewById(R.id.send).performClick();
		TestSupport.waitForToast("保存成功");
		assertTrue(reject.isFinishing());
		assertEquals(1000, shadowOf(reject).getResultCode());
		Map<String, Object> order = server.store.list("sales").get(0);
		assertEquals(3, order.get("state"));
		assertEquals("价格有误", order.get("memo"));
	}
}
