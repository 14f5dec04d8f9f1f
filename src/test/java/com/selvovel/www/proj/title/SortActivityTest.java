/*
 * Robolectric tests of the ranking screen, which lists users by the customers they gained in a
 * date range, run against a stub server. open builds SortActivity with the same start and end
 * extras for May, the store is seeded with "tools" records, and rows are read through the list's
 * adapter once it holds every user. The refusal test opens the screen without logging in first.
 */
package com.selvovel.www.proj.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Records differ only by owner and time, so only those two fields can affect the ranking.
	 */
	private void tool(int userId, String createTime) {
		server.store.list("tools").add(Store.rec("id", server.store.nextId(), "createUserId", userId,
				"stuCustomer", "客户", "stuCustomerMobile", "13900000001", "createTime", createTime));
	}

	/** Opened as the messages page's header does */
	private SortActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortActivity.class);
		intent.putExtra("startTime", "2016-05-01");
		intent.putExtra("endTime", "2016-05-31");
		return Robolectric.buildActivity(SortActivity.class, intent).setup().get();
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void ranksEveryoneByCustomersInThePeriod() throws Exception {
		// Login happens inside this test because the refusal test needs a session-free start.
		TestSupport.login("zhangsan", "123456");
		tool(2, "2016-05-02 10:00:00");
		tool(2, "2016-05-03 10:00:00");
		tool(3, "2016-05-04 10:00:00");
		tool(3, "2016-05-05 10:00:00");
		// Late on the last day still counts, so the end date includes the whole of May 31.
		tool(3, "2016-05-31 23:00:00");
		// June 1 lies past the range, so user 1 ends with zero.
		tool(1, "2016-06-01 10:00:00");
		SortActivity screen = open();
		final ListAdapter rows = ((ListView) screen.findViewById(R.id.customer_sort_list)).getAdapter();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows, one per user, and a user with no customers is listed too.
				return rows.getCount() == 3;
			}
		});
		assertTrue(TestSupport.texts(screen).contains("排名"));
		// Each row is name, count and rank: user 3 with three, user 2 with two, user 1 with zero
		// ranked last.
		String[][] expected = { { "李四", "3", "1" }, { "张三", "2", "2" }, { "管理员", "0", "3" } };
		for (int i = 0; i < 3; i++) {
			View row = rows.getView(i, null, null);
			assertEquals(Arrays.asList(expected[i]), Arrays.asList(text(row, R.id.customer_sort_name),
					text(row, R.id.customer_sort_count), text(row, R.id.customer_sort)));
		}
	}

	@Test
	public void refusalShowsTheServerText() throws Exception {
		open();
		// With no session the server refuses, and its own text is shown as the toast.
		TestSupport.waitForToast("请先登录");
	}
}
