/*
 * Drives the 产品设置 screens against a StubServer that is started before each test and stopped after
 * it, with zhangsan logged in through the app's own login call. Tests reach ProductActivity
 * through the self page's tab row, add products through ProductNewActivity, and edit or delete
 * them from the row's long-press dialog. Each test then checks both the server's products table
 * and the texts the list shows. The shown field keeps the list's controller so that newProduct can
 * pause and resume it, which means newProduct needs openFromSelfPage to have run first.
 */
package com.selvovel.www.proj.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.tab.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {

	private StubServer server;
	/**
	 * Set by openFromSelfPage and used by newProduct; stays null in tests that build
	 * ProductNewActivity directly.
	 */
	private ActivityController<ProductActivity> shown;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens 产品设置 the way the self page's row does */
	private ProductActivity openFromSelfPage() throws Exception {
		// Page 3 of the bottom grid is the self page; openTab returns only once its product_set
		// row exists, so the click has a target.
		TabActivity tabs = TestSupport.openTab(3, R.id.product_set).get();
		tabs.findViewById(R.id.product_set).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ProductActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the intent the row started keeps whatever extras the row put into it.
		shown = Robolectric.buildActivity(ProductActivity.class, intent).setup();
		return shown.get();
	}

	/**
	 * Builds whichever activity from started next, after checking that its class is type; the
	 * assertion fails if from started something else.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for a list row showing this text */
	private static View row(final ListView list, final String text) throws Exception {
		// A one-slot array lets the anonymous Callable hand the matched row out, because it cannot
		// assign a local variable of the enclosing method.
		final View[] found = new View[1];
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getChildCount(); i++) {
					View v = list.getChildAt(i);
					// Children without a product_title, such as list headers, are skipped before
					// their text is read.
					if (v.findViewById(R.id.product_title) != null
							&& text.equals(((TextView) v.findViewById(R.id.product_title)).getText().toString())) {
						found[0] = v;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The long-press menu's item (the menu shows once the adapter's handler has run) */
	private static View menuItem(final int id) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.getWindow().findViewById(id) != null;
			}
		});
		return ShadowDialog.getLatestDialog().getWindow().findViewById(id);
	}

	/** New product from the list's button, only a name typed; back to the list (it reloads on resume) */
	private void newProduct(ProductActivity list, String name) throws Exception {
		list.findViewById(R.id.new_product_btn_layout).performClick();
		ProductNewActivity form = next(list, ProductNewActivity.class);
		type(form, R.id.product_name, name);
		form.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(form);
		// Uses the shown controller, so the list passed in must be the one openFromSelfPage built.
		shown.pause().resume();
	}

	@Test
	public void selfPageShowsEmptyMessageWithoutProducts() throws Exception {
		final ProductActivity list = openFromSelfPage();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.msg_show_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("产品设置", ((TextView) list.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals(View.GONE, list.findViewById(R.id.product_list).getVisibility());
	}

	@Test
	public void newProductIsListedWithBlanksFilledThenEditedInPlace() throws Exception {
		ProductActivity list = openFromSelfPage();
		newProduct(list, "打印机");
		List<Map<String, Object>> products = server.store.list("products");
		assertEquals(1, products.size());
		Map<String, Object> p = products.get(0);
		// Only a name was typed, yet the record holds price 0, unit 个 and creator id 2, the id
		// these tests take the logged-in zhangsan to have.
		assertEquals(new BigDecimal("0"), p.get("proPrice"));
		assertEquals("个", p.get("proUnit"));
		assertEquals(2, p.get("proCreateId"));
		// The number must be C followed by exactly 17 digits, and the row below must show the same
		// value.
		assertTrue(((String) p.get("proNo")).matches("C\\d{17}"));

		ListView listView = (ListView) list.findViewById(R.id.product_list);
		View r = row(listView, "产品名称:打印机");
		List<String> texts = TestSupport.texts(list);
		// The collected texts serve as the failure message, so a mismatch prints everything the
		// screen shows.
		assertTrue(texts.toString(), texts.contains("进价(元):0"));
		assertTrue(texts.contains("产品单位:个"));
		assertTrue(texts.contains("产品编码:" + p.get("proNo")));

		// 长按 → 编辑: the form shows the product; save keeps its id
		r.performLongClick();
		menuItem(R.id.product_editor_layout).performClick();
		ProductNewActivity form = next(list, ProductNewActivity.class);
		assertEquals("打印机", ((EditText) form.findViewById(R.id.product_name)).getText().toString());
		type(form, R.id.product_saleprice, "99.5");
		form.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(form);
		// Reads the list fetched before the edit: one entry with the same proNo shows that the
		// save updated the product instead of adding a second one.
		assertEquals(1, products.size());
		assertEquals(new BigDecimal("99.5"), products.get(0).get("proPriceSale"));
		assertEquals(p.get("proNo"), products.get(0).get("proNo"));
		// Ends by checking that pulling this list with no network shows the 当前网络不可用 toast.
		TestSupport.pullOffline(listView);
	}

	@Test
	public void failedSaveClosesDialogAndEnablesSaveAgain() throws Exception {
		ProductNewActivity form = Robolectric.buildActivity(ProductNewActivity.class).setup().get();
		type(form, R.id.product_name, "打印机");
		// Stopping the server before the click makes the save request fail, so the app's timeout
		// toast is the expected result.
		server.stop();
		form.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("请求超时,请稍后重试");
		assertTrue(form.findViewById(R.id.saveBtn).isEnabled());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	@Test
	public void deleteFromLongPressMenuRemovesProduct() throws Exception {
		ProductActivity list = openFromSelfPage();
		newProduct(list, "扫描仪");
		row((ListView) list.findViewById(R.id.product_list), "产品名称:扫描仪").performLongClick();
		menuItem(R.id.product_delete_layout).performClick();
		TestSupport.waitForToast("删除成功");
		// A successful delete closes the list screen, so the test opens 产品设置 again to check the
		// empty state.
		TestSupport.waitForFinish(list);
		assertTrue(server.store.list("products").isEmpty());

		final ProductActivity again = openFromSelfPage();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.msg_show_layout).getVisibility() == View.VISIBLE;
			}
		});
		assertFalse(TestSupport.texts(again).contains("产品名称:扫描仪"));
	}
}
