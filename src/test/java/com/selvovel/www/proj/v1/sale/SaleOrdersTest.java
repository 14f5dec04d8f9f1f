/*
 * Robolectric tests that drive a biz's order screens against a StubServer whose in-memory store is
 * shared by app and test: the app writes through HTTP, and the assertions read the store lists
 * "sales", "saleLines" and "messages". Each test starts a fresh stub seeded with two products and
 * one activity holding both, then logs in as zhangsan. An order is either made through
 * Sale1Activity's UI or saved straight through HttpService by saveOrder, and tests that act on it
 * afterwards log in again as admin. Screens the app only requests are built by hand from the
 * intent it recorded.
 */
package com.selvovel.www.proj.v1.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.biz.Biz;
import com.selvovel.www.proj.v1.biz.ProductSingleActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

/** Orders of 张三 in a biz of the admin's: made from the biz menu, seen and processed from the messages page */
@RunWith(RobolectricTestRunner.class)
public class SaleOrdersTest {

	/**
	 * Order number that saveOrder sends as both s.saleProNo and sa.saleNo and inside sa.saleName;
	 * the message, detail and reject checks then look for it on screen.
	 */
	private static final String NO = "D20261215190000000";

	private StubServer server;
	/**
	 * Id the activity gets in the store; it comes from nextId like the product ids, so none of
	 * them clash.
	 */
	private int bizId;
	/**
	 * Set only by saveOrder from the server's reply; tests that never call it leave it 0.
	 */
	private int saleId;
	/**
	 * Filled only by openNewOrder, so the helpers that look up views through it need that call
	 * first.
	 */
	private Sale1Activity sale;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		bizId = server.store.nextId();
		int water = server.store.nextId();
		int tea = server.store.nextId();
		// proPriceSale 12.5 is the price the order shows, and proScore is the beans per unit: 2 x
		// 5 for water plus 1 x 20 for tea gives the 30 asserted in the first test.
		server.store.list("products").add(Store.rec("proId", water, "proName", "矿泉水", "proNo", "C1", "proPrice", 8,
				"proPriceSale", 12.5, "proScore", 5, "proUnit", "箱", "proCreateId", 1));
		server.store.list("products").add(Store.rec("proId", tea, "proName", "茶叶", "proNo", "C2", "proPrice", 60,
				"proPriceSale", 80, "proScore", 20, "proUnit", "盒", "proCreateId", 1));
		// userIds holds 2, the id the server records as createUserId for zhangsan's order, and the
		// new-order message goes to user 1, the creatUserId here; the two productIds are the two
		// rows the picker waits for.
		server.store.list("activities").add(Store.rec("id", bizId, "desc", "夏季促销", "title", "夏季促销",
				"startTimeStr", "2026-01-01", "endTimeStr", "2099-12-31", "status", "0", "creatUserId", 1,
				"contentHtml", "<p>夏季促销</p>", "userIds", new ArrayList<Integer>(Arrays.asList(2)),
				"productIds", new ArrayList<Integer>(Arrays.asList(water, tea))));
		// Logging in before any screen is built makes every request in the test carry zhangsan,
		// unless the test logs in again.
		TestSupport.login("zhangsan", "123456");
	}

	/** The new order screen as BizOptActivity's 新增订单 starts it */
	private void openNewOrder() {
		// Only the id has to match the store; it is the acId the product picker is later started
		// with.
		Biz biz = new Biz();
		biz.setId(bizId);
		biz.setTitle("夏季促销");
		biz.setStartTime("2026-01-01");
		biz.setEndTime("2099-12-31");
		biz.setCreatUserId(1);
		// setup() takes the screen through create, start and resume, so its first loading has
		// begun before the test touches it.
		sale = Robolectric.buildActivity(Sale1Activity.class, new Intent().putExtra("biz", biz)).setup().get();
	}

	/** 张三's order as Sale1Activity saves it: 2 x 矿泉水 at 12.5, 5 beans each */
	private void saveOrder() throws Exception {
		// Same flat map Sale1Activity posts: "s." keys describe the product line and "sa." keys
		// the order header, with ids of 0 for a new order. Pay is 2 x 12.5 = 25.0, of which 5 is
		// paid and 20.0 unpaid, and the score is 2 x 5 = 10.
		Map<String, Object> p = new HashMap<String, Object>();
		String[] kv = { "s.proName", "矿泉水", "s.proPrice", "8", "s.saleCusterName", "赵六", "s.saleCusterMobile",
				"13900000006", "s.saleId", "0", "s.saleMoneyPaid", "5", "s.saleMoneyNoPay", "20.0", "s.saleMoneyPay",
				"25.0", "s.saleProCnt", "2", "s.saleProNo", NO, "s.saleProSale", "12.5", "s.saleScore", "10",
				"s.saleFinalScore", "10", "s.saleSocreUnit", "5", "sa.custName", "星光超市", "sa.id", "0",
				"sa.linkManName", "王五", "sa.linkMobile", "13900000005", "sa.resolveDateStr", "2026-12-20",
				"sa.saleNo", NO, "sa.saleName", NO + "(夏季促销)星光超市", "sa.activityId", "" + bizId };
		// kv holds key and value in turn, so its length must stay even or kv[i + 1] runs past the
		// end.
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		// Runs on the test thread and returns the reply body; its data.id is the new order's id
		// that every later step uses.
		String json = new HttpService(RuntimeEnvironment.getApplication()).saveSale(p);
		saleId = new JSONObject(json).getJSONObject("data").getInt("id");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls until the view shows exactly text, because screens fill their fields after an
	 * asynchronous load.
	 */
	private static void waitForText(final TextView view, final String text) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Opens the product picker from the order, ticks the product and confirms */
	private void pickProduct(String name) throws Exception {
		// Robolectric records the started intent instead of opening the picker, so the picker is
		// built from that same intent and its result is handed back through receiveResult.
		sale.findViewById(R.id.add).performClick();
		Intent intent = shadowOf(sale).getNextStartedActivity();
		assertEquals(ProductSingleActivity.class.getName(), intent.getComponent().getClassName());
		ProductSingleActivity single = Robolectric.buildActivity(ProductSingleActivity.class, intent).setup().get();
		final ListView list = (ListView) single.findViewById(R.id.product_list);
		// The picker fills its list asynchronously; waiting for both rows means the loop below
		// sees every product.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		// Only a row whose name equals name gets its status image clicked; with no match nothing
		// is ticked, and the isFinishing check below fails.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.product_name)).getText().toString())) {
				row.findViewById(R.id.pro_status_image).performClick();
			}
		}
		single.findViewById(R.id.confirm_btn).performClick();
		ShadowActivity shadow = shadowOf(single);
		assertTrue(single.isFinishing());
		// Passing the original intent pairs the result with the request Sale1Activity made, so its
		// result handler fills the product fields.
		shadowOf(sale).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
	}

	private void set(int id, String text) {
		((TextView) sale.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) sale.findViewById(id)).getText().toString();
	}

	/**
	 * Waits until the adapter holds n lines and n rows are laid out, so text lookups after it find
	 * every line.
	 */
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
		openNewOrder();
		assertEquals("夏季促销", text(R.id.biz_name));
		pickProduct("矿泉水");
		assertEquals("矿泉水", text(R.id.sale_product_name));
		assertEquals("12.5", text(R.id.sale_price));
		// a count still being typed leaves the total as it is and is not saved
		String pay = text(R.id.sale_pay);
		set(R.id.sale_count, ".");
		assertEquals(pay, text(R.id.sale_pay));
		// With the count still ".", saving shows 保存失败, and the store later holds only the one
		// order.
		sale.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("保存失败");
		set(R.id.sale_count, "2");
		// 2 from the count times 12.5 from sale_price gives 25.0.
		assertEquals("25.0", text(R.id.sale_pay));
		set(R.id.company_name, "星光超市");
		set(R.id.sale_lineman_name, "王五");
		set(R.id.sale_link_mobile, "13900000005");
		set(R.id.custor_name, "赵六");
		set(R.id.link_mobile, "13900000006");
		sale.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("保存成功");
		// A successful save shows the order's lines in sail1_list, here the single water line.
		waitForLines(1);
		assertTrue(TestSupport.texts(sale).contains("矿泉水"));
		assertTrue(TestSupport.texts(sale).contains("25.0"));

		// A second product picked on the same screen is saved as a second line of the same order,
		// as the single stored order below confirms.
		pickProduct("茶叶");
		sale.findViewById(R.id.save_update).performClick();
		waitForLines(2);
		assertTrue(TestSupport.texts(sale).contains("茶叶"));

		List<Map<String, Object>> orders = server.store.list("sales");
		assertEquals(1, orders.size());
		Map<String, Object> order = orders.get(0);
		assertEquals("星光超市", order.get("custName"));
		assertEquals(2, order.get("createUserId"));
		// The number generated on screen is the one stored as saleNo.
		assertEquals(text(R.id.sale_no), order.get("saleNo"));
		// 2 x 5 beans + 1 x 20 beans, none credited yet
		assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) order.get("saleScore")));
		assertEquals(2, server.store.list("saleLines").size());
		// Saving files a message_sale_applie message for user 1, the activity's creator, pointing
		// at the new order.
		Map<String, Object> message = server.store.list("messages").get(0);
		assertEquals("message_sale_applie", message.get("type"));
		assertEquals(1, message.get("userId"));
		assertEquals(order.get("id"), message.get("saleId"));
	}

	@Test
	public void savingOrPickingWithoutProductIsRefused() throws Exception {
		openNewOrder();
		sale.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("请选择一个产品");
		assertEquals(0, server.store.list("sales").size());

		// Clicking the product name starts the same picker as the add button, with the activity's
		// id as acId.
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

	@Test
	public void orderLinesFromTheBizOrderList() throws Exception {
		saveOrder();
		// as SaleActivity opens a row of its order list
		Sale sale = new Sale();
		sale.setId(saleId);
		sale.setCustName("星光超市");
		sale.setSaleNo(NO);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("sale_key", sale))
				.setup().get();
		// The Sale carries the saved order's id; its single line lists product, price, pay,
		// customer, order number and the waiting text 等待处理...
		TestSupport.waitForRows((ListView) detail.findViewById(R.id.sail_detail_list), 1);
		assertTrue(TestSupport.texts(detail).containsAll(Arrays.asList("矿泉水", "12.5", "25.0", "赵六", NO, "等待处理..")));
	}

	@Test
	public void orderMessagesToMeAndMineOpenTheOrder() throws Exception {
		saveOrder();
		TestSupport.login("admin", "admin123");
		SaleMsgActivity msgs = Robolectric.buildActivity(SaleMsgActivity.class).setup().get();
		ListView list = (ListView) msgs.findViewById(R.id.sale_msg_list);
		// As admin, the first list holds the message on the new order, with its name, sender 张三
		// and header fields.
		TestSupport.waitForRows(list, 1);
		assertTrue(TestSupport.texts(msgs).containsAll(Arrays.asList(NO + "(夏季促销)星光超市", "张三", "订单编号:" + NO,
				"预处理时间:2026-12-20", "联系人:王五", "联系电话:13900000005")));
		// Data rows follow the header views; an order not yet processed shows the init drawable as
		// its status.
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertEquals(R.drawable.init, shadowOf(row.findViewById(R.id.sale_status).getBackground()).getCreatedFromResId());

		// admin made no order here, so switching to my_create_sale shows the empty layout.
		msgs.findViewById(R.id.my_create_sale).performClick();
		final View empty = msgs.findViewById(R.id.msg_show_layout);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return empty.isShown();
			}
		});

		msgs.findViewById(R.id.my_sale).performClick();
		TestSupport.waitForRows(list, 1);
		// Clicking the row starts SaleDetailActivity with the order id as an int in sale_key and
		// the number in sale_no.
		list.getChildAt(list.getHeaderViewsCount()).performClick();
		Intent next = shadowOf(msgs).getNextStartedActivity();
		assertEquals(SaleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(saleId, next.getIntExtra("sale_key", 0));
		assertEquals(NO, next.getStringExtra("sale_no"));
	}

	@Test
	public void processingTheOrderConfirmsItsLinesAndCreditsTheBeans() throws Exception {
		saveOrder();
		TestSupport.login("admin", "admin123");
		Intent intent = new Intent().putExtra("sale_key", saleId).putExtra("sale_no", NO);
		ActivityController<SaleDetailActivity> controller = Robolectric.buildActivity(SaleDetailActivity.class, intent)
				.setup();
		SaleDetailActivity detail = controller.get();
		waitForText((TextView) detail.findViewById(R.id.sale_no), NO);
		assertTrue(TestSupport.texts(detail).containsAll(Arrays.asList("星光超市", "王五", "25.0", "未处理")));
		assertTrue(detail.findViewById(R.id.doBtn).isShown());
		// the app hides the reject button on purpose (see SaleDetialRejectActivity's test)
		assertEquals(View.GONE, detail.findViewById(R.id.rejectBtn).getVisibility());
		// Opening the order as admin has already set its message's isRead to "1".
		Map<String, Object> message = server.store.list("messages").get(0);
		assertEquals("1", message.get("isRead"));

		detail.findViewById(R.id.doBtn).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(SaleResolveActivity.class.getName(), next.getComponent().getClassName());
		SaleResolveActivity resolve = Robolectric.buildActivity(SaleResolveActivity.class, next).setup().get();
		ListView lines = (ListView) resolve.findViewById(R.id.sale_resolve_list);
		TestSupport.waitForRows(lines, 1);
		View row = lines.getChildAt(lines.getHeaderViewsCount());
		((TextView) row.findViewById(R.id.count)).setText(".");
		((TextView) row.findViewById(R.id.count)).setText("3");
		// The count "." is ignored, then 3 x 12.5 = 37.5 and 3 x 5 = 15 beans are filled in on the
		// row.
		assertEquals("37.5", ((TextView) row.findViewById(R.id.pay)).getText().toString());
		assertEquals("15", ((TextView) row.findViewById(R.id.saleFinalScore)).getText().toString());
		// a score that is no number is refused with a message, and the line can still be processed
		((TextView) row.findViewById(R.id.saleFinalScore)).setText(".");
		row.findViewById(R.id.save_update).performClick();
		TestSupport.waitForToast("保存失败");
		// State 0 is the order as saved, so the refused score changed nothing.
		assertEquals(0, server.store.list("sales").get(0).get("state"));
		((TextView) row.findViewById(R.id.saleFinalScore)).setText("15");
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
		// Processing the only line moves the order to state 2 and stores the entered 15 as its
		// final score.
		assertEquals(2, order.get("state"));
		assertEquals(0, new BigDecimal("15").compareTo((BigDecimal) order.get("saleFinalScore")));
		// The second message, after the new-order one, credits the beans to user 2, the order's
		// creator.
		Map<String, Object> credited = server.store.list("messages").get(1);
		assertEquals("message_score_income", credited.get("type"));
		assertEquals(2, credited.get("userId"));
		assertEquals(saleId, credited.get("saleId"));

		// back on the order: reloaded, processed, no more processing
		controller.pause().resume();
		// Resuming reloads the order, so the status and the hidden process button come from the
		// stored state.
		waitForText((TextView) detail.findViewById(R.id.sale_status), "已处理");
		assertEquals("15", ((TextView) detail.findViewById(R.id.sale_final_score)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.doBtn).getVisibility());
	}

	@Test
	public void anOrderThatCannotBeLoadedOpensNoProcessing() throws Exception {
		TestSupport.login("admin", "admin123");
		SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class,
				new Intent().putExtra("sale_key", 999).putExtra("sale_no", NO)).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the latest dialog the screen showed has closed, which marks the end
				// of the failed load.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		detail.findViewById(R.id.doBtn).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void rejectingTheOrderSendsTheReason() throws Exception {
		saveOrder();
		TestSupport.login("admin", "admin123");
		// as SaleDetailActivity's reject button starts it (request 1000)
		SaleDetialRejectActivity reject = Robolectric.buildActivity(SaleDetialRejectActivity.class,
				new Intent().putExtra("saleId", saleId)).setup().get();
		((TextView) reject.findViewById(R.id.reject_content)).setText("价格有误");
		reject.findViewById(R.id.send).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(reject);
		assertEquals(1000, shadowOf(reject).getResultCode());
		Map<String, Object> order = server.store.list("sales").get(0);
		assertEquals(3, order.get("state"));
		assertEquals("价格有误", order.get("memo"));
	}
}
