/*
 * Robolectric tests of the school maintenance screens, run against a StubServer that is started
 * and logged into before each test and stopped after it. Each test seeds the stub's store tables
 * (schools, userSchools, builds, floors, rooms) with place, link and myBuild, opens the first
 * screen from an intent, and then follows the chain of screens. At each step, next reads the
 * intent the current screen started, checks its class and sets up that activity with the same
 * intent. Results are checked on screen by polling with waitShown and also directly in the store's
 * lists. Before checking a list screen for changes made from another screen, the tests pause and
 * resume its controller.
 */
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
import android.os.Looper;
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

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stub.Store;
import stub.StubServer;

/**
 * 校园信息维护 and the screens it leads to: schools and their leaders, the school catalogue, staff pickers,
 * buildings, floors and rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolInfoActivityTest {

	/**
	 * Fresh for each test; its store is what place writes into and what the assertions read.
	 */
	private StubServer server;
	/**
	 * Set by openFromMenu; the tests that pause and resume the school list use it.
	 */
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
		// An explicit intent with no extras; setup runs create, start and resume, so the screen
		// begins its first load here.
		controller = Robolectric.buildActivity(SchoolInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SchoolInfoActivity.class)).setup();
		info = controller.get();
	}

	private int school(String name) {
		// Finds a school record already seeded in the stub's "schools" table by its sname and
		// returns its id.
		return (Integer) Store.find(server.store.list("schools"), "sname", name).get("id");
	}

	private void link(int schId, int userId, int createUserId) {
		// userId is the member shown under the school, and createUserId is who added it; the tests
		// expect a school row's delete button to be hidden when the link was made by user 1
		// instead of user 2.
		place("userSchools", "schId", schId, "userId", userId, "createUserId", createUserId);
	}

	private void waitShown(final Activity activity, final String text, final boolean shown) throws Exception {
		// Polls until the text is among the activity's texts (shown true) or gone from them (shown
		// false), so one helper waits both for a load and for a removal.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(activity).contains(text) == shown;
			}
		});
	}

	/** The list row (not the refresh header) showing this text */
	private View row(ListView list, String text) {
		View row = TestSupport.row(list, text);
		// Fails at once with the missing text instead of handing null to a later click.
		if (row == null) {
			throw new AssertionError("no row " + text);
		}
		return row;
	}

	private void confirm(String message) {
		// The dialog is posted, so the main looper has to run before getLatestAlertDialog can
		// return it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// The delete request goes out only on this positive-button press, after the message has
		// been checked.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Takes the last intent that from started, checks that it targets type, and sets up a new
		// controller with that same intent, so the extras reach the next screen unchanged.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Long-presses a row and picks an item of the menu dialog it opens */
	private void menu(ListView list, String rowText, int item) {
		row(list, rowText).performLongClick();
		// The row menu is a plain dialog, so the item is found in its window by view id.
		ShadowDialog.getLatestDialog().getWindow().findViewById(item).performClick();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private Map<String, Object> place(String table, Object... kv) {
		// The record first gets a fresh id from the store's counter, and the key-value pairs go on
		// top, so a pair named "id" would replace it.
		Map<String, Object> m = Store.rec("id", server.store.nextId());
		m.putAll(Store.rec(kv));
		// The map itself is appended and returned, so a test can later see server edits made to
		// that same map.
		server.store.list(table).add(m);
		return m;
	}

	/** My school 星河大学 with building "1" of the given floor count */
	private int myBuild(int acount) {
		int xinghe = school("星河大学");
		// User 2 as both member and creator puts the school in the list the tests open.
		link(xinghe, 2, 2);
		// acount is the building's floor count, which the floor screens count from; the name "1"
		// shows as the "1楼" row.
		return (Integer) place("builds", "schId", xinghe, "name", "1", "acount", acount, "createUserId", 2).get("id");
	}

	/** 星河大学's buildings, opened by tapping its row on the menu's 校园信息维护 */
	private ActivityController<SchoolBuildActivity> openBuilds() throws Exception {
		openFromMenu();
		// The school list fills asynchronously, so the row is waited for before it is tapped; the
		// tap starts SchoolBuildActivity.
		waitShown(info, "星河大学", true);
		row(list(info, R.id.schools_list), "星河大学").performClick();
		return next(info, SchoolBuildActivity.class);
	}

	/** The floors of building "1", opened by tapping its row */
	private ActivityController<SchoolFloorListActivity> openFloors(String shown) throws Exception {
		SchoolBuildActivity builds = openBuilds().get();
		// Same wait-then-tap step one level down; shown is a floor-row text to wait for, so the
		// caller gets a floor list that has already loaded.
		waitShown(builds, "1楼", true);
		row(list(builds, R.id.schools_build_list), "1楼").performClick();
		ActivityController<SchoolFloorListActivity> floors = next(builds, SchoolFloorListActivity.class);
		waitShown(floors.get(), shown, true);
		return floors;
	}

	@Test
	public void listsMySchoolsWithLeadersAndDeletesLeaderAndSchool() throws Exception {
		// Two members on 星河大学, both added by user 2, plus a school linked by user 1, so the rows
		// differ in who may delete.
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
		// its button's art carries the word: white text on the red
		BufferedImage art = ImageIO.read(info.getResources().openRawResource(
				shadowOf(leader.getChildAt(1).getBackground()).getCreatedFromResId()));
		boolean white = false;
		// Reads every pixel through one flat index: x is i % width and y is i / width, so in a
		// 40-pixel-wide image i = 85 reads x 5, y 2. The mask drops alpha so only RGB white
		// counts.
		for (int i = 0; i < art.getWidth() * art.getHeight(); i++) {
			white |= (art.getRGB(i % art.getWidth(), i / art.getWidth()) & 0xffffff) == 0xffffff;
		}
		// Passes only if some pixel is white and the top-left pixel is that red.
		assertTrue(white && (art.getRGB(0, 0) & 0xffffff) == 0xe53535);
		// This removes only user 3's userSchools link; the school stays in the list and is deleted
		// separately below.
		leader.getChildAt(1).performClick();
		confirm("确定要删除此项么?");
		TestSupport.waitForToast("删除成功");
		waitShown(info, "李四(13800000003)", false);
		// Checks the store as well as the screen, so a row hidden on screen without a server
		// delete fails here.
		assertNull(Store.find(server.store.list("userSchools"), "userId", 3));

		// delete the school from my list
		row(list, "星河大学").findViewById(R.id.delete_school).performClick();
		// The school's own delete button asks the same confirmation; afterwards no membership of
		// that school is left in the store.
		confirm("确定要删除此项么?");
		waitShown(info, "星河大学", false);
		assertTrue(TestSupport.texts(info).contains("海滨师范大学"));
		assertNull(Store.find(server.store.list("userSchools"), "schId", xinghe));
		// Ends with a pull-to-refresh on the list through TestSupport.pullOffline.
		TestSupport.pullOffline(list);
	}

	@Test
	public void searchesCatalogueAndAddsTickedSchool() throws Exception {
		openFromMenu();
		// With no memberships seeded, the list shows its empty text; an empty search name is
		// refused with a toast and no search screen is started.
		waitShown(info, "暂无数据", true);
		info.findViewById(R.id.school_search_btn).performClick();
		assertEquals("学校名称不能为空", TestSupport.toastText());

		((EditText) info.findViewById(R.id.school_name_search)).setText("星河");
		info.findViewById(R.id.school_search_btn).performClick();
		SchoolSearchActivity search = next(info, SchoolSearchActivity.class).get();
		waitShown(search, "星河理工学院", true);
		assertTrue(TestSupport.texts(search).contains("星河大学"));
		// The search matches on the name fragment: "星河" finds two schools but not 海滨师范大学.
		assertFalse(TestSupport.texts(search).contains("海滨师范大学"));
		ListView list = (ListView) search.findViewById(R.id.schools_search_list);
		// One school is ticked and confirmed; the search screen then toasts and finishes itself.
		row(list, "星河理工学院").findViewById(R.id.select_schools).performClick();
		search.findViewById(R.id.select_btn).performClick();
		TestSupport.waitForToast("添加成功");
		TestSupport.waitForFinish(search);

		// The list shows the added school only after pause and resume, and 星河大学 still does not
		// appear because it was never added.
		controller.pause().resume();
		waitShown(info, "星河理工学院", true);
		assertFalse(TestSupport.texts(info).contains("星河大学"));
	}

	@Test
	public void sendsStaffToSchoolFromPickerWithLetterFilter() throws Exception {
		// User 4 is placed in deptId 12 so that the chosen department lists two people and the
		// letter filter has someone to remove.
		server.store.users.add(Store.rec("userId", 4, "userName", "wangwu", "password", "123456", "realName", "王五",
				"mobile", "13800000004", "roles", new ArrayList<Object>(), "deptId", 12, "toAuth", 0, "auth", 1,
				"mobileTitle", 0, "createUserId", 1));
		int xinghe = school("星河大学");
		link(xinghe, 2, 2);
		openFromMenu();
		waitShown(info, "星河大学", true);
		row((ListView) info.findViewById(R.id.schools_list), "星河大学").performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.school_add_survery).performClick();
		// The row menu's item starts the staff picker with the school's id as the "school_id"
		// extra.
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(xinghe, intent.getIntExtra("school_id", 0));
		com.selvovel.www.proj.saolou.usersel.PersonSelActivity picker = Robolectric.buildActivity(
				com.selvovel.www.proj.saolou.usersel.PersonSelActivity.class, intent).setup().get();

		// first department (总部) loads by itself; then 市场二部
		waitShown(picker, "管理员", true);
		// Confirming with nobody ticked is refused with a toast.
		picker.findViewById(R.id.doconfirmBtn).performClick();
		assertEquals("请至少选择一个合伙人", TestSupport.toastText());
		((Spinner) picker.findViewById(R.id.deptment_list)).setSelection(3, false);
		// Index 3 of the department spinner was just selected with animation off, which makes the
		// picker load that department's users.
		waitShown(picker, "王五", true);
		assertTrue(TestSupport.texts(picker).contains("李四"));

		// letter L keeps 李四 only
		View bar = picker.findViewById(R.id.user_sideBar);
		// Treats the side bar as 27 equal slots; 11.5 / 27 of its height is the middle of slot 11
		// counting from 0, the slot the test expects to be L. With a 540-pixel bar each slot is 20
		// pixels and y is 230.
		float y = bar.getHeight() * 11.5f / 27;
		// A single ACTION_UP at x 5 and that y is enough to apply the letter; no down or move
		// event is sent.
		bar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_UP, 5, y, 0));
		waitShown(picker, "王五", false);
		ListView users = (ListView) picker.findViewById(R.id.user_sel_list);
		row(users, "李四").findViewById(R.id.user_sel_opt_btn).performClick();
		picker.findViewById(R.id.doconfirmBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(picker);
		Map<String, Object> sent = null;
		List<Map<String, Object>> links = server.store.list("userSchools");
		// Scans all memberships and keeps the last one for user 3, which is the one the picker
		// saved.
		for (Map<String, Object> us : links) {
			if (us.get("userId").equals(3)) {
				sent = us;
			}
		}
		assertEquals(xinghe, sent.get("schId"));
		// createUserId 2 records who sent the person to the school.
		assertEquals(2, sent.get("createUserId"));

		controller.pause().resume();
		waitShown(info, "李四(13800000003)", true);
	}

	@Test
	public void addsBuildingListsItAndDeletesIt() throws Exception {
		// A membership only and no building, so the building list starts empty.
		link(school("星河大学"), 2, 2);
		ActivityController<SchoolBuildActivity> controller = openBuilds();
		SchoolBuildActivity builds = controller.get();
		waitShown(builds, "暂无数据", true);
		builds.findViewById(R.id.school_add_build_btn).performClick();
		final SchoolAddBuildActivity add = next(builds, SchoolAddBuildActivity.class).get();
		// A floor count without a name is refused, so the name check comes before any save.
		type(add, R.id.school_build_ceng, "6");
		add.findViewById(R.id.saveBuidBtn).performClick();
		TestSupport.waitForToast("宿舍楼名称不能为空");
		type(add, R.id.school_build_name, "1");
		add.findViewById(R.id.saveBuidBtn).performClick();
		TestSupport.waitForToast("添加成功");
		// Waits until no text on the add screen reads "1", which happens only after the save.
		waitShown(add, "1", false);
		assertEquals(school("星河大学"), server.store.list("builds").get(0).get("schId"));

		controller.pause().resume();
		waitShown(builds, "1楼", true);
		// The row shows the entered floor count as "共6层".
		assertTrue(TestSupport.texts(builds).contains("共6层"));
		menu(list(builds, R.id.schools_build_list), "1楼", R.id.delete_floor);
		confirm("确定要删除此楼么?删除后数据不可恢复");
		TestSupport.waitForToast("删除成功");
		waitShown(builds, "1楼", false);
		assertTrue(server.store.list("builds").isEmpty());
		TestSupport.pullOffline(list(builds, R.id.schools_build_list));
	}

	@Test
	public void assignsBuildingManagersAndRemovesOne() throws Exception {
		// A six-floor building; its id is kept for the buildUsers check.
		int buildId = myBuild(6);
		ActivityController<SchoolBuildActivity> controller = openBuilds();
		SchoolBuildActivity builds = controller.get();
		waitShown(builds, "1楼", true);
		// The row menu's item opens the usersel2 picker, not the usersel one used for schools.
		menu(list(builds, R.id.schools_build_list), "1楼", R.id.add_floor_survery);
		com.selvovel.www.proj.saolou.usersel2.PersonSelActivity picker = next(builds,
				com.selvovel.www.proj.saolou.usersel2.PersonSelActivity.class).get();
		waitShown(picker, "管理员", true);
		((Spinner) picker.findViewById(R.id.deptment_list)).setSelection(3, false);
		waitShown(picker, "李四", true);
		row(list(picker, R.id.user_sel_list), "李四").findViewById(R.id.user_sel_opt_btn).performClick();
		picker.findViewById(R.id.doconfirmBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(picker);
		// The saved manager is a buildUsers record that ties the building id to user 3.
		assertEquals(buildId, server.store.list("buildUsers").get(0).get("buildId"));
		assertEquals(3, server.store.list("buildUsers").get(0).get("userId"));

		controller.pause().resume();
		waitShown(builds, "李四(13800000003)", true);
		// Each manager is a child view of the row's container; child 1 of a manager is its delete
		// button, as in the school leader case.
		ViewGroup manager = (ViewGroup) ((ViewGroup) row(list(builds, R.id.schools_build_list), "1楼")
				.findViewById(R.id.biuld_cotainter)).getChildAt(0);
		manager.getChildAt(1).performClick();
		confirm("确定要删除此项么?");
		TestSupport.waitForToast("删除成功");
		waitShown(builds, "李四(13800000003)", false);
		assertTrue(server.store.list("buildUsers").isEmpty());
	}

	@Test
	public void addsFloorsInBatchAndOneByOneUntilNoneLeft() throws Exception {
		// Three floors, so both floor pickers count from 1 to 3.
		int buildId = myBuild(3);
		SchoolBuildActivity builds = openBuilds().get();
		waitShown(builds, "1楼", true);
		ListView rows = list(builds, R.id.schools_build_list);
		menu(rows, "1楼", R.id.add_floor_beach);
		final SchoolFloorActivity batch = next(builds, SchoolFloorActivity.class).get();
		// The end-floor spinner fills asynchronously; waiting for exactly 3 entries ties it to
		// acount 3.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Spinner end = (Spinner) batch.findViewById(R.id.end_floor);
				return end.getAdapter() != null && end.getAdapter().getCount() == 3;
			}
		});
		((Spinner) batch.findViewById(R.id.end_floor)).setSelection(1, false);
		// Index 1 as the end floor with 12 rooms and prefix A creates two floor records, for
		// floors 1 and 2, each carrying those values.
		type(batch, R.id.school_build_cen, "12");
		type(batch, R.id.school_build_prefix, "A");
		batch.findViewById(R.id.saveFloorBtn).performClick();
		TestSupport.waitForToast("添加成功");
		TestSupport.waitForFinish(batch);
		List<Map<String, Object>> floors = server.store.list("floors");
		assertEquals(2, floors.size());
		// Comparing the whole record shows the saved floor has exactly these keys and nothing
		// more.
		assertEquals(Store.rec("id", floors.get(1).get("id"), "buildId", buildId, "floorNum", 2, "prefix", "A",
				"roomNum", 12), floors.get(1));

		menu(rows, "1楼", R.id.add_floor_only);
		final SchoolFloorSActivity one = next(builds, SchoolFloorSActivity.class).get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) one.findViewById(R.id.start_floor_s)).getAdapter() != null;
			}
		});
		// The single-floor screen offers only floors not yet added; with 1 and 2 taken, its
		// selected choice is 3.
		assertEquals(3, ((Spinner) one.findViewById(R.id.start_floor_s)).getSelectedItem());
		type(one, R.id.school_build_cen_s, "10");
		one.findViewById(R.id.saveFloorBtn_s).performClick();
		TestSupport.waitForFinish(one);
		// floors is the store's live list, so the third record appears without reading the list
		// again.
		assertEquals(3, floors.get(2).get("floorNum"));

		// no floor left: the server's desc in AlertMsgDialog
		menu(rows, "1楼", R.id.add_floor_beach);
		// All three floors exist now, so the batch screen finishes itself and opens AlertMsgDialog
		// with the server's message.
		SchoolFloorActivity none = next(builds, SchoolFloorActivity.class).get();
		TestSupport.waitForFinish(none);
		com.selvovel.www.proj.AlertMsgDialog alert = next(none, com.selvovel.www.proj.AlertMsgDialog.class).get();
		assertTrue(TestSupport.texts(alert).contains("此楼的楼层已全部添加"));
		alert.findViewById(R.id.confirm_btn).performClick();
		TestSupport.waitForFinish(alert);
	}

	@Test
	public void floorSavedBeforeTheFreeFloorsArriveIsRefusedWithoutACrash() throws Exception {
		int buildId = myBuild(3);
		SchoolFloorSActivity one;
		// the server is slow: 保存 is tapped before the free floors fill the spinner
		synchronized (server.store) {
			// The store's lock is held while the screen starts, the save is tapped and its dialog
			// closes, so stub-server work that waits on the same lock cannot run before the block
			// ends and the spinner is still empty at the tap.
			one = Robolectric.buildActivity(SchoolFloorSActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					SchoolFloorSActivity.class).putExtra("build_id", buildId)).setup().get();
			type(one, R.id.school_build_cen_s, "10");
			one.findViewById(R.id.saveFloorBtn_s).performClick();
			// The latest dialog is the save's progress dialog; waiting for it to close means the
			// request has ended.
			TestSupport.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return !ShadowDialog.getLatestDialog().isShowing();
				}
			});
		}
		// The refusal is a generic error toast, the screen stays open, and no floor is saved.
		assertEquals("请求出错,请稍候重试", TestSupport.toastText());
		assertFalse(one.isFinishing());
		assertTrue(server.store.list("floors").isEmpty());
	}

	@Test
	public void listsFloorsEditsOneAndDeletesAnother() throws Exception {
		int buildId = myBuild(6);
		// Floor 2 gets one room, so deleting floor 2 must also remove that room.
		Map<String, Object> first = place("floors", "buildId", buildId, "floorNum", 1, "prefix", "A", "roomNum", 12);
		Map<String, Object> second = place("floors", "buildId", buildId, "floorNum", 2, "prefix", "A", "roomNum", 12);
		place("rooms", "flrId", second.get("id"), "rmName", "201", "rmNum", 1, "bedNum", 4);
		ActivityController<SchoolFloorListActivity> controller = openFloors("第2层");
		SchoolFloorListActivity floors = controller.get();
		assertTrue(TestSupport.texts(floors).containsAll(Arrays.asList("第1层", "共12个宿舍", "前缀:A")));

		menu(list(floors, R.id.schools_floor_list), "第1层", R.id.editor_floor);
		SchoolFloorEditActivity edit = next(floors, SchoolFloorEditActivity.class).get();
		// The edit screen shows the floor number as fixed text, not as a choice.
		assertEquals("1", ((TextView) edit.findViewById(R.id.start_floor_e)).getText().toString());
		type(edit, R.id.school_build_prefix_e, "B");
		type(edit, R.id.school_build_cen_e, "10");
		edit.findViewById(R.id.saveFloorBtn_e).performClick();
		TestSupport.waitForToast("修改成功");
		TestSupport.waitForFinish(edit);
		// first is the same map the store holds, so the server's update is visible through it.
		assertEquals("B", first.get("prefix"));
		assertEquals(10, first.get("roomNum"));

		controller.pause().resume();
		waitShown(floors, "前缀:B", true);
		assertTrue(TestSupport.texts(floors).contains("共10个宿舍"));
		menu(list(floors, R.id.schools_floor_list), "第2层", R.id.delete_floor_1);
		// The confirmation message includes the floor number.
		confirm("确定要删除2层么?删除后数据不可恢复");
		TestSupport.waitForToast("删除成功");
		waitShown(floors, "第2层", false);
		assertEquals(1, server.store.list("floors").size());
		// The store has no rooms left: floor 2's only room was deleted along with the floor.
		assertTrue(server.store.list("rooms").isEmpty());
	}

	@Test
	public void generatesRoomsOfFloorAndListsThem() throws Exception {
		place("floors", "buildId", myBuild(6), "floorNum", 3, "prefix", "A", "roomNum", 12);
		SchoolFloorListActivity floors = openFloors("第3层").get();
		menu(list(floors, R.id.schools_floor_list), "第3层", R.id.add_room);
		SchoolAddRoomActivity add = next(floors, SchoolAddRoomActivity.class).get();
		// Room names are prefix, then floor, then a two-digit index, so prefix A, floor 3 and 12
		// rooms give A301 to A312.
		assertEquals("将为您生成房间号从 A301 到 A312 的宿舍, 已存在的宿舍数据,将会被更新,不存在的宿舍将被创建。",
				((TextView) add.findViewById(R.id.room_desc)).getText().toString());
		// The 4 beds apply to every one of the 12 generated rooms.
		type(add, R.id.room_rum, "4");
		add.findViewById(R.id.saveRoomBtn).performClick();
		TestSupport.waitForToast("生成成功");
		TestSupport.waitForFinish(add);
		assertEquals(12, server.store.list("rooms").size());

		row(list(floors, R.id.schools_floor_list), "第3层").performClick();
		SchoolRoomListActivity rooms = next(floors, SchoolRoomListActivity.class).get();
		waitShown(rooms, "宿舍名:A301", true);
		assertTrue(TestSupport.texts(rooms).containsAll(Arrays.asList("宿舍列表", "宿舍名:A302", "床位数:4")));
		TestSupport.pullOffline(list(rooms, R.id.schools_room_list));
	}

	@Test
	public void addsMissingRoomEditsBedsAndDeletesRoom() throws Exception {
		Map<String, Object> floor = place("floors", "buildId", myBuild(6), "floorNum", 3, "prefix", "A", "roomNum", 12);
		// Seeds rooms 301 to 312 but skips i = 5; "3%02d" pads to two digits, so i 5 would give
		// "305" and i 12 gives "312". Stored names carry no prefix, and the screens add it.
		for (int i = 1; i <= 12; i++) {
			if (i != 5) {
				place("rooms", "flrId", floor.get("id"), "rmName", String.format("3%02d", i), "rmNum", i, "bedNum", 4);
			}
		}
		SchoolFloorListActivity floors = openFloors("第3层").get();
		row(list(floors, R.id.schools_floor_list), "第3层").performClick();
		ActivityController<SchoolRoomListActivity> controller = next(floors, SchoolRoomListActivity.class);
		SchoolRoomListActivity rooms = controller.get();
		waitShown(rooms, "宿舍名:A301", true);

		rooms.findViewById(R.id.school_floor_room_list_btn).performClick();
		final SchoolRoomAddActivity add = next(rooms, SchoolRoomAddActivity.class).get();
		// Once loaded, the add screen lists the one missing room, A305; saving it with 4 beds
		// brings the floor back to 12 rooms.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(add).contains("A305");
			}
		});
		type(add, R.id.room_bed_rum, "4");
		add.findViewById(R.id.saveBedBtn_s).performClick();
		TestSupport.waitForToast("添加成功");
		TestSupport.waitForFinish(add);
		assertEquals(12, server.store.list("rooms").size());

		controller.pause().resume();
		waitShown(rooms, "宿舍名:A301", true);
		menu(list(rooms, R.id.schools_room_list), "宿舍名:A301", R.id.editor_bed);
		SchoolRoomEditActivity edit = next(rooms, SchoolRoomEditActivity.class).get();
		assertTrue(TestSupport.texts(edit).containsAll(Arrays.asList("A301", "4")));
		type(edit, R.id.room_bed_rum_e, "0");
		edit.findViewById(R.id.saveBedBtn_e).performClick();
		// Zero beds is refused; the toast text starts with a space.
		TestSupport.waitForToast(" 床位数必须大于0");
		type(edit, R.id.room_bed_rum_e, "6");
		edit.findViewById(R.id.saveBedBtn_e).performClick();
		TestSupport.waitForToast("修改成功");
		TestSupport.waitForFinish(edit);
		// The store keeps "301" without the prefix that the list shows.
		assertEquals(6, Store.find(server.store.list("rooms"), "rmName", "301").get("bedNum"));

		menu(list(rooms, R.id.schools_room_list), "宿舍名:A302", R.id.delete_bed);
		// The confirmation message uses the display name with its prefix.
		confirm("确定要删除A302么?删除后数据不可恢复");
		TestSupport.waitForToast("删除成功");
		waitShown(rooms, "宿舍名:A302", false);
		assertNull(Store.find(server.store.list("rooms"), "rmName", "302"));
	}
}
