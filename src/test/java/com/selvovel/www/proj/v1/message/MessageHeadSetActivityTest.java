/*
 * Checks that each option on the header-settings screen stores its mode locally under
 * "message_head_show" and on the server user's "mobileTitle", then shows a success toast and
 * finishes. A new screen is built for each option because every tap finishes the screen.
 */
package com.selvovel.www.proj.v1.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageHeadSetActivityTest {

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

	@Test
	public void choiceIsSavedHereAndOnTheServer() throws Exception {
		int[] ids = { R.id.countShowThree, R.id.countShowTwo, R.id.countHide };
		// Paired with ids by index: the three-item choice stores 1, the two-item choice 2 and hide
		// 10, the same modes MessageFragmentTest switches between.
		int[] modes = { 1, 2, 10 };
		for (int i = 0; i < ids.length; i++) {
			MessageHeadSetActivity set = Robolectric.buildActivity(MessageHeadSetActivity.class).setup().get();
			assertTrue(TestSupport.texts(set).contains("选择要显示的项"));
			// Cleared so the toast wait sees only this iteration's toast.
			ShadowToast.reset();
			set.findViewById(ids[i]).performClick();
			assertTrue(set.isFinishing());
			assertEquals(modes[i], TestSupport.prefs().getInt("message_head_show", 0));
			TestSupport.waitForToast("设置成功");
			assertEquals(modes[i], server.store.userByName("zhangsan").get("mobileTitle"));
		}
	}
}
