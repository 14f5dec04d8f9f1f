/*
 * Runs ProductActiviy, the product picker BizNEWActivity opens, against a stub server with user 2
 * (zhangsan) logged in. Products go straight into the stub's products list, and the screen loads
 * them asynchronously. The tests tick boxes on rows and read the result intent the confirm button
 * leaves. The second test checks that pausing and resuming reloads the list with every box off,
 * and that a product ticked before the reload is not returned. The third checks the empty state
 * and its button.
 */
package com.selvovel.www.proj.v1.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.product.ProductActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProductActiviyTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Price, sale price, score and unit are fixed; only id, name and the owner in proCreateId
	 * vary.
	 */
	private void product(int id, String name, int owner) {
		server.store.list("products").add(Store.rec("proId", id, "proName", name, "proPrice", 10, "proPriceSale", 20,
				"proScore", 1, "proUnit", "个", "proCreateId", owner));
	}

	/** Started as BizNEWActivity starts it for a new biz */
	private ProductActiviy start() {
		// acId 0 is what BizNEWActivity sends for a biz that has no id yet.
		return Robolectric.buildActivity(ProductActiviy.class, new Intent().putExtra("acId", 0)).setup().get();
	}

	private void waitForRows(final ListView list, final int n) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// This list's adapter is used directly, with no header wrapping, unlike the biz
				// list.
				return list.getAdapter().getCount() == n;
			}
		});
	}

	@Test
	public void ticksMyProductsAndReturnsTheChosenOnes() throws Exception {
		product(31, "平板", 2);
		product(32, "耳机", 2);
		// Owned by user 1, so it is left out and only two rows appear.
		product(33, "别人的产品", 1);
		ProductActiviy a = start();
		ListView list = (ListView) a.findViewById(R.id.product_list);
		waitForRows(list, 2);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("平板", ((TextView) first.findViewById(R.id.product_name)).getText().toString());
		assertEquals(View.GONE, first.findViewById(R.id.product_demo).getVisibility());
		// One tap ticks a box and a second tap unticks it. With one tap on the first row and two
		// on the second, only 平板 ends up chosen.
		first.findViewById(R.id.pro_status_image).performClick();
		second.findViewById(R.id.pro_status_image).performClick();
		second.findViewById(R.id.pro_status_image).performClick();
		View ticked = list.getAdapter().getView(0, null, list).findViewById(R.id.pro_status_image);
		assertEquals(R.drawable.v2_common_select_on, shadowOf(ticked.getBackground()).getCreatedFromResId());

		a.findViewById(R.id.confirm_btn).performClick();
		// 55500 is the result code BizNEWActivity looks for.
		assertEquals(55500, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		// Each chosen product adds its name plus a space and its id plus a comma, so ticking only
		// 31 gives "平板 " and "31,".
		assertEquals("平板 ", result.getStringExtra("proNames"));
		assertEquals("31,", result.getStringExtra("proIds"));
	}

	@Test
	public void aProductUntickedAfterComingBackIsNotReturned() throws Exception {
		product(31, "平板", 2);
		ActivityController<ProductActiviy> controller = Robolectric.buildActivity(ProductActiviy.class,
				new Intent().putExtra("acId", 0)).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.product_list);
		waitForRows(list, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.pro_status_image).performClick();
		// coming back to the screen loads the list again, unticked
		controller.pause().resume();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				View box = list.getAdapter().getView(0, null, list).findViewById(R.id.pro_status_image);
				return shadowOf(box.getBackground()).getCreatedFromResId() == R.drawable.v2_common_select_off;
			}
		});
		list.getAdapter().getView(0, null, list).findViewById(R.id.pro_status_image).performClick();
		// The box is ticked and then unticked after the reload. An empty proIds shows that no
		// selection survived from before.
		list.getAdapter().getView(0, null, list).findViewById(R.id.pro_status_image).performClick();

		controller.get().findViewById(R.id.confirm_btn).performClick();
		assertEquals("", shadowOf(controller.get()).getResultIntent().getStringExtra("proIds"));
	}

	@Test
	public void withNoProductsItsButtonOpensProductSetup() throws Exception {
		final ProductActiviy a = start();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.findViewById(R.id.msg_show_layout).getVisibility() == View.VISIBLE;
			}
		});
		// With no products, the message layout replaces the list.
		assertEquals(View.GONE, a.findViewById(R.id.product_list).getVisibility());
		a.findViewById(R.id.err_msg_opt_btn).performClick();
		assertEquals(ProductActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
