/*
 * Tests the real-name check screen AuthActivity for 李四, whose record is set to toAuth 1 and auth 0
 * before login. The controller is kept so tests can pause and resume the screen, which re-reads
 * its status text and stored values. takePhoto uses it to hand the photo back. The upload test
 * checks the server record and stored file afterwards; the other tests check status texts and the
 * order of input checks.
 */
package com.selvovel.www.proj.v1.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import stub.StubServer;
import stub.Store;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	private StubServer server;
	private ActivityController<AuthActivity> controller;
	private AuthActivity auth;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The record is edited before the login and before the screen is built.
		Map<String, Object> lisi = server.store.userByName("lisi");
		lisi.put("toAuth", 1);
		lisi.put("auth", 0);
		TestSupport.login("lisi", "123456");
		controller = Robolectric.buildActivity(AuthActivity.class).setup();
		auth = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) auth.findViewById(id)).getText().toString();
	}

	@Test
	public void photoAgreeAndUploadMakesCheckPending() throws Exception {
		// auth 0 shows the not-yet-uploaded text.
		assertEquals("您尚未上传审核信息,请如实上传信息,以便进行审核.", text(R.id._msg));
		assertEquals("李四", text(R.id.user_name));
		assertEquals("13800000003", text(R.id.user_mobile));
		((EditText) auth.findViewById(R.id.user_card)).setText("110101199001011234");
		((CheckBox) auth.findViewById(R.id.select)).setChecked(true);

		TestSupport.takePhoto(controller, R.id.take_photo_button);
		ImageView photo = (ImageView) auth.findViewById(R.id.image_upload);
		assertNotNull(photo.getDrawable());
		// The button layout appears only once a photo has been taken.
		assertEquals(View.VISIBLE, auth.findViewById(R.id.click_button_layout).getVisibility());

		auth.findViewById(R.id.upload).performClick();
		TestSupport.waitForToast("上传成功,请注意查收短信");
		TestSupport.waitForFinish(auth);
		// After a successful upload the shared preferences are empty.
		assertTrue(TestSupport.prefs().getAll().isEmpty());
		Map<String, Object> lisi = server.store.userByName("lisi");
		// auth 3 is the pending state; it matches the is_auth 3 text in the next test.
		assertEquals(3, lisi.get("auth"));
		assertEquals("110101199001011234", lisi.get("idCard"));
		Map<String, Object> upload = Store.find(server.store.list("uploads"), "path", lisi.get("filePath"));
		byte[] png = (byte[]) upload.get("bytes");
		// The first four bytes are the PNG signature, so the photo was stored as a PNG.
		assertTrue(Arrays.equals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, Arrays.copyOf(png, 4)));
	}

	@Test
	public void statusTextFollowsCheckState() throws Exception {
		String[] texts = { "您的信息已经审核通过", "您的信息未审核通过,请重新上传信息", "您的信息正在审核中,请稍后..." };
		for (int i = 1; i <= 3; i++) {
			// For i = 2 the resume shows texts[1], the not-passed text; pause then resume makes
			// the screen read "is_auth" again.
			TestSupport.prefs().edit().putInt("is_auth", i).commit();
			controller.pause().resume();
			assertEquals(texts[i - 1], text(R.id._msg));
		}
	}

	@Test
	public void checksBeforeUpload() throws Exception {
		((CheckBox) auth.findViewById(R.id.select)).setChecked(true);
		auth.findViewById(R.id.upload).performClick();
		assertEquals("身份证号不能为空", TestSupport.toastText());
		((EditText) auth.findViewById(R.id.user_card)).setText("110101199001011234");
		auth.findViewById(R.id.upload).performClick();
		assertEquals("请先拍照", TestSupport.toastText());
		// Removing "user_name" and resuming empties the name the screen uses, so the third click
		// fails on the name.
		TestSupport.prefs().edit().remove("user_name").commit();
		controller.pause().resume();
		auth.findViewById(R.id.upload).performClick();
		assertEquals("姓名不能为空", TestSupport.toastText());
		// None of the rejected attempts uploaded anything.
		assertTrue(server.store.list("uploads").isEmpty());
	}
}
