/*
 * Tests forwarding a file to chosen users. An uploaded file's long-press menu entry starts the
 * user picker with the file id. The picker is then driven through department choice, the side-bar
 * letter filter and select-all before confirming. setUp adds a second user to one department so
 * that department lists two people. Names and check-box drawables are read from laid-out children
 * and polled, because the picker loads asynchronously. The outcome is checked in the store's
 * resForwards list.
 */
package com.selvovel.www.proj.v1.res.reverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.proj.user.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReversePersonSelActivityTest {

	private StubServer server;
	private TabActivity tabs;
	private ReversePersonSelActivity sel;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// a second user in 市场二部 (users are made by another screen)
		server.store.users.add(Store.rec("userId", 4, "userName", "wangwu", "password", "123456", "realName", "王五",
				"mobile", "13800000004", "roles", new ArrayList<Object>(), "deptId", 12, "toAuth", 0, "auth", 1,
				"mobileTitle", 0, "createUserId", 1));
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Uploads a.txt through the app's call, long-presses it in 我的文件 and taps 转发 */
	private Intent forwardFromMenu() throws Exception {
		// The file is uploaded before the tabs open, so the first load of my files already
		// includes it.
		TestSupport.upload("a.txt", "a", 0, 0);
		tabs = TestSupport.openTab(2, R.id.wodewenjian).get();
		tabs.findViewById(R.id.wodewenjian).performClick();
		final ListView list = (ListView) tabs.findViewById(R.id.wodewenjian_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getChildCount() > 1;
			}
		});
		// The wait demands more than one child so that index 1 exists, and that child is the row
		// long-pressed here.
		list.getChildAt(1).performLongClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.file_reverse_layout) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.file_reverse_layout).performClick();
		// The start can follow an asynchronous step, so it is polled with peek, which does not
		// consume the intent, before get takes it.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(tabs).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(tabs).getNextStartedActivity();
	}

	private List<String> names() {
		ListView list = (ListView) sel.findViewById(R.id.user_sel_list);
		List<String> out = new ArrayList<String>();
		if (list.getVisibility() != View.VISIBLE) {
			return out;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.user_sel_name);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private void waitNames(final String... names) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names().equals(Arrays.asList(names));
			}
		});
	}

	/**
	 * Compares each laid-out row's check drawable with the wanted one, skipping rows without the
	 * view. An empty list counts as all matching.
	 */
	private boolean allChecked(boolean on) {
		ListView list = (ListView) sel.findViewById(R.id.user_sel_list);
		int want = on ? R.drawable.v2_common_select_on : R.drawable.v2_common_select_off;
		for (int i = 0; i < list.getChildCount(); i++) {
			View check = list.getChildAt(i).findViewById(R.id.user_sel_opt_btn);
			if (check != null && shadowOf(check.getBackground()).getCreatedFromResId() != want) {
				return false;
			}
		}
		return true;
	}

	private void waitChecked(final boolean on) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return allChecked(on);
			}
		});
	}

	/** Lifts the finger from a letter of the side bar */
	private void letter(String letter) {
		SideBar bar = (SideBar) sel.findViewById(R.id.user_sideBar);
		// Uses the same 27-band layout as the partner picker. Here a DOWN and an UP 50 ms apart
		// both go straight to onTouchEvent.
		float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void forwardToUsersOfDepartmentWithFilterAndSelectAll() throws Exception {
		Intent start = forwardFromMenu();
		assertEquals(ReversePersonSelActivity.class.getName(), start.getComponent().getClassName());
		int fileId = (Integer) Store.find(server.store.list("resFiles"), "fileName", "a.txt").get("id");
		assertEquals(fileId, start.getIntExtra("file_id", 0));
		sel = Robolectric.buildActivity(ReversePersonSelActivity.class, start).setup().get();
		// At first the picker shows the first department's single user.
		waitNames("管理员");

		Spinner depts = (Spinner) sel.findViewById(R.id.deptment_list);
		// The department at index 3 holds the existing user and the one added in setUp.
		assertEquals("市场二部", depts.getAdapter().getItem(3).toString());
		depts.setSelection(3, false);
		waitNames("李四", "王五");

		letter("W");
		waitNames("王五");
		View all = sel.findViewById(R.id.select_all_view);
		all.performClick();
		waitChecked(true);
		// selecting all while filtered keeps the whole list for the next letter
		letter("#");
		waitNames("李四", "王五");

		// The next click unticks everyone, and confirming must be refused with the toast.
		all.performClick();
		waitChecked(false);
		sel.findViewById(R.id.doconfirmBtn).performClick();
		assertEquals("请至少选择一个合伙人", TestSupport.toastText());

		// With all ticked again, confirming saves one forward record per user, each carrying the
		// file id, for users 3 and 4.
		all.performClick();
		waitChecked(true);
		sel.findViewById(R.id.doconfirmBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(sel);
		List<Object> to = new ArrayList<Object>();
		for (Map<String, Object> w : server.store.list("resForwards")) {
			assertEquals(fileId, w.get("fileId"));
			to.add(w.get("userId"));
		}
		assertEquals(2, to.size());
		assertTrue(to.contains(3) && to.contains(4));
	}
}
