/*
 * Sends an SMS from SmsActivity and checks that, after the toast and the screen closing, the
 * server holds one record for the typed mobile and the logged-in user.
 */
package com.selvovel.www.proj.v1.sms;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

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
	public void sendsThroughServerShowsItsAnswerAndCloses() throws Exception {
		final SmsActivity sms = Robolectric.buildActivity(SmsActivity.class).setup().get();
		((EditText) sms.findViewById(R.id.mobiles)).setText("13900000009");
		sms.findViewById(R.id.sms_send).performClick();
		TestSupport.waitForToast("短信已发送");
		TestSupport.waitForFinish(sms);
		Map<String, Object> sent = server.store.list("sms").get(0);
		assertEquals("13900000009", sent.get("mobile"));
		// The record must carry userId 2; ScoreMainActivityTest also gives zhangsan's own orders
		// user id 2.
		assertEquals(2, sent.get("userId"));
	}
}
