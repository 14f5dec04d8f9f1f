/*
 * Tests the partner list screen UserActivity and the new-partner form UserNewActivity against a
 * fresh server with 张三 logged in. openFromSelfPage() reaches the list the way the self page does
 * and waits for the four departments. pickDept() changes a spinner and waits for an exact row
 * list. touchLetter() sends synthetic touches to the side bar to filter by letter. Each test adds
 * or reads records in the server store to check what the screens sent.
 */
package com.selvovel.www.proj.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.v1.apply.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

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

	/** Opens 我的合伙人 the way the self page's row does; waits for the departments */
	private UserActivity openFromSelfPage() throws Exception {
		TabActivity tabs = TestSupport.openTab(3, R.id.my_create_user).get();
		tabs.findViewById(R.id.my_create_user).performClick();
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
		UserActivity users = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		final Spinner depts = (Spinner) users.findViewById(R.id.deptments_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Four entries means the department request has completed.
				return depts.getAdapter() != null && depts.getAdapter().getCount() == 4;
			}
		});
		return users;
	}

	/** Picks a department in the spinner and waits for its users' names */
	private static void pickDept(Activity a, int spinnerId, int position, final ListView list, final String... names)
			throws Exception {
		((Spinner) a.findViewById(spinnerId)).setSelection(position, false);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The match is exact and ordered, so an extra, missing or reordered row keeps the
				// wait going.
				return names(list).equals(Arrays.asList(names));
			}
		});
	}

	/** The names of the rows shown */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	/**
	 * Returns the whole row view, not the name TextView, so the click reaches the row's listener.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
			if (t != null && name.equals(t.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test with the wanted name instead of a NullPointerException.
		throw new AssertionError("no row " + name);
	}

	/** A partner that I (张三) created, as UserNewActivity makes them */
	private void partner(String realName, String mobile, int deptId) {
		// createUserId 2 makes the record one that 张三 created, and deptId places it in the chosen
		// department.
		server.store.users.add(Store.rec("userId", server.store.nextId(), "userName", mobile, "password", "123456",
				"realName", realName, "mobile", mobile, "roles", new ArrayList<Object>(), "deptId", deptId, "toAuth", 0,
				"auth", 0, "mobileTitle", 0, "createUserId", 2));
	}

	/** Touches the side bar at a letter and lifts the finger there */
	private static void touchLetter(SideBar bar, String letter) {
		// 27 slots, A to Z and then #.
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		// Aims at the middle of the letter's slot when the height is split into 27 equal slots;
		// for W (index 22) on a 270-pixel bar, (22 + 0.5) × 270 / 27 = 225.
		float y = (letters.indexOf(letter) + 0.5f) * bar.getHeight() / letters.length();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The lift comes 10 ms after the press at the same point, so the bar sees one tap on that
		// letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void departmentsListTheirUsersLetterFiltersAndRowOpensPartner() throws Exception {
		partner("王五", "13900000005", 11);
		UserActivity users = openFromSelfPage();
		final ListView list = (ListView) users.findViewById(R.id.user_list);
		// Department 0 is shown first, so the switch to position 2 is a real change and its rows
		// can be awaited.
		pickDept(users, R.id.deptments_list, 0, list, "管理员");
		pickDept(users, R.id.deptments_list, 2, list, "张三", "王五");
		assertTrue(TestSupport.texts(users).contains("市场一部"));

		SideBar bar = (SideBar) users.findViewById(R.id.sideBar);
		// W leaves only 王五, and # afterwards brings both rows back.
		touchLetter(bar, "W");
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).equals(Arrays.asList("王五"));
			}
		});
		touchLetter(bar, "#");
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).size() == 2;
			}
		});

		row(list, "王五").performClick();
		Intent intent = shadowOf(users).getNextStartedActivity();
		assertEquals(HehuorenInfoActivity.class.getName(), intent.getComponent().getClassName());
		// The row passes the partner as a serializable UserEntity under "user_key".
		assertEquals("13900000005", ((UserEntity) intent.getSerializableExtra("user_key")).getMobile());
	}

	@Test
	public void newPartnerInChosenDepartmentIsListedAndLogsInWithInitialPassword() throws Exception {
		UserActivity users = openFromSelfPage();
		users.findViewById(R.id.new_user_btn).performClick();
		Intent intent = shadowOf(users).getNextStartedActivity();
		assertEquals(UserNewActivity.class.getName(), intent.getComponent().getClassName());
		final UserNewActivity form = Robolectric.buildActivity(UserNewActivity.class, intent).setup().get();
		final Spinner depts = (Spinner) form.findViewById(R.id.deptments_sel);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return depts.getAdapter() != null && depts.getAdapter().getCount() == 4;
			}
		});
		// Position 3 is 市场二部; the wait below checks that the selected row's dept_id tag reads "12"
		// before saving.
		depts.setSelection(3, false);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return depts.getSelectedView() != null && "12".equals(depts.getSelectedView().getTag(R.id.dept_id));
			}
		});
		TestSupport.savePartner(form, "王五", "13900001234", false);

		Map<String, Object> u = server.store.userByMobile("13900001234");
		assertEquals("王五", u.get("realName"));
		assertEquals(12, u.get("deptId"));
		assertEquals(2, u.get("createUserId"));
		// The stored department and creator come from the chosen spinner row and the login. The
		// initial password is the mobile's last six digits: 13900001234 → 001234.
		assertEquals("001234", u.get("password"));

		// the list again: listed in 市场二部
		users = openFromSelfPage();
		ListView list = (ListView) users.findViewById(R.id.user_list);
		pickDept(users, R.id.deptments_list, 0, list, "管理员");
		// 李四 already belongs to 市场二部, so the new partner is listed beside him.
		pickDept(users, R.id.deptments_list, 3, list, "李四", "王五");

		TestSupport.login("13900001234", "001234");
		// Logging in with the new account stores its userId under "user_id", so the initial
		// password works.
		assertEquals(u.get("userId"), TestSupport.prefs().getInt("user_id", 0));
	}

	@Test
	public void newPartnerNeedsValidMobileThenName() throws Exception {
		// Built without an intent, since the checks run before any department is needed.
		UserNewActivity form = Robolectric.buildActivity(UserNewActivity.class).setup().get();
		((EditText) form.findViewById(R.id.user_mobile)).setText("1390000");
		form.findViewById(R.id.saveBtn).performClick();
		// Checks run in a fixed order: a 7-digit mobile fails first, and once it has 11 digits the
		// empty name is reported.
		assertEquals("手机号格式不正确", TestSupport.toastText());
		((EditText) form.findViewById(R.id.user_mobile)).setText("13900001234");
		form.findViewById(R.id.saveBtn).performClick();
		assertEquals("真实姓名不能为空", TestSupport.toastText());
		assertFalse(form.isFinishing());
		// Neither failed save reaches the server.
		assertEquals(null, server.store.userByMobile("13900001234"));
	}
}
