/*
 * Tests the admin's review of real-name applications. setUp runs the whole setup as the admin: it
 * creates 王五 and 赵六 through the new-partner form, lets 王五 log in and upload his check through
 * AuthActivity, then logs the admin back in. openApplies() reaches ApplyActivity from the messages
 * tab. Clicking a row's badge starts ApplyOptActivity for the first review or ApplyAgainActivity
 * for the second, both for result 1000. The result is then fed back with returnResult() so the
 * list refreshes. The tests check the status numbers the server store ends with: 2 after the first
 * review, 4 after a second pass, and 3 kept when the server refuses.
 */
package com.selvovel.www.proj.v1.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.DialogActivity;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.user.UserNewActivity;
import com.selvovel.www.proj.v1.auth.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

/** The admin adds 王五 and 赵六 as partners who need the real-name check; 王五 sends his; the admin reviews */
@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

	private StubServer server;
	/**
	 * Set by openApplies(); row(), review() and returnResult() read it, so each test must open the
	 * applications first.
	 */
	private ApplyActivity applies;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("admin", "admin123");
		TestSupport.savePartner(Robolectric.buildActivity(UserNewActivity.class).setup().get(), "王五", "13900001234", true);
		TestSupport.savePartner(Robolectric.buildActivity(UserNewActivity.class).setup().get(), "赵六", "13900005678", true);
		// 王五 logs in with his initial password and sends his check
		TestSupport.login("13900001234", "001234");
		// The controller is kept because takePhoto needs it to deliver the camera result into the
		// activity.
		ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup();
		((EditText) controller.get().findViewById(R.id.user_card)).setText("110101199001011234");
		((CheckBox) controller.get().findViewById(R.id.select)).setChecked(true);
		TestSupport.takePhoto(controller, R.id.take_photo_button);
		controller.get().findViewById(R.id.upload).performClick();
		// Waiting for AuthActivity to finish makes sure the upload completed before the admin logs
		// back in.
		TestSupport.waitForFinish(controller.get());
		TestSupport.login("admin", "admin123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The admin's messages page: its 合伙人申请信息 row opens the applications */
	private void openApplies() throws Exception {
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		TestSupport.waitForRow((ListView) tabs.findViewById(R.id.message_list), "赵六申请成为合伙人").performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(ApplyActivity.class.getName(), intent.getComponent().getClassName());
		applies = Robolectric.buildActivity(ApplyActivity.class, intent).setup().get();
		// Both applications must be listed before any row is used.
		TestSupport.waitForRows((ListView) applies.findViewById(R.id.app_list), 2);
	}

	private View row(String name) {
		// Rows are matched by their "姓名: " label text.
		return TestSupport.row((ListView) applies.findViewById(R.id.app_list), "姓名: " + name);
	}

	/** A tap on the review badge of the partner's row */
	private Intent review(String name) {
		row(name).findViewById(R.id.apply_status_image).performClick();
		// Robolectric records a for-result start in both queues, so the plain entry is drained
		// here to keep it from surfacing in a later getNextStartedActivity call.
		shadowOf(applies).getNextStartedActivity();
		ShadowActivity.IntentForResult started = shadowOf(applies).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		return started.intent;
	}

	/** Passes the partner's first review; the list shows him at 复审 */
	private void firstReview(final String name) throws Exception {
		// The badge drawable tells the stage: chushen before the first review, fushen after it.
		assertEquals(R.drawable.chushen, badge(name));
		Intent started = review(name);
		assertEquals(ApplyOptActivity.class.getName(), started.getComponent().getClassName());
		ApplyOptActivity opt = Robolectric.buildActivity(ApplyOptActivity.class, started).setup().get();
		opt.findViewById(R.id.apply_btn).performClick();
		TestSupport.waitForFinish(opt);
		// The review screen finishing does not reach the list by itself; returnResult() delivers
		// its result so the list reloads.
		returnResult(started, opt);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(row(name)).contains("状态: 复审");
			}
		});
		assertEquals(R.drawable.fushen, badge(name));
	}

	private int badge(String name) {
		// getCreatedFromResId gives the drawable resource the badge was created from, so it can be
		// compared with R.drawable ids.
		return shadowOf(row(name).findViewById(R.id.apply_status_image).getBackground()).getCreatedFromResId();
	}

	private void returnResult(Intent started, Activity review) {
		assertTrue(review.isFinishing());
		ShadowActivity shadow = shadowOf(review);
		// receiveResult uses the request code recorded for the started intent, so the list's
		// onActivityResult sees 1000.
		shadowOf(applies).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	private Map<String, Object> apply(String name) {
		return Store.find(server.store.list("applies"), "realName", name);
	}

	@Test
	public void bothPartnersListedAndFirstReviewPassesThem() throws Exception {
		openApplies();
		assertTrue(TestSupport.texts(applies).containsAll(Arrays.asList("姓名: 王五", "电话: 13900001234", "姓名: 赵六",
				"电话: 13900005678")));
		// Both applications start at 初审.
		assertEquals(2, Collections.frequency(TestSupport.texts(applies), "状态: 初审"));
		firstReview("王五");
		firstReview("赵六");
		assertEquals(2, apply("王五").get("status"));
		assertEquals(2, apply("赵六").get("status"));
		// Passing the first review also stores a message_join message for the applicant.
		Map<String, Object> message = Store.find(server.store.list("messages"), "userId", apply("赵六").get("userId"));
		assertEquals("message_join", message.get("type"));
		assertEquals("您的合伙人申请初审已通过", message.get("content"));
	}

	@Test
	public void secondReviewShowsTheSentCardAndPasses() throws Exception {
		// The card image is saved to external storage, so a mounted card is needed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openApplies();
		firstReview("王五");
		Intent started = review("王五");
		assertEquals(ApplyAgainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("13900001234", started.getStringExtra("recorder_mobile"));
		final ApplyAgainActivity again = Robolectric.buildActivity(ApplyAgainActivity.class, started).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.opt_apply2_xxxx_layout_).isShown();
			}
		});
		assertTrue(TestSupport.texts(again).containsAll(Arrays.asList("王五", "13900001234", "110101199001011234")));
		// the card as AuthActivity sent it, fetched from download.example with the path encoded twice
		Map<String, Object> user = server.store.userByMobile("13900001234");
		// The bytes AuthActivity uploaded are found through the user's filePath, and their decoded
		// width must match the shown bitmap.
		byte[] sent = (byte[]) Store.find(server.store.list("uploads"), "path", user.get("filePath")).get("bytes");
		assertEquals(BitmapFactory.decodeByteArray(sent, 0, sent.length).getWidth(),
				((BitmapDrawable) again.findViewById(R.id.image_s).getBackground()).getBitmap().getWidth());
		again.findViewById(R.id.apply_btn_2).performClick();
		TestSupport.waitForFinish(again);
		returnResult(started, again);
		assertEquals(4, apply("王五").get("status"));
		// A second pass sets the application to 4 and the user's auth to 1.
		assertEquals(1, user.get("auth"));
	}

	@Test
	public void secondReviewTheServerRefusesStaysOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openApplies();
		firstReview("王五");
		final ApplyAgainActivity again = Robolectric.buildActivity(ApplyAgainActivity.class, review("王五")).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.opt_apply2_xxxx_layout_).isShown();
			}
		});
		// the admin refused him meanwhile elsewhere, so the server turns the pass down
		apply("王五").put("status", 3);
		again.findViewById(R.id.apply_btn_2).performClick();
		TestSupport.waitForToast("操作失败");
		// A refusal leaves the screen open, and the status the server holds stays 3.
		assertFalse(again.isFinishing());
		assertEquals(3, apply("王五").get("status"));
	}

	@Test
	public void partnerWithoutCheckGetsTheDialog() throws Exception {
		openApplies();
		// 赵六 never uploaded a check, so the second-review screen opens DialogActivity instead of
		// showing a card.
		firstReview("赵六");
		final ApplyAgainActivity again = Robolectric.buildActivity(ApplyAgainActivity.class, review("赵六")).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult dialog = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
		// The dialog runs for request code 3000.
		assertEquals(3000, dialog.requestCode);
		DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog.intent).setup().get();
		assertEquals("用户尚未提交审核信息", ((TextView) shown.findViewById(R.id.confirm_msg)).getText().toString());
		shown.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitForFinish(shown);
		shadowOf(again).receiveResult(dialog.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		assertTrue(again.isFinishing());
		// Closing the dialog finishes the review screen without changing 赵六's status, which stays
		// at 2.
		assertEquals(2, apply("赵六").get("status"));
	}
}
