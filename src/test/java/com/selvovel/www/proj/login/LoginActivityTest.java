/*
 * Checks the login screen against the stub server. A seeded account lands on the tabs with its id
 * and name stored in preferences. An account marked toAuth 1 with auth 0 goes to AuthActivity, and
 * a wrong password keeps the screen and shows the server's error text. setUp starts the server
 * before building a fresh LoginActivity. Tests wait on toasts because the login request answers
 * asynchronously.
 */
package com.selvovel.www.proj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.auth.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer server;
	private LoginActivity login;

	@Before
	public void setUp() {
		server = StubServer.start();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void logIn(String name, String password) {
		((EditText) login.findViewById(R.id.v1_user_name)).setText(name);
		((EditText) login.findViewById(R.id.v1_user_password)).setText(password);
		// Fills both fields before clicking, since the click sends whatever the fields hold at
		// that moment.
		login.findViewById(R.id.v1_login_btn).performClick();
	}

	@Test
	public void seededUserLogsInToTabs() throws Exception {
		// The name is typed in a different letter case from the lowercase logins used in other
		// tests, and both succeed.
		logIn("ZhangSan", "123456");
		TestSupport.waitForToast("登录成功");
		assertTrue(TestSupport.prefs().getBoolean("IS_LOGIN", false));
		assertEquals(2, TestSupport.prefs().getInt("user_id", 0));
		assertEquals("张三", TestSupport.prefs().getString("user_name", null));
		assertTrue(login.isFinishing());
		assertEquals(TabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void userWhoMustVerifyGoesToAuth() throws Exception {
		Map<String, Object> user = server.store.userByName("lisi");
		// The record is changed in place in the server's store, so these flags apply to the very
		// next login.
		user.put("toAuth", 1);
		user.put("auth", 0);
		logIn("lisi", "123456");
		TestSupport.waitForToast("登录成功");
		assertEquals(AuthActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServerTextAndStays() throws Exception {
		logIn("zhangsan", "654321");
		TestSupport.waitForToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(TestSupport.prefs().getBoolean("IS_LOGIN", false));
	}
}
