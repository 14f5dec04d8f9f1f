/*
 * Covers the launch activity's branches: a guide pager with indicator dots when logged out, a jump
 * to the tabs when logged in, an update screen when the server reports a newer version, and the
 * guide still shown when the version check fails. startAndWait builds the activity and polls until
 * it either finishes or its pager gets an adapter. The version check answers asynchronously and
 * decides which path is taken, so assertions must wait for it. Indicator dots are told apart by
 * the drawable resource they were created from.
 */
package com.selvovel.www.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.login.LoginActivity;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.self.VersionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private StubServer server;
	private MainActivity main;

	@Before
	public void setUp() {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private ViewPager startAndWait() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Either outcome ends the wait: finishing means the activity redirected, and an
				// adapter means it stayed on the guide.
				return main.isFinishing() || pager.getAdapter() != null;
			}
		});
		return pager;
	}

	private int dot(int id) {
		// The asserts treat daohang_1 as the current page's dot and daohang_2 as every other dot.
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notLoggedInShowsGuideAndSwipeMovesIndicator() throws Exception {
		ViewPager pager = startAndWait();
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(R.drawable.daohang_1, dot(R.id.v2_navigation0));
		assertEquals(R.drawable.daohang_2, dot(R.id.v2_navigation1));

		// ViewPager delivers onPageSelected synchronously from setCurrentItem, so the swapped dots
		// can be checked at once.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.daohang_2, dot(R.id.v2_navigation0));
		assertEquals(R.drawable.daohang_1, dot(R.id.v2_navigation1));
	}

	@Test
	public void loggedInGoesStraightToTabs() throws Exception {
		TestSupport.loggedIn(2, "张三", "13800000002");
		startAndWait();
		assertTrue(main.isFinishing());
		assertEquals(TabActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionOpensUpdateScreenWithMemo() throws Exception {
		// The server map's vers and memo feed the version check; with vers 2 the test expects the
		// update path.
		server.version.put("vers", 2);
		server.version.put("memo", "修复若干问题");
		startAndWait();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is replayed into VersionActivity to show that the memo travels in
		// it.
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class, next).setup().get();
		assertEquals("修复若干问题", ((TextView) version.findViewById(R.id.update_desc)).getText().toString());
	}

	@Test
	public void failedVersionCheckStillShowsGuide() throws Exception {
		// With the server stopped before launch, the version request fails; the guide must still
		// get its three pages.
		server.stop();
		ViewPager pager = startAndWait();
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void lastGuidePageGoesToLogin() throws Exception {
		ViewPager pager = startAndWait();
		// Index 2 is the last of the three guide pages, where the button leads to login.
		pager.setCurrentItem(2);
		main.findViewById(R.id.v2_group_btn).performClick();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
