/*
 * Robolectric tests that follow the task statistics screens against a stub server, which is
 * started before each test and stopped after it. The first test seeds schools and rooms straight
 * into the server's store, then saves a task and two bed surveys through the app's own HttpService
 * calls. It then opens TaskStatisticActivity and reuses the intent fired by a row click to build
 * StatisticActivity. The second test clears the cookie store so the stub refuses the list request.
 * Every view check first waits through TestSupport.waitUntil, because the lists fill
 * asynchronously.
 */
package com.selvovel.www.proj.saolou.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.saolou.TaskBean;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.util.cookie.PersistentCookieStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StatisticActivityTest {

	/**
	 * A new server for each test, so data in the store never leaks from one test into the next.
	 */
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The refusal test throws away this session by clearing the cookie store afterwards.
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Saves a survey of a bed through the app's call (codes as the form's spinners send them) */
	private void survey(int taskId, int schId, int roomId, int bed, int flow, int oper, int source, int taoCan, int gift,
			String brand) throws Exception {
		// Keys go to saveStuInfo as given; note that the bed argument travels under "b.benNm".
		Map<String, Object> b = new HashMap<String, Object>();
		b.put("b.taskId", taskId);
		b.put("b.schId", schId);
		b.put("b.roomId", roomId);
		b.put("b.benNm", bed);
		b.put("b.flow", flow);
		b.put("b.stuOperId", oper);
		b.put("b.mobileSource", source);
		b.put("b.taoCan", taoCan);
		b.put("b.gift", gift);
		b.put("b.stuTerm", brand);
		// Saving through HttpService rather than writing to the store keeps each survey in the
		// shape the statistics request reads back.
		new HttpService(RuntimeEnvironment.getApplication()).saveStuInfo(b);
	}

	@Test
	public void sentTaskShowsPerSchoolCountsOfItsSurveys() throws Exception {
		// the school tables: a school with one room
		int schId = server.store.nextId();
		server.store.list("schools").add(Store.rec("id", schId, "sname", "星河大学"));
		int roomId = server.store.nextId();
		// One room with four beds; the two surveys below use beds 1 and 2 of it.
		server.store.list("rooms").add(Store.rec("id", roomId, "flrId", 0, "rmName", "301", "rmNum", 1, "bedNum", 4));
		Calendar c = Calendar.getInstance();
		// Start and end are both today, so the task counts as running; the check on
		// my_status_doing relies on that.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		new HttpService(RuntimeEnvironment.getApplication()).saveTask("五月扫楼", "", today, today, schId + "");
		// The tasks list is empty until saveTask, so index 0 is the task just saved and its
		// generated id can be read from there.
		int taskId = (Integer) server.store.list("tasks").get(0).get("id");
		// The two surveys share flow code 3 and differ in every other code, so each of those other
		// fields yields two entries of count 1.
		survey(taskId, schId, roomId, 1, 3, 1, 2, 2, 1, "华为");
		survey(taskId, schId, roomId, 2, 3, 0, 0, 4, 7, "苹果");

		TaskStatisticActivity tasks = Robolectric.buildActivity(TaskStatisticActivity.class).setup().get();
		final ListView list = (ListView) tasks.findViewById(R.id.my_task_list);
		// Exactly one row is expected, because the store holds a single task.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("五月扫楼", ((TextView) row.findViewById(R.id.my_task_title)).getText().toString());
		assertTrue(row.findViewById(R.id.my_status_doing).isShown());
		row.performClick();
		// The row click only records the started intent; the same intent, with its "task_key"
		// TaskBean, is then used to build the next screen.
		Intent intent = shadowOf(tasks).getNextStartedActivity();
		assertEquals(StatisticActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(taskId, ((TaskBean) intent.getSerializableExtra("task_key")).getId());

		StatisticActivity stats = Robolectric.buildActivity(StatisticActivity.class, intent).setup().get();
		assertEquals("五月扫楼", ((TextView) stats.findViewById(R.id.titlebar_title)).getText().toString());
		final ListView schools = (ListView) stats.findViewById(R.id.school_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return schools.getChildCount() == 1;
			}
		});
		View school = schools.getChildAt(0);
		assertEquals("星河大学", text(school, R.id.school_name));
		// Every entry is "label(count)" plus two spaces, so the trailing spaces belong to the
		// expected text; flow 3 appears in both surveys and gives the single entry "(2)".
		assertEquals("1G(2)  ", text(school, R.id.liuliangxuqiu));
		assertEquals("中国电信(1)  中国移动(1)  ", text(school, R.id.yunyingshang));
		assertEquals("网购(1)  未统计(1)  ", text(school, R.id.shoujilaiyuan));
		assertEquals("50-100元/月(1)  大于200元/月(1)  ", text(school, R.id.tongxinzhichu));
		assertEquals("手机周边(1)  其他(1)  ", text(school, R.id.lipinxuqiu));
		// The brand strings pass through unchanged, one entry for each distinct value.
		assertEquals("华为(1)  苹果(1)  ", text(school, R.id.shoujipinpai));
	}

	@Test
	public void refusedTaskListClosesTheLoadingDialog() throws Exception {
		// a task of 张三's, but the session is gone: the server answers {"state":1}
		server.store.list("tasks").add(Store.rec("id", server.store.nextId(), "title", "五月扫楼", "createUserId", 2,
				"parentId", 0));
		// Removing the cookies drops the session made in setUp, so the stub answers the task
		// request with a refusal.
		new PersistentCookieStore(RuntimeEnvironment.getApplication()).clear();
		Robolectric.buildActivity(TaskStatisticActivity.class).setup();
		TestSupport.waitForToast("请求出错,请稍候重试");
		// The loading dialog must also be dismissed on the failure path; checking only for the
		// toast would miss a dialog left open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
