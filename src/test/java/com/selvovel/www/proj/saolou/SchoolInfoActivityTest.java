package com.selvovel.www.proj.saolou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

/** 校园信息维护: my schools and their leaders, adding schools from the catalogue, sending staff */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfoActivityTest {

	private StubServer server;
	private ActivityController<SchoolInfoActivity> controller;
	private SchoolInfoActivity info;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The menu's 信息维护 item starts the screen with no extras (SaolouMainActivity.openDialog 50003) */
	private void openFromMenu() {
		controller = Robolectric.buildActivity(SchoolInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SchoolInfoActivity.class)).setup();
		info = controller.get();
	}

	private int school(String name) {
		return (Integer) Store.find(server.store.list("schools"), "sname", name).get("id");
	}

	private void link(int schId, int userId, int createUserId) {
		server.store.list("userSchools").add(Store.rec("id", server.store.nextId(), "schId", schId, "userId", userId,
				"createUserId", createUserId));
	}

	private void waitShown(final Activity activity, final String text, final boolean shown) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(activity).contains(text) == shown;
			}
		});
	}

	/** The list row (not the refresh header) showing this text */
	private View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (find(child, text) != null) {
				return child;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void confirm() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除此项么?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void listsMySchoolsWithLeadersAndDeletesLeaderAndSchool() throws Exception {
		int xinghe = school("星河大学");
		link(xinghe, 2, 2);
		link(xinghe, 3, 2);
		link(school("海滨师范大学"), 2, 1);
		openFromMenu();
		waitShown(info, "李四(13800000003)", true);
		assertEquals("校园信息维护", ((TextView) info.findViewById(R.id.titlebar_title)).getText().toString());
		ListView list = (ListView) info.findViewById(R.id.schools_list);
		View xingheRow = row(list, "星河大学");
		// added by someone else: no delete button
		assertEquals(View.GONE, row(list, "海滨师范大学").findViewById(R.id.delete_school).getVisibility());

		// remove the leader I sent
		ViewGroup leader = (ViewGroup) ((ViewGroup) xingheRow.findViewById(R.id.school_cotainter)).getChildAt(0);
		leader.getChildAt(1).performClick();
		confirm();
		TestSupport.waitForToast("删除成功");
		waitShown(info, "李四(13800000003)", false);
		assertNull(Store.find(server.store.list("userSchools"), "userId", 3));

		// delete the school from my list
		row(list, "星河大学").findViewById(R.id.delete_school).performClick();
		confirm();
		waitShown(info, "星河大学", false);
		assertTrue(TestSupport.texts(info).contains("海滨师范大学"));
		assertNull(Store.find(server.store.list("userSchools"), "schId", xinghe));
	}

	@Test
	public void searchesCatalogueAndAddsTickedSchool() throws Exception {
		openFromMenu();
		waitShown(info, "暂无数据", true);
		info.findViewById(R.id.school_search_btn).performClick();
		assertEquals("学校名称不能为空", TestSupport.toastText());

		((EditText) info.findViewById(R.id.school_name_search)).setText("星河");
		info.findViewById(R.id.school_search_btn).performClick();
		SchoolSearchActivity search = next(info, SchoolSearchActivity.class);
		waitShown(search, "星河理工学院", true);
		assertTrue(TestSupport.texts(search).contains("星河大学"));
		assertFalse(TestSupport.texts(search).contains("海滨师范大学"));
		ListView list = (ListView) search.findViewById(R.id.schools_search_list);
		row(list, "星河理工学院").findViewById(R.id.select_schools).performClick();
		search.findViewById(R.id.select_btn).performClick();
		TestSupport.waitForToast("添加成功");
		assertTrue(search.isFinishing());

		controller.pause().resume();
		waitShown(info, "星河理工学院", true);
		assertFalse(TestSupport.texts(info).contains("星河大学"));
	}

	@Test
	public void sendsStaffToSchoolFromPickerWithLetterFilter() throws Exception {
		server.store.users.add(Store.rec("userId", 4, "userName", "wangwu", "password", "123456", "realName", "王五",
				"mobile", "13800000004", "roles", new java.util.ArrayList<Object>(), "deptId", 12, "toAuth", 0, "auth", 1,
				"mobileTitle", 0, "createUserId", 1));
		int xinghe = school("星河大学");
		link(xinghe, 2, 2);
		openFromMenu();
		waitShown(info, "星河大学", true);
		row((ListView) info.findViewById(R.id.schools_list), "星河大学").performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.school_add_survery).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(xinghe, intent.getIntExtra("school_id", 0));
		com.selvovel.www.proj.saolou.usersel.PersonSelActivity picker = Robolectric.buildActivity(
				com.selvovel.www.proj.saolou.usersel.PersonSelActivity.class, intent).setup().get();

		// first department (总部) loads by itself; then 市场二部
		waitShown(picker, "管理员", true);
		picker.findViewById(R.id.doconfirmBtn).performClick();
		assertEquals("请至少选择一个合伙人", TestSupport.toastText());
		((Spinner) picker.findViewById(R.id.deptment_list)).setSelection(3, false);
		waitShown(picker, "王五", true);
		assertTrue(TestSupport.texts(picker).contains("李四"));

		// letter L keeps 李四 only
		View bar = picker.findViewById(R.id.user_sideBar);
		float y = bar.getHeight() * 11.5f / 27;
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 5, y, 0));
		waitShown(picker, "王五", false);
		ListView users = (ListView) picker.findViewById(R.id.user_sel_list);
		row(users, "李四").findViewById(R.id.user_sel_opt_btn).performClick();
		picker.findViewById(R.id.doconfirmBtn).performClick();
		TestSupport.waitForToast("保存成功");
		assertTrue(picker.isFinishing());
		Map<String, Object> sent = null;
		List<Map<String, Object>> links = server.store.list("userSchools");
		for (Map<String, Object> us : links) {
			if (us.get("userId").equals(3)) {
				sent = us;
			}
		}
		assertEquals(xinghe, sent.get("schId"));
		assertEquals(2, sent.get("createUserId"));

		controller.pause().resume();
		waitShown(info, "李四(13800000003)", true);
	}
}
