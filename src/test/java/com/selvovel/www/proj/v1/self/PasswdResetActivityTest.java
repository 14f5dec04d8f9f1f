/*
 * Robolectric tests of the password change screen against a fresh StubServer, logged in as
 * zhangsan with 123456; submit fills the three fields and presses the button, and results are read
 * from toasts and from the stub's stored password.
 */
package com.selvovel.www.proj.v1.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PasswdResetActivityTest {

	private StubServer server;
	private PasswdResetActivity reset;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
		reset = Robolectric.buildActivity(PasswdResetActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Field checks show their toast at once, so toastText can be read right after; server replies
	 * arrive later and are awaited with waitForToast.
	 */
	private void submit(String old, String new1, String new2) {
		((EditText) reset.findViewById(R.id.log_old_pass)).setText(old);
		((EditText) reset.findViewById(R.id.log_newpasswd_1)).setText(new1);
		((EditText) reset.findViewById(R.id.log_newpass_2)).setText(new2);
		reset.findViewById(R.id.v2_setpasswd_btn).performClick();
	}

	@Test
	public void changesPasswordAndNewOneLogsIn() throws Exception {
		submit("123456", "Abc789", "Abc789");
		TestSupport.waitForToast("修改成功");
		TestSupport.waitForFinish(reset);
		// The typed Abc789 is stored as abc789.
		assertEquals("abc789", server.store.userByName("zhangsan").get("password"));
		// the login screen lower-cases what is typed
		TestSupport.login("zhangsan", "abc789");
	}

	@Test
	public void checksAndWrongOldPasswordKeepTheScreen() throws Exception {
		submit("", "abc789", "abc789");
		assertEquals("旧密码不能为空", TestSupport.toastText());
		submit("123456", "", "abc789");
		assertEquals("新密码不能为空", TestSupport.toastText());
		submit("123456", "abc789", "");
		assertEquals("确认密码不能为空", TestSupport.toastText());
		submit("123456", "abc789", "abc780");
		assertEquals("新密码和确认密码不一致", TestSupport.toastText());
		// A wrong old password keeps the stored 123456 and leaves the screen open.
		submit("111111", "abc789", "abc789");
		TestSupport.waitForToast("原密码错误");
		assertFalse(reset.isFinishing());
		assertEquals("123456", server.store.userByName("zhangsan").get("password"));
	}
}
