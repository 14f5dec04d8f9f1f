/*
 * Drives the forgot-password screen, opened from the intent the login screen starts when
 * forget_passwd is tapped, against StubServer. One test requests an SMS code and shows that a
 * wrong code keeps the screen open. It then resets the password with the code the server stored
 * and logs in with the new password. The other test walks the local validation messages and proves
 * that none of them reaches the server.
 */
package com.selvovel.www.proj.v1.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class PasswdForgetActivityTest {

	private StubServer server;
	private PasswdForgetActivity forget;

	@Before
	public void setUp() {
		server = StubServer.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_passwd).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PasswdForgetActivity.class.getName(), next.getComponent().getClassName());
		forget = Robolectric.buildActivity(PasswdForgetActivity.class, next).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void type(int id, String text) {
		((EditText) forget.findViewById(id)).setText(text);
	}

	@Test
	public void codeFromSmsResetsPasswordThatThenLogsIn() throws Exception {
		type(R.id.v2_forget_mobile, "13800000002");
		// a 3 s countdown, so that it ends within the test and sends nothing into the next one
		ReflectionHelpers.setField(forget, "totalSencond", 3);
		final Button getCode = (Button) forget.findViewById(R.id.v2_getcode_btn);
		getCode.performClick();
		// Once the code request starts, the button text becomes a "剩余<n>S" countdown, and the
		// button is expected to be unclickable while it runs.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return getCode.getText().toString().matches("剩余\\d+S");
			}
		});
		assertFalse(getCode.isClickable());
		TestSupport.waitForToast("验证码已发送");
		// The server's stored code is kept so it can be typed after "000000" has exercised the
		// mismatch path.
		Map<String, Object> sms = Store.find(server.store.list("smsCodes"), "mobile", "13800000002");

		type(R.id.v2_forget_code, "000000");
		type(R.id.v2_forget_password, "Xyz123");
		forget.findViewById(R.id.v2_getpasswd_btn).performClick();
		TestSupport.waitForToast("验证码错误");
		assertFalse(forget.isFinishing());

		type(R.id.v2_forget_code, (String) sms.get("code"));
		forget.findViewById(R.id.v2_getpasswd_btn).performClick();
		TestSupport.waitForToast("密码重置成功");
		TestSupport.waitForFinish(forget);
		// "Xyz123" was typed but "xyz123" is stored, so the password arrives lower-cased; the
		// login below must use that form.
		assertEquals("xyz123", server.store.userByName("zhangsan").get("password"));
		TestSupport.login("zhangsan", "xyz123");
		// The test waits for the label to return to "获取验证码" and for the button to be clickable
		// again, so the countdown has ended before the test returns.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "获取验证码".equals(getCode.getText().toString());
			}
		});
		assertTrue(getCode.isClickable());
	}

	@Test
	public void checksBeforeAnyCall() throws Exception {
		forget.findViewById(R.id.v2_getcode_btn).performClick();
		assertEquals("手机号不能为空", TestSupport.toastText());
		type(R.id.v2_forget_mobile, "1380000000");
		forget.findViewById(R.id.v2_getcode_btn).performClick();
		assertEquals("手机号格式不正确", TestSupport.toastText());
		type(R.id.v2_forget_mobile, "13800000002");
		forget.findViewById(R.id.v2_getpasswd_btn).performClick();
		assertEquals("验证码不能为空", TestSupport.toastText());
		type(R.id.v2_forget_code, "123456");
		forget.findViewById(R.id.v2_getpasswd_btn).performClick();
		assertEquals("密码不能为空", TestSupport.toastText());
		// The messages come in the order the screen checks: an empty mobile, then a ten-digit
		// mobile rejected as badly formed, then an empty code, then an empty password. toastText
		// is read without waiting. The empty smsCodes list shows that no code request was sent.
		assertTrue(server.store.list("smsCodes").isEmpty());
	}
}
