/*
 * Robolectric test of the drill-down statistics screen for an admin login against a stub server.
 * setUp starts the server, logs in and builds StatisticActivity. The test clicks a row to go one
 * level down, presses back to come up again, and then uses the title bar back button to close the
 * screen. Since the list reloads asynchronously after every step, rowsWhenShowing reads the rows
 * only once the first title matches the expected one.
 */
package com.selvovel.www.proj.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

	private StubServer server;
	/**
	 * Built after login, so its first request already carries the admin session.
	 */
	private StatisticActivity statistic;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("admin", "admin123");
		statistic = Robolectric.buildActivity(StatisticActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Each row as "title | roles", once the list shows the first title */
	private List<String> rowsWhenShowing(final String firstTitle) throws Exception {
		final ListView list = (ListView) statistic.findViewById(R.id.statistic_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait keys on the first title and not on the row count, because the previous
				// level's rows stay visible until the new data arrives.
				return list.getChildCount() > 0 && firstTitle.equals(
						((TextView) list.getChildAt(0).findViewById(R.id.statistc_title)).getText().toString());
			}
		});
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row becomes "title | roles", with the role text trimmed so padding around it
			// does not affect the comparison.
			rows.add(((TextView) row.findViewById(R.id.statistc_title)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.rolestatistic)).getText().toString().trim());
		}
		return rows;
	}

	@Test
	public void drillsIntoDepartmentAndBackToOwnThenCloses() throws Exception {
		assertEquals(Arrays.asList("市场部(2) | 分销员(2)"), rowsWhenShowing("市场部(2)"));

		((ListView) statistic.findViewById(R.id.statistic_list)).getChildAt(0).performClick();
		// The click on the parent department replaced the list with its two sub-departments, whose
		// counts of 1 and 1 add up to the parent's 2.
		assertEquals(Arrays.asList("市场一部(1) | 分销员(1)", "市场二部(1) | 分销员(1)"), rowsWhenShowing("市场一部(1)"));

		statistic.onBackPressed();
		assertEquals(Arrays.asList("市场部(2) | 分销员(2)"), rowsWhenShowing("市场部(2)"));
		// While a sub-level is showing, system back only climbs one level and leaves the activity
		// open.
		assertFalse(statistic.isFinishing());

		// The title bar back button closes the screen outright instead of climbing a level.
		statistic.findViewById(R.id.title_bar_back).performClick();
		assertTrue(statistic.isFinishing());
	}
}
