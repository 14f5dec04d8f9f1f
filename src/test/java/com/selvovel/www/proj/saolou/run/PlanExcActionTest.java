/*
 * Robolectric tests of running a survey task and splitting it, against a StubServer that setUp
 * seeds with one school, its building, floors 3 and 4, two rooms on floor 3, a task saved through
 * HttpService.saveTask and a join of user 2 to that task. The building, floor and person pickers
 * are mostly not driven. Instead a test reads the intent started for a result, builds the answer
 * from a store record with bean, and hands it back with returnResult. Surveys are saved directly
 * through save, and its reply strings show how a task and its split part share beds. Some tests
 * log in again as another account part way through, to see the same task from the executor's side.
 */
package com.selvovel.www.proj.saolou.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.saolou.Floor;
import com.selvovel.www.proj.saolou.Room;
import com.selvovel.www.proj.saolou.SaolouMyTaskActivity;
import com.selvovel.www.proj.saolou.SaolouStuInfoActivity;
import com.selvovel.www.proj.saolou.SchoolBuild;
import com.selvovel.www.proj.saolou.SchoolRoomEditActivity;
import com.selvovel.www.proj.saolou.SchoolRoomListActivity;
import com.selvovel.www.proj.saolou.TaskBean;
import com.selvovel.www.proj.saolou.run.person.PersonSelActivity;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.JSONHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlanExcActionTest {

	private StubServer server;
	/**
	 * Id of the one seeded school; it is also the school list passed to saveTask.
	 */
	private int schId;
	/**
	 * Kept as maps so tests can turn them into beans and compare ids with what the screens return.
	 */
	private Map<String, Object> build;
	private Map<String, Object> floor3;
	private Map<String, Object> floor4;
	/**
	 * The room every save call surveys.
	 */
	private int room301;
	/**
	 * Id of the task created in setUp.
	 */
	private int taskId;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// spinners report a selection as Android does (with the selected view, after layout)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the school tables: building 1 of a school, floor 3 with rooms A301 (2 beds) and A302 (no beds), floor 4 empty
		schId = server.store.nextId();
		// Ids come from the store's own counter so they don't collide with records already in it.
		server.store.list("schools").add(Store.rec("id", schId, "sname", "星河大学"));
		server.store.list("userSchools").add(Store.rec("id", server.store.nextId(), "schId", schId, "userId", 2, "createUserId", 2));
		build = Store.rec("id", server.store.nextId(), "schId", schId, "name", "1", "acount", 6, "createUserId", 2);
		server.store.list("builds").add(build);
		floor3 = Store.rec("id", server.store.nextId(), "buildId", build.get("id"), "floorNum", 3, "prefix", "A", "roomNum", 2);
		floor4 = Store.rec("id", server.store.nextId(), "buildId", build.get("id"), "floorNum", 4, "prefix", "A", "roomNum", 0);
		server.store.list("floors").add(floor3);
		server.store.list("floors").add(floor4);
		room301 = server.store.nextId();
		server.store.list("rooms").add(Store.rec("id", room301, "flrId", floor3.get("id"), "rmName", "301", "rmNum", 1, "bedNum", 2));
		server.store.list("rooms").add(Store.rec("id", server.store.nextId(), "flrId", floor3.get("id"), "rmName", "302", "rmNum", 2, "bedNum", 0));
		TestSupport.login("zhangsan", "123456");
		// The task starts yesterday and ends five days ahead, so it is running today; the last
		// argument is a comma-separated list of school ids, here only one.
		new HttpService(RuntimeEnvironment.getApplication()).saveTask("五月扫楼", "", day(-1), day(5), schId + "");
		taskId = (Integer) server.store.list("tasks").get(0).get("id");
		// This join makes the task show for user 2; the record has no id of its own.
		server.store.list("taskJoins").add(Store.rec("taskId", taskId, "userId", 2));
	}

	@After
	public void tearDown() {
		// Cleared so the property does not carry into later tests in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	@Test
	public void runningATaskWalksBuildingFloorRoomAndBed() throws Exception {
		// bed 2 of A301 was surveyed before
		save(taskId, 2);

		// The run screen is opened with only the task id as the "task_id" extra.
		ActivityController<PlanExcAction> controller = Robolectric.buildActivity(PlanExcAction.class,
				new Intent(RuntimeEnvironment.getApplication(), PlanExcAction.class).putExtra("task_id", taskId)).setup();
		PlanExcAction run = controller.get();
		waitForText(run, "星河大学");
		assertTrue(TestSupport.texts(run).contains("五月扫楼"));
		// Picking a floor before a building is refused with a toast.
		run.findViewById(R.id.floor_add_sch).performClick();
		assertEquals("请先选择一个楼", TestSupport.toastText());

		run.findViewById(R.id.build_add_sch).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(run).getNextStartedActivityForResult();
		assertEquals(PlanExcBuidSelActivity.class.getName(), pick.intent.getComponent().getClassName());
		// The building picker is started for request 11000 with the school id as "sch_id".
		assertEquals(11000, pick.requestCode);
		assertEquals(schId, pick.intent.getIntExtra("sch_id", 0));
		// Result code 3000 with the building as "info_key"; this screen shows the building name
		// followed by "座".
		returnResult(controller, pick, 3000, new Intent().putExtra("info_key", bean(build, SchoolBuild.class)));
		assertEquals("1座", text(run, R.id.saolou_build));

		run.findViewById(R.id.floor_add_sch).performClick();
		pick = shadowOf(run).getNextStartedActivityForResult();
		assertEquals(PlanExcFloorSelActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(build.get("id"), pick.intent.getIntExtra("build_id", 0));
		// Result code 3100 carries the floor as "floor_key"; its rooms load into the grid.
		returnResult(controller, pick, 3100, new Intent().putExtra("floor_key", bean(floor3, Floor.class)));
		assertEquals("第3层", text(run, R.id.louceng_txt));
		ViewGroup rooms = (ViewGroup) run.findViewById(R.id.room_gridview);
		View a301 = TestSupport.waitForRow(rooms, "A301");
		assertTrue(TestSupport.texts(a301).contains("2个床位"));
		// A301 already has a surveyed bed, so its mark shows, while A302 has none.
		assertTrue(a301.findViewById(R.id.tv_select_show).isShown());
		View a302 = TestSupport.row(rooms, "A302");
		assertFalse(a302.findViewById(R.id.tv_select_show).isShown());

		// a room without beds leads to the school maintenance's room editor
		a302.performClick();
		// A302 has 0 beds, so tapping it shows an error button; that button starts the room editor
		// for request 8000, with the room, named with its prefix, as "room_key".
		waitShown(run.findViewById(R.id.err_msg_opt_bd_btn));
		run.findViewById(R.id.err_msg_opt_bd_btn).performClick();
		pick = shadowOf(run).getNextStartedActivityForResult();
		assertEquals(SchoolRoomEditActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(8000, pick.requestCode);
		assertEquals("A302", ((Room) pick.intent.getSerializableExtra("room_key")).getRoomShowName());

		a301.performClick();
		ViewGroup beds = (ViewGroup) run.findViewById(R.id.bed_gridview);
		View bed1 = TestSupport.waitForRow(beds, "1号床");
		// Bed 1 is unmarked and bed 2 is marked from the save done before the screen opened.
		assertFalse(bed1.findViewById(R.id.tv_select_show).isShown());
		assertTrue(TestSupport.row(beds, "2号床").findViewById(R.id.tv_select_show).isShown());
		bed1.performClick();
		pick = shadowOf(run).getNextStartedActivityForResult();
		assertEquals(SaolouStuInfoActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(10002, pick.requestCode);
		// The Param carries the bed number and the room, floor, building and school ids from the
		// selections made so far.
		Param param = (Param) pick.intent.getSerializableExtra("param_key");
		assertEquals(1, param.getBedNo());
		assertEquals("A301", param.getRoomName());
		assertEquals(room301, param.getRoomId());
		assertEquals(floor3.get("id"), param.getFloorId());
		assertEquals(build.get("id"), param.getBuildId());
		assertEquals(schId, param.getSchId());
		// the survey saved: the bed is marked and the beds stay shown
		returnResult(controller, pick, 3003, new Intent().putExtra("param_key", param));
		// Returning 3003 with the same Param makes bed 1 show as marked.
		final ViewGroup bedGrid = beds;
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.row(bedGrid, "1号床").findViewById(R.id.tv_select_show).isShown();
			}
		});
		// Both grids keep their rows after the result.
		assertTrue(TestSupport.row(bedGrid, "2号床") != null && TestSupport.row(rooms, "A301") != null);

		// a floor without rooms leads to the school maintenance's room list
		run.findViewById(R.id.floor_add_sch).performClick();
		// Floor 4 has no rooms, so its error button starts the room list with a plain start, not
		// for a result, and passes the floor as "floor_key".
		pick = shadowOf(run).getNextStartedActivityForResult();
		returnResult(controller, pick, 3100, new Intent().putExtra("floor_key", bean(floor4, Floor.class)));
		waitShown(run.findViewById(R.id.err_msg_opt_rm_btn));
		run.findViewById(R.id.err_msg_opt_rm_btn).performClick();
		Intent roomList = shadowOf(run).getNextStartedActivity();
		assertEquals(SchoolRoomListActivity.class.getName(), roomList.getComponent().getClassName());
		assertEquals(floor4.get("id"), ((Floor) roomList.getSerializableExtra("floor_key")).getId());
	}

	@Test
	public void taskIsSplitToAnExecutorWhoRunsItsFloorsAndCannotSplitItAgain() throws Exception {
		SaolouMyTaskActivity mine = Robolectric.buildActivity(SaolouMyTaskActivity.class).setup().get();
		TestSupport.waitForRow((ListView) mine.findViewById(R.id.my_task_list), "五月扫楼").performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The row menu's item starts the split screen with the task as "task_key".
		menu.getWindow().findViewById(R.id.reverse_mine_plan).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		assertEquals(taskId, ((TaskBean) intent.getSerializableExtra("task_key")).getId());

		ActivityController<SaolouTaskReverseActivity> controller = Robolectric.buildActivity(SaolouTaskReverseActivity.class, intent).setup();
		SaolouTaskReverseActivity split = controller.get();
		waitForText(split, "星河大学");
		// Splitting is refused until a building is picked.
		split.findViewById(R.id.reverse_btn).performClick();
		assertEquals("请选择一个楼宇", TestSupport.toastText());
		split.findViewById(R.id.tsk_add_build).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(split).getNextStartedActivityForResult();
		assertEquals(SaolouTaskReverseBuildSelActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(schId, pick.intent.getIntExtra("sch_id", 0));
		// Result code 37000 carries the building; this screen shows it as "1楼", unlike the run
		// screen's "1座".
		returnResult(controller, pick, 37000, new Intent().putExtra("info_key", bean(build, SchoolBuild.class)));
		assertEquals("1楼", text(split, R.id.tsk_build));

		split.findViewById(R.id.tsk_add_floor).performClick();
		pick = shadowOf(split).getNextStartedActivityForResult();
		assertEquals(SaolouTaskReverseFloorSelActivity.class.getName(), pick.intent.getComponent().getClassName());
		// LinkedHashSet keeps insertion order, floor 3 then 4, and that order decides both the
		// label and floorIds.
		LinkedHashSet<Floor> floors = new LinkedHashSet<Floor>();
		floors.add(bean(floor3, Floor.class));
		floors.add(bean(floor4, Floor.class));
		// floors of one building: choosing a building again drops them
		returnResult(controller, pick, 34000, new Intent().putExtra("floors_key", floors));
		// The same pick is reused, and the 37000 answer is taken as a new building: the floors
		// chosen before are cleared, as the refusal below shows.
		returnResult(controller, pick, 37000, new Intent().putExtra("info_key", bean(build, SchoolBuild.class)));
		split.findViewById(R.id.reverse_btn).performClick();
		assertEquals("请至少选择一个楼层", TestSupport.toastText());
		returnResult(controller, pick, 34000, new Intent().putExtra("floors_key", floors));
		// Each floor is written with a leading space and the suffix "层", in set order.
		assertEquals(" 3层 4层", text(split, R.id.tsk_louceng_txt));
		split.findViewById(R.id.reverse_btn).performClick();
		assertEquals("请选择一个执行人", TestSupport.toastText());

		split.findViewById(R.id.add_zhixingren).performClick();
		pick = shadowOf(split).getNextStartedActivityForResult();
		assertEquals(0x4a38, pick.requestCode);
		final PersonSelActivity people = Robolectric.buildActivity(PersonSelActivity.class, pick.intent).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((Spinner) people.findViewById(R.id.deptment_list)).getAdapter() != null;
			}
		});
		((Spinner) people.findViewById(R.id.deptment_list)).setSelection(3);
		// The department spinner fills asynchronously, so the test waits for its adapter before
		// selecting index 3, which loads that department's users.
		TestSupport.waitForRow((ListView) people.findViewById(R.id.user_sel_list), "李四").findViewById(R.id.user_sel_opt_btn).performClick();
		// Drains the main looper so the tick has been applied before confirming.
		shadowOf(Looper.getMainLooper()).idle();
		people.findViewById(R.id.doconfirmBtn).performClick();
		// The picker finishes with result 35000, and its result intent is passed unchanged to the
		// split screen.
		assertEquals(35000, shadowOf(people).getResultCode());
		returnResult(controller, pick, 35000, shadowOf(people).getResultIntent());
		assertEquals("李四", text(split, R.id.tsk_zhixingren_txt));
		split.findViewById(R.id.reverse_btn).performClick();
		TestSupport.waitForToast("分解成功");
		TestSupport.waitForFinish(split);
		// The split part is the second task; it points to the parent through parentId, names user
		// 3 as executor, and joins the floor ids with a comma in set order.
		Map<String, Object> sub = server.store.list("tasks").get(1);
		assertEquals(taskId, sub.get("parentId"));
		assertEquals(3, sub.get("executorUserId"));
		assertEquals(floor3.get("id") + "," + floor4.get("id"), sub.get("floorIds"));

		// 李四 finds the part given to him: he runs its building and first floor, and cannot split it again
		TestSupport.login("lisi", "123456");
		// Logged in as the executor, the part appears in that user's task list under the parent's
		// name.
		mine = Robolectric.buildActivity(SaolouMyTaskActivity.class).setup().get();
		View row = TestSupport.waitForRow((ListView) mine.findViewById(R.id.my_task_list), "五月扫楼");
		row.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.reverse_mine_plan).performClick();
		// Splitting an already split part is refused with a toast.
		assertEquals("此任务已经分解,不能再次分解", TestSupport.toastText());
		row.performClick();
		// The part already fixes the building and its first floor, so floor 3's rooms load with no
		// picker, and the building shows as the plain name "1".
		PlanExcAction run = Robolectric.buildActivity(PlanExcAction.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		TestSupport.waitForRow((ViewGroup) run.findViewById(R.id.room_gridview), "A301").performClick();
		assertEquals("1", text(run, R.id.saolou_build));
		assertEquals("第3层", text(run, R.id.louceng_txt));
		TestSupport.waitForRow((ViewGroup) run.findViewById(R.id.bed_gridview), "1号床").performClick();
		// The Param takes the building and floor ids of the part.
		Param param = (Param) shadowOf(run).getNextStartedActivity().getSerializableExtra("param_key");
		assertEquals(floor3.get("id"), param.getFloorId());
		assertEquals(build.get("id"), param.getBuildId());
	}

	@Test
	public void taskOfTwoSchoolsRunsTheFirstOneLinkedToMe() throws Exception {
		// 张三 keeps 星河大学 only; the task is for 星河理工学院 first
		Object other = Store.find(server.store.list("schools"), "sname", "星河理工学院").get("id");
		// The task lists the unlinked school first, then the linked one.
		new HttpService(RuntimeEnvironment.getApplication()).saveTask("六月扫楼", "", day(-1), day(5), other + "," + schId);
		// get(1) is the new task, the second after setUp's.
		server.store.list("taskJoins").add(Store.rec("taskId", server.store.list("tasks").get(1).get("id"), "userId", 2));
		SaolouMyTaskActivity mine = Robolectric.buildActivity(SaolouMyTaskActivity.class).setup().get();
		TestSupport.waitForRow((ListView) mine.findViewById(R.id.my_task_list), "六月扫楼").performClick();
		PlanExcAction run = Robolectric.buildActivity(PlanExcAction.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		waitForText(run, "六月扫楼");
		// The run screen shows the school linked to the user, not the first one in the task's
		// list.
		assertEquals("星河大学", text(run, R.id.plan_school_name));
	}

	@Test
	public void splitTaskAndItsParentShareTheirSurveys() throws Exception {
		// 张三 surveyed bed 2 of A301, then gave floor 3 to 管理员
		save(taskId, 2);
		// Split request fields use the "st." keys; floor ids go as a string, and the part goes to
		// user 1.
		Map<String, Object> split = new HashMap<String, Object>();
		split.put("st.taskId", taskId);
		split.put("st.schBuildId", build.get("id"));
		split.put("st.schBuildFlrIds", floor3.get("id") + "");
		split.put("st.userId", 1);
		new HttpService(RuntimeEnvironment.getApplication()).separateTask(split);
		// The split part is the second task in the store.
		int sub = (Integer) server.store.list("tasks").get(1).get("id");

		TestSupport.login("admin", "admin123");
		SaolouMyTaskActivity mine = Robolectric.buildActivity(SaolouMyTaskActivity.class).setup().get();
		TestSupport.waitForRow((ListView) mine.findViewById(R.id.my_task_list), "五月扫楼").performClick();
		PlanExcAction run = Robolectric.buildActivity(PlanExcAction.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		View a301 = TestSupport.waitForRow((ViewGroup) run.findViewById(R.id.room_gridview), "A301");
		// The part's run screen marks A301 and bed 2 from a survey saved under the parent task.
		assertTrue(a301.findViewById(R.id.tv_select_show).isShown());
		a301.performClick();
		View bed2 = TestSupport.waitForRow((ViewGroup) run.findViewById(R.id.bed_gridview), "2号床");
		assertTrue(bed2.findViewById(R.id.tv_select_show).isShown());
		// Saving the same bed under the part is refused, and the reply names who surveyed it.
		assertTrue(save(sub, 2).contains("此数据已经有张三处理"));
		save(sub, 1);
		TestSupport.login("zhangsan", "123456");
		// In the other direction, bed 1, saved under the part, can no longer be saved under the
		// parent.
		assertTrue(save(taskId, 1).contains("此数据已经有管理员处理"));
	}

	@Test
	public void pickersAskForATickBeforeConfirming() {
		PlanExcBuidSelActivity builds = Robolectric.buildActivity(PlanExcBuidSelActivity.class,
				new Intent().putExtra("sch_id", schId)).setup().get();
		// Confirming with nothing ticked is refused with a toast.
		builds.findViewById(R.id.confirm_exc_btn).performClick();
		assertEquals("请选择一个楼", TestSupport.toastText());
		PlanExcFloorSelActivity floors = Robolectric.buildActivity(PlanExcFloorSelActivity.class,
				new Intent().putExtra("build_id", (Integer) build.get("id"))).setup().get();
		floors.findViewById(R.id.confirm_exc_floor_btn).performClick();
		assertEquals("请选择一个层", TestSupport.toastText());
	}

	@Test
	public void pickersReturnTheTickedBuildingAndFloors() throws Exception {
		// their lists come from the school maintenance's /sch/findBuilds.do and /sch/findFloors.do
		PlanExcBuidSelActivity builds = Robolectric.buildActivity(PlanExcBuidSelActivity.class,
				new Intent().putExtra("sch_id", schId)).setup().get();
		// Ticking the row's checkbox and confirming finishes the picker with 3000 and the
		// SchoolBuild in "info_key".
		TestSupport.waitForRow((ViewGroup) builds.findViewById(R.id.schools_build_list), "1楼").findViewById(R.id.select_checkbox).performClick();
		builds.findViewById(R.id.confirm_exc_btn).performClick();
		assertEquals(3000, shadowOf(builds).getResultCode());
		assertEquals(build.get("id"), ((SchoolBuild) shadowOf(builds).getResultIntent().getSerializableExtra("info_key")).getId());

		PlanExcFloorSelActivity floors = Robolectric.buildActivity(PlanExcFloorSelActivity.class,
				new Intent().putExtra("build_id", (Integer) build.get("id"))).setup().get();
		TestSupport.waitForRow((ViewGroup) floors.findViewById(R.id.schools_floor_list), "第4层").findViewById(R.id.floor_select_checkbox).performClick();
		floors.findViewById(R.id.confirm_exc_floor_btn).performClick();
		assertEquals(3100, shadowOf(floors).getResultCode());
		assertEquals(floor4.get("id"), ((Floor) shadowOf(floors).getResultIntent().getSerializableExtra("floor_key")).getId());

		SaolouTaskReverseFloorSelActivity several = Robolectric.buildActivity(SaolouTaskReverseFloorSelActivity.class,
				new Intent().putExtra("build_id", (Integer) build.get("id"))).setup().get();
		ViewGroup list = (ViewGroup) several.findViewById(R.id.schools_floor_list);
		TestSupport.waitForRow(list, "第3层").findViewById(R.id.floor_select_checkbox).performClick();
		TestSupport.row(list, "第4层").findViewById(R.id.floor_select_checkbox).performClick();
		// Drains the main looper so both ticks count before confirming.
		shadowOf(Looper.getMainLooper()).idle();
		several.findViewById(R.id.confirm_exc_floor_btn).performClick();
		assertEquals(34000, shadowOf(several).getResultCode());
		// The answer holds both ticked floors as one set under "floors_key".
		assertEquals(2, ((LinkedHashSet<?>) shadowOf(several).getResultIntent().getSerializableExtra("floors_key")).size());
	}

	/** Saves a survey of a bed of A301 through the app's call; returns the answer */
	private String save(int task, int bed) throws Exception {
		Map<String, Object> survey = new HashMap<String, Object>();
		// Request fields use the "b." keys; "b.benNm" carries the bed number, and the room is
		// always room301 of the one school.
		survey.put("b.taskId", task);
		survey.put("b.schId", schId);
		survey.put("b.roomId", room301);
		survey.put("b.benNm", bed);
		survey.put("b.stuName", "王小明");
		// Returns the reply text, which carries the refusal messages the tests look for.
		return new HttpService(RuntimeEnvironment.getApplication()).saveStuInfo(survey);
	}

	/** A picker answers: the caller pauses, gets the result, resumes */
	private void returnResult(ActivityController<?> controller, ShadowActivity.IntentForResult pick, int code, Intent data) {
		// Pause, deliver, then resume, which is the order Android uses to give a result to an
		// activity before its onResume.
		controller.pause();
		shadowOf(controller.get()).receiveResult(pick.intent, code, data);
		controller.resume();
	}

	/** The bean a picker parses from the stand-in's JSON of this record */
	private static <T> T bean(Map<String, Object> record, Class<T> type) throws Exception {
		// Wraps the record in a JSONObject and parses it with JSONHelper, so the bean's fields are
		// filled from the record's keys.
		return JSONHelper.parseObject(new JSONObject(record), type);
	}

	private static String day(int days) {
		// Today's date moved by days in the default time zone, written as yyyy-MM-dd; -1 gives
		// yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void waitForText(final Activity activity, final String text) throws Exception {
		// Polls until the text is among the activity's texts, for screens whose header fills
		// asynchronously.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(activity).contains(text);
			}
		});
	}

	private void waitShown(final View view) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// isShown holds only when the view and every ancestor are visible and attached to
				// a window, so this waits for a hidden error button to appear.
				return view.isShown();
			}
		});
	}
}
