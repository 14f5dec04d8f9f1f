/*
 * Exercises the 扫楼 task screens against a StubServer. setUp fills its tables with one school (one
 * building, one floor, two 4-bed rooms) linked to users 2 and 3, then logs in as zhangsan. Tasks
 * are published through HttpService.saveTask, while joins are written straight into taskJoins, so
 * each test can set up running, finished and future tasks by their dates. Screens are built one at
 * a time and chained by hand: a test takes the intent or result one screen produced and feeds it
 * to the next. It then checks the screens' texts and the server's tables.
 */
package com.selvovel.www.proj.saolou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.saolou.run.Param;
import com.selvovel.www.proj.saolou.run.PlanExcAction;
import com.selvovel.www.proj.saolou.statistic.TaskStatisticActivity;
import com.selvovel.www.proj.service.HttpService;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SaolouTasksTest {

	private StubServer server;
	/**
	 * Id of the school made in setUp; tasks are published for it, and saved school ids are
	 * compared with it as a string.
	 */
	private int schId;

	@Before
	public void setUp() throws Exception {
		// The server must be running before its store is filled and before login sends a request.
		server = StubServer.start();
		// spinners report a selection as Android does (with the selected view, after layout)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the school tables: a school with one building, one floor and two rooms of 4 beds; 张三 and 李四 work there
		schId = server.store.nextId();
		server.store.list("schools").add(Store.rec("id", schId, "sname", "星河大学"));
		// Two links, for users 2 and 3, are why one published task later yields two taskMessages.
		server.store.list("userSchools").add(Store.rec("id", server.store.nextId(), "schId", schId, "userId", 2, "createUserId", 2));
		server.store.list("userSchools").add(Store.rec("id", server.store.nextId(), "schId", schId, "userId", 3, "createUserId", 2));
		int buildId = server.store.nextId();
		server.store.list("builds").add(Store.rec("id", buildId, "schId", schId, "name", "1", "acount", 6, "createUserId", 2));
		int floorId = server.store.nextId();
		server.store.list("floors").add(Store.rec("id", floorId, "buildId", buildId, "floorNum", 3, "prefix", "A", "roomNum", 2));
		// Two rooms of 4 beds give the 8 students, and the single building the 1座, that the school
		// row shows later.
		server.store.list("rooms").add(Store.rec("id", server.store.nextId(), "flrId", floorId, "rmName", "301", "rmNum", 1, "bedNum", 4));
		server.store.list("rooms").add(Store.rec("id", server.store.nextId(), "flrId", floorId, "rmName", "302", "rmNum", 2, "bedNum", 4));
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		// Cleared together with stopping the server, so the spinner setting made in setUp does not
		// outlive this test.
		System.clearProperty("robolectric.useRealSpinnerSelection");
		server.stop();
	}

	@Test
	public void menuShowsUnreadTaskMessagesAndOpensEachScreen() throws Exception {
		// Dates from yesterday to five days ahead make the task running today.
		publish("五月扫楼", day(-1), day(5));
		SaolouMainActivity menu = Robolectric.buildActivity(SaolouMainActivity.class).setup().get();
		ListView list = (ListView) menu.findViewById(R.id.main_gridView);
		// The one unread message for the logged-in user puts the count 1 in the 新消息 row, so that
		// row is found by its count.
		assertTrue(TestSupport.texts(TestSupport.waitForRow(list, "1")).contains("新消息"));
		String[] items = { "新消息", "参与的任务", "发布任务", "已发任务", "信息维护", "统计分析" };
		Class<?>[] screens = { SaolouMessageActivity.class, SaolouMyTaskActivity.class, SaolouNewActivity.class,
				SaolouTaskSendedActivity.class, SchoolInfoActivity.class, TaskStatisticActivity.class };
		// Each menu row is clicked in turn and must start the screen at the same index in screens.
		for (int i = 0; i < items.length; i++) {
			TestSupport.row(list, items[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(menu));
		}
	}

	@Test
	public void publishedTaskReachesTheUsersOfThePickedSchools() throws Exception {
		final SaolouNewActivity page = Robolectric.buildActivity(SaolouNewActivity.class).setup().get();
		page.findViewById(R.id.plan_new_btn).performClick();
		// With no title the publish click only shows this toast; waiting for the button to be
		// enabled again checks that the failed check leaves it usable.
		TestSupport.waitForToast("任务名称不能为空");
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.plan_new_btn).isEnabled();
			}
		});

		((EditText) page.findViewById(R.id.sl_plan_title)).setText("五月扫楼");
		// DatePicker months count from 0, so month 4 is May: these picks are later stored as
		// 2016-05-01 and 2099-05-31.
		pickDate(page.findViewById(R.id.sl_start_time), 2016, 4, 1);
		pickDate(page.findViewById(R.id.sl_end_time), 2099, 4, 31);
		page.findViewById(R.id.sl_school_names).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
		// The school picker is started for result with code 2000 and answers with result code
		// 3000; the test hands that result back to page itself.
		assertEquals(2000, pick.requestCode);
		SaolouSchoolMineActivity mine = Robolectric.buildActivity(SaolouSchoolMineActivity.class, pick.intent).setup().get();
		View school = TestSupport.waitForRow((ListView) mine.findViewById(R.id.sl_school_sel_list), "星河大学");
		// 1 building, 2 rooms and 2 × 4 beds = 8 students, all from the tables made in setUp.
		assertTrue(TestSupport.texts(school).containsAll(Arrays.asList("宿舍楼数:1座", "宿舍数:2间", "学生数:8人")));
		school.findViewById(R.id.sl_s_check).performClick();
		mine.findViewById(R.id.sl_school_sel_save_btn).performClick();
		assertEquals(3000, shadowOf(mine).getResultCode());
		shadowOf(page).receiveResult(pick.intent, 3000, shadowOf(mine).getResultIntent());
		assertEquals("星河大学", ((TextView) page.findViewById(R.id.sl_school_names)).getText().toString());
		((EditText) page.findViewById(R.id.sl_desc)).setText("带上宣传单");
		page.findViewById(R.id.plan_new_btn).performClick();
		TestSupport.waitForToast("发布成功");
		TestSupport.waitForFinish(page);

		Map<String, Object> task = server.store.list("tasks").get(0);
		assertEquals("2016-05-01", task.get("startTimeStr"));
		assertEquals("2099-05-31", task.get("endTimeStr"));
		// schoolIds holds the picked ids as a plain string, so one school gives just its own
		// number.
		assertEquals(schId + "", task.get("schoolIds"));
		List<Map<String, Object>> messages = server.store.list("taskMessages");
		// One message per linked user; the second goes to user 3, and the second push carries
		// alias 3_sjb and a JSON message whose cmd is message_task.
		assertEquals(2, messages.size());
		assertEquals(3, messages.get(1).get("userId"));
		Map<String, Object> push = server.store.list("pushes").get(1);
		assertEquals("3_sjb", push.get("alias"));
		assertEquals("message_task", new JSONObject((String) push.get("message")).getString("cmd"));
	}

	@Test
	public void userWithoutSchoolsIsSentToSchoolInfoToAddThem() throws Exception {
		// With no userSchools rows the logged-in user has no school, so the picker shows its error
		// text and button instead of rows.
		server.store.list("userSchools").clear();
		SaolouSchoolMineActivity mine = Robolectric.buildActivity(SaolouSchoolMineActivity.class).setup().get();
		waitForText(mine, "请先到信息维护中设置数据");
		mine.findViewById(R.id.err_msg_opt_btn).performClick();
		assertEquals(SchoolInfoActivity.class.getName(), nextStarted(mine));
	}

	@Test
	public void schoolTickedAgainAfterAReloadIsSavedOnce() throws Exception {
		ActivityController<SaolouSchoolMineActivity> controller = Robolectric.buildActivity(SaolouSchoolMineActivity.class).setup();
		SaolouSchoolMineActivity mine = controller.get();
		ListView list = (ListView) mine.findViewById(R.id.sl_school_sel_list);
		TestSupport.waitForRow(list, "星河大学").findViewById(R.id.sl_s_check).performClick();
		// a school set up meanwhile; coming back reloads the rows unticked
		int other = server.store.nextId();
		server.store.list("schools").add(Store.rec("id", other, "sname", "海滨大学"));
		server.store.list("userSchools").add(Store.rec("id", server.store.nextId(), "schId", other, "userId", 2, "createUserId", 2));
		// Pause and resume reload the rows from the server, which drops the earlier tick and
		// brings in 海滨大学.
		controller.pause().resume();
		TestSupport.waitForRow(list, "海滨大学");
		TestSupport.row(list, "星河大学").findViewById(R.id.sl_s_check).performClick();
		mine.findViewById(R.id.sl_school_sel_save_btn).performClick();
		// Ticking 星河大学 again after the reload must yield its id and name once, not twice.
		assertEquals(schId + "", shadowOf(mine).getResultIntent().getStringExtra("school_ids"));
		assertEquals("星河大学", shadowOf(mine).getResultIntent().getStringExtra("school_names"));
	}

	@Test
	public void taskMessageShowsTheTaskPageWhereTheUserJoins() throws Exception {
		int taskId = publish("五月扫楼", day(-1), day(5));
		SaolouMessageActivity messages = Robolectric.buildActivity(SaolouMessageActivity.class).setup().get();
		View message = TestSupport.waitForRow((ListView) messages.findViewById(R.id.message_task_list), "五月扫楼");
		// A shown message_read marker is what marks this message as unread before it is opened.
		assertTrue(message.findViewById(R.id.message_read).isShown());
		message.performClick();
		Intent intent = shadowOf(messages).getNextStartedActivity();
		assertEquals(taskId, intent.getIntExtra("task_id", 0));

		SaolouMessageShowActivity show = Robolectric.buildActivity(SaolouMessageShowActivity.class, intent).setup().get();
		final WebView web = (WebView) show.findViewById(R.id.task_webView);
		assertEquals("http://www.placeholder.example/school/msg/index2.html", shadowOf(web).getLastLoadedUrl());
		// what the page does: task.findMsg() on load, then task.hideButton(..) from show(json)
		Object page = shadowOf(web).getJavascriptInterface("task");
		// findMsg ends by loading javascript:show(json) into the WebView; waiting for that URL is
		// how the test gets the server's answer.
		call(page, "findMsg");
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl().startsWith("javascript:show(");
			}
		});
		String url = shadowOf(web).getLastLoadedUrl();
		// javascript:show( has 16 characters, so substring(16, length - 1) keeps only the JSON
		// between the parentheses.
		JSONObject data = new JSONObject(url.substring(16, url.length() - 1)).getJSONObject("data");
		assertEquals("五月扫楼", data.getString("title"));
		assertEquals("进行中", data.getString("status"));
		// Opening the task through findMsg marks the stored message as read.
		assertEquals(1, server.store.list("taskMessages").get(0).get("isRead"));
		// Status and isJoin go in as strings, as the page passes them; for a running task the user
		// has not joined, the button shows 立即参与.
		call(page, "hideButton", data.getString("status"), data.getBoolean("isJoin") + "");
		final Button join = (Button) show.findViewById(R.id.confirm_task_btn);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return join.isShown();
			}
		});
		assertEquals("立即参与", join.getText().toString());
		join.performClick();
		TestSupport.waitForToast("参与成功");

		SaolouMyTaskActivity mine = Robolectric.buildActivity(SaolouMyTaskActivity.class).setup().get();
		TestSupport.waitForRow((ListView) mine.findViewById(R.id.my_task_list), "五月扫楼");
	}

	@Test
	public void myTasksShowTheirStatusAndOnlyRunningOnesRun() throws Exception {
		// Three tasks, all joined by user 2: one ended 20 days ago, one starts in 20 days, and one
		// runs today.
		join(publish("三月扫楼", day(-30), day(-20)));
		join(publish("七月扫楼", day(20), day(30)));
		int running = publish("五月扫楼", day(-1), day(5));
		join(running);
		SaolouMyTaskActivity mine = Robolectric.buildActivity(SaolouMyTaskActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.my_task_list);
		View over = TestSupport.waitForRow(list, "三月扫楼");
		View future = TestSupport.row(list, "七月扫楼");
		View now = TestSupport.row(list, "五月扫楼");
		assertTrue(over.findViewById(R.id.my_status_over).isShown());
		assertTrue(future.findViewById(R.id.my_status_undo).isShown());
		assertTrue(now.findViewById(R.id.my_status_doing).isShown());
		over.performClick();
		// toastText is read right after the click, with no wait, so the refusal toast must be
		// shown during the click itself.
		assertEquals("此任务已结束,不能执行", TestSupport.toastText());
		future.performClick();
		assertEquals("此任务未开始,不能执行", TestSupport.toastText());
		now.performClick();
		Intent run = shadowOf(mine).getNextStartedActivity();
		assertEquals(PlanExcAction.class.getName(), run.getComponent().getClassName());
		assertEquals(running, run.getIntExtra("task_id", 0));

		// The sent list shows the tasks this user published; opening one passes hide_button as the
		// string true.
		SaolouTaskSendedActivity sent = Robolectric.buildActivity(SaolouTaskSendedActivity.class).setup().get();
		View sentRow = TestSupport.waitForRow((ListView) sent.findViewById(R.id.my_task_list), "七月扫楼");
		assertTrue(sentRow.findViewById(R.id.my_status_undo).isShown());
		sentRow.performClick();
		Intent show = shadowOf(sent).getNextStartedActivity();
		assertEquals(SaolouMessageShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("true", show.getStringExtra("hide_button"));
	}

	@Test
	public void taskListsCloseTheirDialogWhenTheServerRefuses() throws Exception {
		join(publish("五月扫楼", day(-1), day(5)));
		// with no session the server answers 请先登录, a non-zero state
		RuntimeEnvironment.getApplication().getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE).edit().clear().commit();
		Robolectric.buildActivity(SaolouMyTaskActivity.class).setup();
		// The dialog wait and toast check run once per screen, and the second screen is built only
		// after the first passes, so each check reads that screen's own dialog and toast.
		waitForDialogClosed();
		assertEquals("请求出错,请稍候重试", TestSupport.toastText());
		Robolectric.buildActivity(SaolouTaskSendedActivity.class).setup();
		waitForDialogClosed();
		assertEquals("请求出错,请稍候重试", TestSupport.toastText());
	}

	@Test
	public void studentSurveyIsSavedShownAgainAndKeptFromOthers() throws Exception {
		int taskId = publish("五月扫楼", day(-1), day(5));
		// The first room (301) and its floor from setUp; the Param below points at bed 2 of that
		// room.
		Map<String, Object> room = server.store.list("rooms").get(0);
		Map<String, Object> floor = server.store.list("floors").get(0);
		// as PlanExcAction passes a bed
		Param param = new Param();
		param.setTaskId(taskId);
		param.setBedNo(2);
		param.setSchId(schId);
		param.setBuildId((Integer) floor.get("buildId"));
		param.setFloorId((Integer) floor.get("id"));
		param.setRoomId((Integer) room.get("id"));
		param.setRoomName("A301");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaolouStuInfoActivity.class).putExtra("param_key", param);
		SaolouStuInfoActivity form = Robolectric.buildActivity(SaolouStuInfoActivity.class, intent).setup().get();
		// The room name and bed number passed in make the title, here A301 and 2.
		assertEquals("A301(床位2)", ((TextView) form.findViewById(R.id.titlebar_title)).getText().toString());
		((EditText) form.findViewById(R.id.stu_name)).setText("王小明");
		((EditText) form.findViewById(R.id.stu_telno)).setText("13900000009");
		form.findViewById(R.id.use_term).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		// The brand picker uses request code 21000 and answers with result code 22000, which the
		// test hands back itself.
		assertEquals(21000, pick.requestCode);
		MobileModelSelectActivity brands = Robolectric.buildActivity(MobileModelSelectActivity.class, pick.intent).setup().get();
		TestSupport.waitForRow((ViewGroup) brands.findViewById(R.id.mobile_gridview), "华为").performClick();
		assertEquals(22000, shadowOf(brands).getResultCode());
		shadowOf(form).receiveResult(pick.intent, 22000, shadowOf(brands).getResultIntent());
		assertEquals("华为", ((TextView) form.findViewById(R.id.use_term)).getText().toString());
		pickDate(form.findViewById(R.id.buy_time), 2016, 8, 1);
		// Month 8 counts from 0 and is September; only the year and month are shown and stored.
		assertEquals("2016-09", ((TextView) form.findViewById(R.id.buy_time)).getText().toString());
		((Spinner) form.findViewById(R.id.yunyingshang)).setSelection(1);
		((Spinner) form.findViewById(R.id.liuliangxuqiu)).setSelection(3);
		((Spinner) form.findViewById(R.id.tongxinzhichu)).setSelection(2);
		((CheckBox) form.findViewById(R.id.w_change)).setChecked(true);
		// Runs pending main-thread work, so the spinner selections and the checkbox are reported
		// before the save reads them.
		shadowOf(Looper.getMainLooper()).idle();
		form.findViewById(R.id.stu_info_save_btn).performClick();
		TestSupport.waitForFinish(form);
		// The form closes with result code 3003 and sends back the same Param, bed 2.
		assertEquals(3003, shadowOf(form).getResultCode());
		assertEquals(2, ((Param) shadowOf(form).getResultIntent().getSerializableExtra("param_key")).getBedNo());
		Map<String, Object> bed = server.store.list("bedInfos").get(0);
		assertEquals("王小明", bed.get("stuName"));
		assertEquals("华为", bed.get("stuTerm"));
		// Spinner positions reach the record as they are: yunyingshang 1 becomes stuOperId 1,
		// liuliangxuqiu 3 becomes flow 3, tongxinzhichu 2 becomes taoCan "2", and the ticked
		// w_change becomes wchange 1.
		assertEquals(1, bed.get("stuOperId"));
		assertEquals(3, bed.get("flow"));
		assertEquals("2", bed.get("taoCan"));
		assertEquals(1, bed.get("wchange"));
		assertEquals("2016-09", bed.get("buyTime"));

		// the saved bed opens with its record; 李四 may not change it
		TestSupport.login("lisi", "123456");
		// The same intent, now under 李四's session, opens the saved record; the wait on stu_name
		// covers the form's load.
		final SaolouStuInfoActivity other = Robolectric.buildActivity(SaolouStuInfoActivity.class, intent).setup().get();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "王小明".equals(((EditText) other.findViewById(R.id.stu_name)).getText().toString());
			}
		});
		assertEquals("华为", ((TextView) other.findViewById(R.id.use_term)).getText().toString());
		assertEquals(3, ((Spinner) other.findViewById(R.id.liuliangxuqiu)).getSelectedItemPosition());
		other.findViewById(R.id.stu_info_save_btn).performClick();
		// Saving is refused with an alert naming 张三, the form stays open, and the record's creator
		// stays user 2.
		assertEquals("此数据已经有张三处理,不需要再次处理", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(other.isFinishing());
		assertEquals(2, server.store.list("bedInfos").get(0).get("createUserId"));
	}

	/** Calls a method of the page's JavaScript interface, as the page does */
	private void call(Object page, String name, String... args) throws Exception {
		// Every parameter type is String, because the page passes only strings, so getMethod finds
		// the public method with that many String parameters.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = page.getClass().getMethod(name, types);
		// Allows the call even when the interface object's class itself is not public.
		m.setAccessible(true);
		m.invoke(page, (Object[]) args);
	}

	/** yyyy-MM-dd, days from today */
	private static String day(int days) {
		// For example, day(-1) gives yesterday in yyyy-MM-dd and day(5) the date five days ahead.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Publishes a task for the school through the app's call; returns its id */
	private int publish(String title, String start, String end) throws Exception {
		// Every task gets the same description and is published for schId alone; the id returned
		// is that of the last task in the table.
		new HttpService(RuntimeEnvironment.getApplication()).saveTask(title, "带上宣传单", start, end, schId + "");
		List<Map<String, Object>> tasks = server.store.list("tasks");
		return (Integer) tasks.get(tasks.size() - 1).get("id");
	}

	private void join(int taskId) {
		// Writes the join straight into the server's table for user 2 without going through the
		// app.
		server.store.list("taskJoins").add(Store.rec("taskId", taskId, "userId", 2));
	}

	private void waitForText(final Activity activity, final String text) throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.texts(activity).contains(text);
			}
		});
	}

	private void waitForDialogClosed() throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private void pickDate(View dateView, int year, int month, int dayOfMonth) {
		dateView.performClick();
		// The click must have opened a DatePickerDialog; the cast fails otherwise.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, dayOfMonth);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs pending main-thread work so the picked date reaches the view before the caller
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
