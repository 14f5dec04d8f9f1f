package com.selvovel.www.proj.v1.apply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.DialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

/** 李四 (created by the admin) applies to be a partner; the admin reviews */
@RunWith(RobolectricTestRunner.class)
public class ApplyActivityTest {

	private StubServer server;
	private Map<String, Object> apply;
	private ApplyActivity applies;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		apply = Store.rec("id", server.store.nextId(), "userId", 3, "realName", "李四", "mobile", "13800000003",
				"status", 0, "remark", "", "updateTimeStr", "2026-12-15 09:30:00");
		server.store.list("applies").add(apply);
		TestSupport.login("admin", "admin123");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 李四's check as /user/upload.do keeps it */
	private void uploaded() {
		Bitmap card = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		card.compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.list("uploads").add(Store.rec("path", "/upload/李四_card.png", "bytes", png.toByteArray()));
		Map<String, Object> u = server.store.user(3);
		u.put("auth", 3);
		u.put("idCard", "110101199001011234");
		u.put("filePath", "/upload/李四_card.png");
	}

	/** The list from the messages page, then a tap on the row's review badge */
	private Intent openReview() throws Exception {
		applies = Robolectric.buildActivity(ApplyActivity.class).setup().get();
		final ListView list = (ListView) applies.findViewById(R.id.app_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.isShown() && list.getChildCount() > list.getHeaderViewsCount();
			}
		});
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.apply_status_image).performClick();
		shadowOf(applies).getNextStartedActivity();
		ShadowActivity.IntentForResult started = shadowOf(applies).getNextStartedActivityForResult();
		assertEquals(1000, started.requestCode);
		return started.intent;
	}

	private void returnResult(Intent started, Activity review) {
		assertTrue(review.isFinishing());
		ShadowActivity shadow = shadowOf(review);
		shadowOf(applies).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	private int badge() {
		ListView list = (ListView) applies.findViewById(R.id.app_list);
		View badge = list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.apply_status_image);
		return shadowOf(badge.getBackground()).getCreatedFromResId();
	}

	private static void waitUntilFinishing(final Activity a) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	@Test
	public void firstReviewPassesTheApplication() throws Exception {
		Intent started = openReview();
		assertTrue(TestSupport.texts(applies).containsAll(Arrays.asList("姓名: 李四", "电话: 13800000003", "状态: 初审",
				"2026年12月15日 09:30")));
		assertEquals(R.drawable.chushen, badge());
		assertEquals(ApplyOptActivity.class.getName(), started.getComponent().getClassName());
		ApplyOptActivity opt = Robolectric.buildActivity(ApplyOptActivity.class, started).setup().get();
		opt.findViewById(R.id.apply_btn).performClick();
		waitUntilFinishing(opt);
		returnResult(started, opt);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(applies).contains("状态: 复审");
			}
		});
		assertEquals(R.drawable.fushen, badge());
		assertEquals(2, apply.get("status"));
		Map<String, Object> message = server.store.list("messages").get(0);
		assertEquals("message_join", message.get("type"));
		assertEquals(3, message.get("userId"));
	}

	@Test
	public void secondReviewShowsTheCheckAndPasses() throws Exception {
		apply.put("status", 2);
		uploaded();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent started = openReview();
		assertEquals(ApplyAgainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("13800000003", started.getStringExtra("recorder_mobile"));
		final ApplyAgainActivity again = Robolectric.buildActivity(ApplyAgainActivity.class, started).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return again.findViewById(R.id.opt_apply2_xxxx_layout_).isShown();
			}
		});
		assertTrue(TestSupport.texts(again).containsAll(Arrays.asList("李四", "13800000003", "110101199001011234")));
		// the check as uploaded, fetched from download.example with the path encoded twice
		assertEquals(40, ((BitmapDrawable) again.findViewById(R.id.image_s).getBackground()).getBitmap().getWidth());
		again.findViewById(R.id.apply_btn_2).performClick();
		waitUntilFinishing(again);
		returnResult(started, again);
		assertEquals(4, apply.get("status"));
		assertEquals(1, server.store.user(3).get("auth"));
	}

	@Test
	public void userWithoutCheckGetsTheDialog() throws Exception {
		apply.put("status", 2);
		server.store.user(3).put("auth", 0);
		Intent started = openReview();
		final ApplyAgainActivity again = Robolectric.buildActivity(ApplyAgainActivity.class, started).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult dialog = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
		assertEquals(3000, dialog.requestCode);
		DialogActivity shown = Robolectric.buildActivity(DialogActivity.class, dialog.intent).setup().get();
		assertEquals("用户尚未提交审核信息", ((TextView) shown.findViewById(R.id.confirm_msg)).getText().toString());
		shown.findViewById(R.id.confirm_btn).performClick();
		waitUntilFinishing(shown);
		shadowOf(again).receiveResult(dialog.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
		assertTrue(again.isFinishing());
		assertEquals(2, apply.get("status"));
	}
}
