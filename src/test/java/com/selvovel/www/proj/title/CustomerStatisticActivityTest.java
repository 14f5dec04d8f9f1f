/*
 * Robolectric tests of the customer list opened for a date range, using a stub server. Each test
 * seeds "tools" records straight into the store, opens CustomerStatisticActivity with start and
 * end extras, and waits for rows to appear. The paging test pulls the list up with synthetic touch
 * events to load further pages. The empty test checks that the empty-state block replaces the
 * list. The adapter always counts two rows more than the customers shown, and every count check
 * subtracts them.
 */
package com.selvovel.www.proj.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class CustomerStatisticActivityTest {

	private StubServer server;
	private CustomerStatisticActivity screen;
	/**
	 * Set by open; rows and pullUp depend on it.
	 */
	private PullToRefreshListView list;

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
	 * The stored mobile contains commas; the screen is expected to show only the digits, as the
	 * check of customer_mobile shows.
	 */
	private void tool(int userId, String customer, String createTime) {
		server.store.list("tools").add(Store.rec("id", server.store.nextId(), "createUserId", userId,
				"stuCustomer", customer, "stuCustomerMobile", "139,0000,0001", "createTime", createTime));
	}

	/** Opened as the messages page's header does */
	private void open(String start, String end) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerStatisticActivity.class);
		intent.putExtra("startTime", start);
		intent.putExtra("endTime", end);
		screen = Robolectric.buildActivity(CustomerStatisticActivity.class, intent).setup().get();
		list = (PullToRefreshListView) screen.findViewById(R.id.customer_list);
	}

	private ListAdapter rows() {
		return list.getRefreshableView().getAdapter();
	}

	private void waitForRows(final int n) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Subtracts the two extra adapter rows; customer rows start at position 1, which
				// is what the getView(1) and getView(12) reads assume.
				return rows().getCount() - 2 == n;
			}
		});
	}

	/** Pulls the list up from its end */
	private void pullUp() {
		long t = SystemClock.uptimeMillis();
		// Touch down near the bottom, two small moves that start the drag, then a 1000-pixel
		// upward jump and release, which pulls the list up from its end.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 1480, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1470, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void pagesOfMyCustomersAreAppendedUntilTheLast() throws Exception {
		// Twelve customers of user 2, dated the 1st to the 12th of May, all inside the requested
		// range.
		for (int i = 1; i <= 12; i++) {
			tool(2, "客户" + i, "2016-05-" + (i < 10 ? "0" + i : "" + i) + " 10:00:00");
		}
		// Outside the range and owned by another user respectively, so neither must show up among
		// the twelve.
		tool(2, "早先的", "2016-04-30 10:00:00");
		tool(3, "李四的", "2016-05-02 10:00:00");
		open("2016-05-01", "2016-05-31");
		// The first page holds ten customers.
		waitForRows(10);
		assertTrue(TestSupport.texts(screen).contains("发展的用户列表"));
		// Newest first: row 1 is the customer of May 12.
		assertEquals("客户12", ((TextView) rows().getView(1, null, null).findViewById(R.id.customer_name)).getText().toString());
		assertEquals("13900000001", ((TextView) rows().getView(1, null, null).findViewById(R.id.customer_mobile)).getText().toString());

		pullUp();
		// The second pull appends the two remaining customers, and the last row is the oldest one,
		// of May 1.
		waitForRows(12);
		assertEquals("客户1", ((TextView) rows().getView(12, null, null).findViewById(R.id.customer_name)).getText().toString());
		// The next pull is made only after the previous load has finished refreshing.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !list.isRefreshing();
			}
		});
		pullUp();
		// A third page has nothing left, so the toast appears and the count stays at 12.
		TestSupport.waitForToast("已经是最后一页");
		assertEquals(12, rows().getCount() - 2);
	}

	@Test
	public void noCustomersShowsTheEmptyBlock() throws Exception {
		// Only another user's customer lies in the range, so the logged-in user has none.
		tool(3, "李四的", "2016-05-02 10:00:00");
		open("2016-05-01", "2016-05-31");
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.msg_show_layout).isShown();
			}
		});
		assertFalse(list.isShown());
	}
}
