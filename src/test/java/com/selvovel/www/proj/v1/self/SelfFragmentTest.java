/*
 * Tests the self tab, page 3 of TabActivity's main_pager, with zhangsan logged in on StubServer.
 * Each row is checked only by the class of the intent it starts, read through the activity's
 * shadow. Logout goes through a confirm dialog. Cancelling leaves the login flag and stored
 * notices in place. Confirming stops push, empties the preferences and the MESSAGE_NOTICE table,
 * and opens LoginActivity. Checking for updates either toasts that the app is current or opens
 * VersionActivity, whose download needs mounted external storage.
 */
package com.selvovel.www.proj.v1.self;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.login.LoginActivity;
import com.selvovel.www.proj.product.ProductActivity;
import com.selvovel.www.proj.saolou.SaolouMainActivity;
import com.selvovel.www.proj.statistic.StatisticActivity;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.user.UserActivity;
import com.selvovel.www.proj.v1.db.DBManager;
import com.selvovel.www.proj.v1.db.DatabaseHelper;
import com.selvovel.www.proj.v1.message.MessageHeadSetActivity;
import com.selvovel.www.proj.v1.sms.SmsActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SelfFragmentTest {

	private StubServer server;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
		tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		final ViewPager pager = (ViewPager) tabs.findViewById(R.id.main_pager);
		// The self page's views are looked up only after login_user_name appears, so no test runs
		// before the page is built.
		pager.setCurrentItem(3);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.findViewById(R.id.login_user_name) != null;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	/** Taps the row and returns the activity it started */
	private Intent tap(int id) throws Exception {
		// peekNextStartedActivity waits without consuming the intent. getNextStartedActivity then
		// removes it, so the next tap cannot see this intent again.
		tabs.findViewById(id).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(tabs).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(tabs).getNextStartedActivity();
	}

	private String tapClass(int id) throws Exception {
		return tap(id).getComponent().getClassName();
	}

	@Test
	public void showsUserAndRowsOpenTheirScreens() throws Exception {
		assertEquals("张三", text(R.id.login_user_name));
		assertEquals("13800000002", text(R.id.login_user_mobile));
		assertEquals(MessageHeadSetActivity.class.getName(), tapClass(R.id.v2_title_set));
		assertEquals(SmsActivity.class.getName(), tapClass(R.id.v2_sms_layout));
		assertEquals(UserActivity.class.getName(), tapClass(R.id.my_create_user));
		assertEquals(PasswdResetActivity.class.getName(), tapClass(R.id.v2_self_reset));
		assertEquals(SaolouMainActivity.class.getName(), tapClass(R.id.saolou_gongju));
		assertEquals(ProductActivity.class.getName(), tapClass(R.id.product_set));
		assertEquals(StatisticActivity.class.getName(), tapClass(R.id.renyuantongji));
	}

	@Test
	public void logoutAsksThenClearsEverythingAndOpensLogin() throws Exception {
		// One notice row is inserted first, so cancelling can be shown to keep it (count 1) and
		// confirming to delete it (count 0).
		final DBManager db = new DBManager(tabs);
		db.insert(DatabaseHelper.MESSAGE_NOTICE, new String[] { "msg_id", "title", "content", "is_read", "createTime" },
				new Object[] { 1, "通知", "内容", "0", "2016-05-01 10:00:00" });

		tabs.findViewById(R.id.v2_self_logout_layout).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出登录么?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the negative button's handling finish before the login state
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tabs.isFinishing());
		assertTrue(TestSupport.prefs().getBoolean("IS_LOGIN", false));
		assertEquals(1, db.getCount(DatabaseHelper.MESSAGE_NOTICE));

		// getLatestAlertDialog still returns the first, dismissed dialog, so the test waits for
		// isShowing rather than for a non-null value.
		tabs.findViewById(R.id.v2_self_logout_layout).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The test waits for the push-stopped flag that logout sets; the finish, the LoginActivity
		// intent, the empty preferences and the empty table are checked only after it.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return JPushInterface.isPushStopped(tabs);
			}
		});
		assertTrue(tabs.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TestSupport.prefs().getAll().isEmpty());
		assertEquals(0, db.getCount(DatabaseHelper.MESSAGE_NOTICE));
	}

	@Test
	public void checkUpdateSaysLatestElseDownloadsAndOpensInstaller() throws Exception {
		tabs.findViewById(R.id.v2_get_update).performClick();
		TestSupport.waitForToast("已经是最新版本");

		// With vers set to 2, the same tap now starts VersionActivity instead of showing the
		// up-to-date toast.
		server.version.put("vers", 2);
		Intent next = tap(R.id.v2_get_update);
		assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
		// Storage must read as mounted before the download button is tapped;
		// updateWithoutStorageStops covers the removed case.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		final VersionActivity version = Robolectric.buildActivity(VersionActivity.class, next).setup().get();
		version.findViewById(R.id.down_btn).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(version).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(version).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must hold exactly what StubServer serves for /apk/xceo.apk, proving that
		// the install intent points at the downloaded file.
		assertEquals("stand-in apk /apk/xceo.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The progress text updates asynchronously, so it is polled until "100%"; the bar itself
		// must then also read 100.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "100%".equals(((TextView) version.findViewById(R.id.progress_bar_text)).getText().toString());
			}
		});
		assertEquals(100, ((ProgressBar) version.findViewById(R.id.progress_bar_download)).getProgress());
	}

	@Test
	public void updateWithoutStorageStops() throws Exception {
		server.version.put("vers", 2);
		Intent next = tap(R.id.v2_get_update);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class, next).setup().get();
		version.findViewById(R.id.down_btn).performClick();
		// With storage removed, the message appears synchronously on click, so toastText needs no
		// wait.
		assertEquals("未发现存储卡,下载停止", TestSupport.toastText());
	}
}
