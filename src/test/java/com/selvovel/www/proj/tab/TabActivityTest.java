/*
 * Robolectric tests of the main tab screen for a user marked as logged in, using a stub server.
 * They cover: tab clicks that switch the pager and swap the bottom icons, the push alias set on
 * start, push messages that still refresh the messages page after the activity is recreated, and
 * the two-press back exit. Asynchronous checks wait through TestSupport.waitUntil; synchronous
 * ones assert straight away.
 */
package com.selvovel.www.proj.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

	private StubServer server;
	private TabActivity tabs;

	@Before
	public void setUp() {
		server = StubServer.start();
		// Sets the session directly as user id 2; that id shows up again in the push alias
		// "2_sjb".
		TestSupport.loggedIn(2, "张三", "13800000002");
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the resource id the icon's background drawable was created from, so the result
	 * compares directly with R.drawable ids.
	 */
	private int icon(GridView grid, int i) {
		return shadowOf(grid.getChildAt(i).findViewById(R.id.bottom_image).getBackground()).getCreatedFromResId();
	}

	@Test
	public void tappingEachTabShowsItsPageAndHighlightsItsIcon() throws Exception {
		final ViewPager pager = (ViewPager) tabs.findViewById(R.id.main_pager);
		final GridView grid = (GridView) tabs.findViewById(R.id.bottom_grid);
		// Indexed by grid position 0 to 3: the highlighted and the plain icon of each tab.
		final int[] selected = { R.drawable.message_proress, R.drawable.biz_press, R.drawable.source_press, R.drawable.me_press };
		int[] normal = { R.drawable.message_normal, R.drawable.biz_normal, R.drawable.source_normal, R.drawable.me_normal };
		// The loop runs from the last tab down to the first, so each click moves the pager away
		// from the page the previous step selected.
		for (int i = 3; i >= 0; i--) {
			final int index = i;
			grid.performItemClick(grid.getChildAt(index), index, index);
			TestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					// Waits for both the pager page and the clicked icon, since the two update
					// separately.
					return pager.getCurrentItem() == index && icon(grid, index) == selected[index];
				}
			});
			for (int j = 0; j < 4; j++) {
				if (j != index) {
					// Every other tab must be back to its plain icon, so only one tab is ever
					// highlighted.
					assertEquals(normal[j], icon(grid, j));
				}
			}
		}
	}

	@Test
	public void startSetsPushAliasOfUser() {
		assertEquals("2_sjb", JPushInterface.getAlias(tabs));
	}

	@Test
	public void pushAfterRecreateStillReloadsMessagesPage() throws Exception {
		// The activity is recreated before the push is sent, so the push must reach the messages
		// page of the new instance.
		TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().recreate().get();
		server.store.message("message_biz", 2, "acId", 9, "title", "校园卡", "content", "张三分享了商机校园卡");
		// Storing the message also queued a push, whose "message" payload is broadcast below just
		// as the push library would deliver it.
		List<Map<String, Object>> pushes = server.store.list("pushes");
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.selvovel.www");
		again.sendBroadcast(push.putExtra(JPushInterface.EXTRA_MESSAGE, (String) pushes.get(0).get("message")));
		final ListView list = (ListView) again.findViewById(R.id.message_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The message list carries header views, so rows come from the wrapped adapter;
				// building each row with getView also covers rows that are off screen.
				ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
				for (int i = 0; i < rows.getCount(); i++) {
					View row = rows.getView(i, null, list);
					if ("张三分享了商机校园卡".equals(((TextView) row.findViewById(R.id.message_content)).getText().toString())) {
						return true;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void backTwiceCloses() throws Exception {
		tabs.onBackPressed();
		// The first back press only shows the confirmation toast and leaves the activity open.
		assertEquals("再点击一次退出", TestSupport.toastText());
		assertFalse(tabs.isFinishing());
		tabs.onBackPressed();
		assertTrue(tabs.isFinishing());
	}
}
