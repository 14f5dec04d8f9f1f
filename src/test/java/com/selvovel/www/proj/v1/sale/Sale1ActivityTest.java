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
import com.selvovel.www.proj.v1.biz.Biz;
import com.selvovel.www.proj.v1.biz.ProductSingleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Sale1ActivityTest {

	private StubServer server;
	private Sale1Activity sale;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		int bizId = server.store.nextId();
		int water = server.store.nextId();
		int tea = server.store.nextId();
		server.store.list("products").add(Store.rec("proId", water, "proName", "矿泉水", "proNo", "C1", "proPrice", 8,
				"proPriceSale", 12.5, "proScore", 5, "proUnit", "箱", "proCreateId", 1));
		server.store.list("products").add(Store.rec("proId", tea, "proName", "茶叶", "proNo", "C2", "proPrice", 60,
				"proPriceSale", 80, "proScore", 20, "proUnit", "盒", "proCreateId", 1));
		server.store.list("activities").add(Store.rec("id", bizId, "desc", "夏季促销", "title", "夏季促销",
				"startTimeStr", "2026-01-01", "endTimeStr", "2099-12-31", "status", "0", "creatUserId", 1,
				"contentHtml", "<p>夏季促销</p>", "userIds", new ArrayList<Integer>(Arrays.asList(2)),
				"productIds", new ArrayList<Integer>(Arrays.asList(water, tea))));
		TestSupport.login("zhangsan", "123456");
		Biz biz = new Biz();
		biz.setId(bizId);
		biz.setTitle("夏季促销");
		biz.setStartTime("2026-01-01");
		biz.setEndTime("2099-12-31");
		biz.setCreatUserId(1);
		// as BizOptActivity's 新增订单 starts it
		sale = Robolectric.buildActivity(Sale1Activity.class, new Intent().putExtra("biz", biz)).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the product picker from the order, ticks the product and confirms */
	private void pickProduct(String name) throws Exception {
		sale.findViewById(R.id.add).performClick();
		Intent intent = shadowOf(sale).getNextStartedActivity();
		assertEquals(ProductSingleActivity.class.getName(), intent.getComponent().getClassName());
		ProductSingleActivity single = Robolectric.buildActivity(ProductSingleActivity.class, intent).setup().get();
		final ListView list = (ListView) single.findViewById(R.id.product_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.product_name)).getText().toString())) {
				row.findViewById(R.id.pro_status_image).performClick();
			}
		}
		single.findViewById(R.id.confirm_btn).performClick();
		ShadowActivity shadow = shadowOf(single);
		assertTrue(single.isFinishing());
		shadowOf(sale).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	private void set(int id, String text) {
		((TextView) sale.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) sale.findViewById(id)).getText().toString();
	}

	private void waitForLines(final int n) throws Exception {
		final ListView lines = (ListView) sale.findViewById(R.id.sail1_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return lines.getAdapter() != null && lines.getAdapter().getCount() == n && lines.getChildCount() == n;
			}
		});
	}

	@Test
	public void newOrderWithTwoProductLines() throws Exception {
		assertEquals("夏季促销", text(R.id.biz_name));
		pickProduct("矿泉水");
		assertEquals("矿泉水", text(R.id.sale_product_name));
		assertEquals("12.5", text(R.id.sale_price));
		set(R.id.sale_count, "2");
		assertEquals("25.0", text(R.id.sale_pay));
		set(R.id.company_name, "星光超市");
		set(R.id.sale_lineman_name, "王五");
		set(R.id.sale_link_mobile, "13900000005");
		set(R.id.custor_name, "赵六");
		set(R.id.link_mobile, "13900000006");
		sale.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("保存成功");
		waitForLines(1);
		assertTrue(TestSupport.texts(sale).contains("矿泉水"));
		assertTrue(TestSupport.texts(sale).contains("25.0"));

		pickProduct("茶叶");
		sale.findViewById(R.id.save_update).performClick();
		waitForLines(2);
		assertTrue(TestSupport.texts(sale).contains("茶叶"));

		List<Map<String, Object>> orders = server.store.list("sales");
		assertEquals(1, orders.size());
		Map<String, Object> order = orders.get(0);
		assertEquals("星光超市", order.get("custName"));
		assertEquals(2, order.get("createUserId"));
		assertEquals(text(R.id.sale_no), order.get("saleNo"));
		// 2 x 5 beans + 1 x 20 beans, none credited yet
		assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) order.get("saleScore")));
		assertEquals(2, server.store.list("saleLines").size());
		Map<String, Object> message = server.store.list("messages").get(0);
		assertEquals("message_sale_applie", message.get("type"));
		assertEquals(1, message.get("userId"));
		assertEquals(order.get("id"), message.get("saleId"));
	}

	@Test
	public void savingOrPickingWithoutProductIsRefused() throws Exception {
		sale.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("请选择一个产品");
		assertEquals(0, server.store.list("sales").size());

		sale.findViewById(R.id.sale_product_name).performClick();
		Intent intent = shadowOf(sale).getNextStartedActivity();
		assertEquals(server.store.list("activities").get(0).get("id"), intent.getIntExtra("acId", 0));
		ProductSingleActivity single = Robolectric.buildActivity(ProductSingleActivity.class, intent).setup().get();
		final ListView list = (ListView) single.findViewById(R.id.product_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		single.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitForToast("请选择一个产品");
		assertTrue(!single.isFinishing());
	}
}
