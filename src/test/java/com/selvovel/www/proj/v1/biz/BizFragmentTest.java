/*
 * Robolectric tests of the business-opportunity list on TabActivity's second tab. setUp starts the
 * stub server, logs in as admin to save two bizs that include user id 2, one ending in the past
 * and one far in the future, then logs in as that user and switches to the tab, so the default
 * list shows both shared bizs. The helpers read rows from the list's wrapped adapter and the
 * status image's source drawable id. The tests check row text, the two status drawables and the
 * SaleActivity a row opens, then the empty created-by-me view, its new-biz link and a pull that
 * reloads it.
 */
package com.selvovel.www.proj.v1.biz;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.sale.SaleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BizFragmentTest {

	private StubServer server;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// admin creates two bizs and names zhangsan (id 2) in them
		TestSupport.login("admin", "admin123");
		HttpService http = new HttpService(RuntimeEnvironment.getApplication());
		// The "2" argument is what puts user id 2 into each biz, so the later login as that user
		// can see them.
		http.saveBiz("旧活动说明", "旧活动说明", "2020-01-01", "2020-01-31", "旧活动", "", "2", "");
		http.saveBiz("春季促销说明", "春季促销说明", "2020-01-01", "2099-12-31", "春季促销", "", "2", "");
		TestSupport.login("zhangsan", "123456");
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		GridView grid = (GridView) tabs.findViewById(R.id.bottom_grid);
		// Clicking grid position 1 switches to the biz tab.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ListAdapter rows() {
		// Counts and views come from the wrapped adapter, so header rows never shift the indexes
		// the tests use.
		return ((HeaderViewListAdapter) ((ListView) tabs.findViewById(R.id.biz_list)).getAdapter()).getWrappedAdapter();
	}

	private View row(int i) {
		// A new row view is built from the adapter each time, so it shows the item's data whether
		// or not the list has laid that row out.
		return rows().getView(i, null, (ListView) tabs.findViewById(R.id.biz_list));
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private int mark(View row) {
		// Gives the resource id the background was created from, so the test can compare it with
		// drawable ids.
		return shadowOf(row.findViewById(R.id.biz_status_image).getBackground()).getCreatedFromResId();
	}

	private void waitForRows(final int n) throws Exception {
		// Rows load asynchronously, so this polls until the adapter holds exactly n of them.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows().getCount() == n;
			}
		});
	}

	@Test
	public void myBizListShowsSharedBizsWithTheirMarksAndOpensOne() throws Exception {
		waitForRows(2);
		View first = row(0);
		// The biz saved second comes first; the title image text is the first character of its
		// title and the content line shows its end date.
		assertEquals("春", text(first, R.id.biz_title_img_txt));
		assertEquals("春季促销", text(first, R.id.biz_title));
		assertEquals("有效期至2099-12-31", text(first, R.id.biz_content));
		assertEquals(R.drawable.youxiao, mark(first));
		View second = row(1);
		assertEquals("旧活动", text(second, R.id.biz_title));
		assertEquals(R.drawable.guoqi, mark(second));

		first.performClick();
		// Polls with peek, which leaves the intent queued for the get below.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(tabs).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SaleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("春季促销", ((Biz) next.getSerializableExtra("biz")).getTitle());
		// biz_flag 0 is what this list passes; the -1 default would mark a missing extra.
		assertEquals(0, next.getIntExtra("biz_flag", -1));
	}

	@Test
	public void createdTabIsEmptyOffersNewBizAndRefreshesOnPull() throws Exception {
		waitForRows(2);
		// In the created-by-me tab the logged-in account has created none, so the list empties.
		tabs.findViewById(R.id.my_create_biz).performClick();
		waitForRows(0);
		final View list = tabs.findViewById(R.id.biz_list);
		View page = (View) list.getParent();
		// With no rows the message layout shows and the list hides; both sit under the list's
		// parent.
		assertEquals(View.VISIBLE, page.findViewById(R.id.msg_show_layout).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		View newBiz = page.findViewById(R.id.new_biz_layout);
		assertEquals(View.VISIBLE, newBiz.getVisibility());
		newBiz.performClick();
		assertEquals(BizNEWActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

		// The biz is saved through HttpService instead of the new-biz screen, and the pull on the
		// list then reloads it to one row.
		new HttpService(tabs).saveBiz("说明", "说明", "2020-01-01", "2099-12-31", "我的新商机", "", "", "");
		TestSupport.pull((ListView) list);
		waitForRows(1);
		assertEquals("我的新商机", text(row(0), R.id.biz_title));
	}
}
