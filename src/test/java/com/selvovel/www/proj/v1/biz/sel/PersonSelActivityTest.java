/*
 * Drives the partner picker under Robolectric against a local stub server. It checks department
 * switching, side-bar letter filtering, select-all, toggling a single row and the result list
 * handed back. setUp adds two head-office users and logs in before building the activity, so the
 * picker's first load already includes them. tearDown stops the server so that each test starts
 * from a fresh store. Loading is asynchronous, so the helpers read the wrapped adapter and poll
 * until the shown names match.
 */
package com.selvovel.www.proj.v1.biz.sel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.user.SideBar;
import com.selvovel.www.proj.v1.apply.UserEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PersonSelActivityTest {

	private StubServer server;
	private PersonSelActivity a;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// two partners of the head office (department 1), as UserNewActivity would add them
		server.store.users.add(Store.rec("userId", 4, "userName", "13800000004", "password", "000004", "realName", "王五",
				"mobile", "13800000004", "deptId", 1, "toAuth", 0, "auth", 1, "createUserId", 1));
		server.store.users.add(Store.rec("userId", 5, "userName", "13800000005", "password", "000005", "realName", "刘六",
				"mobile", "13800000005", "deptId", 1, "toAuth", 0, "auth", 1, "createUserId", 1));
		TestSupport.login("admin", "admin123");
		// BizNEWActivity starts it for result 50000, without extras
		a = Robolectric.buildActivity(PersonSelActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The list's adapter is a HeaderViewListAdapter. Unwrapping it gives positions counted from
	 * the first user row, so getItem and getView index users only and never a header.
	 */
	private ListAdapter rows() {
		return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.user_sel_list)).getAdapter()).getWrappedAdapter();
	}

	/**
	 * Collects each row's realName in adapter order. Its List toString form, such as "[a, b]", is
	 * what waitForNames compares, so both order and count matter.
	 */
	private List<String> names() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows().getCount(); i++) {
			out.add(((UserEntity) rows().getItem(i)).getRealName());
		}
		return out;
	}

	/**
	 * Polls through TestSupport.waitUntil until the printed names equal the expected string
	 * exactly.
	 */
	private void waitForNames(final String expected) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names().toString().equals(expected);
			}
		});
	}

	/** A finger lifts off the side bar at the letter */
	private void letter(String letter) {
		SideBar bar = (SideBar) a.findViewById(R.id.user_sideBar);
		// The bar is split into 27 equal bands, A to Z then #, and the touch lands in the middle
		// of the chosen band. For "W" the index is 22, so y = 22.5 × height / 27. For "#" the
		// index is 26, giving y = 26.5 × height / 27.
		int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
		float y = (index + 0.5f) * bar.getHeight() / 27;
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_UP at x = 5 is dispatched, so this helper works only if the bar acts when
		// the finger lifts.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void picksPartnersOfADepartmentByLetterAndAll() throws Exception {
		// the first department is chosen on its own
		waitForNames("[管理员, 王五, 刘六]");
		assertEquals("总部", ((Spinner) a.findViewById(R.id.deptment_list)).getSelectedItem().toString());

		// Confirming with nothing ticked must show the toast and leave the activity open.
		a.findViewById(R.id.doconfirmBtn).performClick();
		assertEquals("请至少选择一个合伙人", TestSupport.toastText());
		assertFalse(a.isFinishing());

		((Spinner) a.findViewById(R.id.deptment_list)).setSelection(2, true);
		waitForNames("[张三]");
		((Spinner) a.findViewById(R.id.deptment_list)).setSelection(0, true);
		waitForNames("[管理员, 王五, 刘六]");

		// The W filter narrows the three head-office users to one.
		letter("W");
		waitForNames("[王五]");
		// selecting all while filtered keeps the whole list for the next letter
		a.findViewById(R.id.select_all_view).performClick();
		waitForNames("[王五]");
		// "#" brings all three back. This proves that select-all, pressed while the list was
		// filtered, did not replace the full list with the filtered one.
		letter("#");
		waitForNames("[管理员, 王五, 刘六]");

		// After the earlier select-all, these two clicks turn all rows off and then on again. The
		// assertions below confirm that row 1 is checked.
		a.findViewById(R.id.select_all_view).performClick();
		a.findViewById(R.id.select_all_view).performClick();
		ListView list = (ListView) a.findViewById(R.id.user_sel_list);
		// getView with no recycled view builds a fresh row bound to position 1, the second user.
		View row = rows().getView(1, null, list);
		assertEquals("王五", ((TextView) row.findViewById(R.id.user_sel_name)).getText().toString());
		assertEquals(R.drawable.v2_common_select_on,
				shadowOf(row.findViewById(R.id.user_sel_opt_btn).getBackground()).getCreatedFromResId());
		// one tap on a row's box takes him out again
		row.findViewById(R.id.user_sel_opt_btn).performClick();

		a.findViewById(R.id.doconfirmBtn).performClick();
		// 61000 is the result code set on confirm. Three rows were ticked and row 1 was then
		// unticked, so two remain, in list order: rows 0 and 2.
		assertEquals(61000, shadowOf(a).getResultCode());
		@SuppressWarnings("unchecked")
		List<UserEntity> chosen = (List<UserEntity>) shadowOf(a).getResultIntent().getSerializableExtra("users_key");
		assertEquals(2, chosen.size());
		assertEquals("管理员", chosen.get(0).getRealName());
		assertEquals("刘六", chosen.get(1).getRealName());
	}
}
