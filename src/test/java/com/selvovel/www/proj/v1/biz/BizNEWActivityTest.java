/*
 * Exercises BizNEWActivity, the form for creating or editing a biz, end to end against a stub
 * server with zhangsan logged in. Date fields are driven through their real dialogs. The product
 * and partner pickers are faked with receiveResult, using the request and result codes the form
 * expects. Saving goes over HTTP, and the tests then inspect the stub's activities and messages
 * lists. The two seeded products owned by user 2 let the edit test turn product ids 31 and 32 into
 * names. The last two tests cover a save with the server down and a save refused for an empty
 * title.
 */
package com.selvovel.www.proj.v1.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;
import com.selvovel.www.proj.v1.biz.sel.PersonSelActivity;
import com.selvovel.www.util.JSONHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BizNEWActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		TestSupport.login("zhangsan", "123456");
		// Seeded after login. The edit test needs these records to show names for the stored
		// product ids.
		server.store.list("products").add(Store.rec("proId", 31, "proName", "平板", "proPrice", 100, "proPriceSale", 120,
				"proScore", 5, "proUnit", "台", "proCreateId", 2));
		server.store.list("products").add(Store.rec("proId", 32, "proName", "耳机", "proPrice", 10, "proPriceSale", 20,
				"proScore", 1, "proUnit", "个", "proCreateId", 2));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void pickDate(BizNEWActivity a, int id, int year, int month, int day) {
		a.findViewById(id).performClick();
		// Clicking the field opens a DatePickerDialog; the latest dialog shadow reaches it without
		// holding a reference.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero based, so (2099, 11, 31) shows as 2099-12-31 and (2020, 0, 1) as
		// 2020-01-01.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs work posted by the positive button before the field text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private UserEntity user(int id, String name) throws Exception {
		// Built through JSONHelper from the same userId and realName keys the server sends, so it
		// has the shape of the entries PersonSelActivity returns.
		return JSONHelper.parseObject(new JSONObject().put("userId", id).put("realName", name), UserEntity.class);
	}

	private String text(BizNEWActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void createsBizWithProductsAndPartnersAndTheCreatedListShowsIt() throws Exception {
		BizNEWActivity a = Robolectric.buildActivity(BizNEWActivity.class).setup().get();
		assertEquals("新增商机", text(a, R.id.titlebar_title));
		((EditText) a.findViewById(R.id.biz_title)).setText("夏季促销");
		pickDate(a, R.id.start_time, 2020, 0, 1);
		pickDate(a, R.id.end_time, 2099, 11, 31);
		assertEquals("2020-01-01", text(a, R.id.start_time));
		assertEquals("2099-12-31", text(a, R.id.end_time));
		((EditText) a.findViewById(R.id.biz_desc)).setText("买平板送耳机");

		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.biz_product_names).performClick();
		ShadowActivity.IntentForResult products = sa.getNextStartedActivityForResult();
		assertEquals(ProductActiviy.class.getName(), products.intent.getComponent().getClassName());
		// The form starts the picker with request code 1000, and acId 0 marks a biz that has no id
		// yet.
		assertEquals(1000, products.requestCode);
		assertEquals(0, products.intent.getIntExtra("acId", -1));
		// Result code 55500, names separated and ended by a space, and ids each ended by a comma
		// mirror what ProductActiviy returns on confirm.
		sa.receiveResult(products.intent, 55500, new Intent().putExtra("proNames", "平板 耳机 ").putExtra("proIds", "31,32,"));
		assertEquals("平板 耳机 ", text(a, R.id.biz_product_names));

		a.findViewById(R.id.biz_user_names).performClick();
		ShadowActivity.IntentForResult people = sa.getNextStartedActivityForResult();
		assertEquals(PersonSelActivity.class.getName(), people.intent.getComponent().getClassName());
		assertEquals(50000, people.requestCode);
		ArrayList<UserEntity> chosen = new ArrayList<UserEntity>(Arrays.asList(user(1, "管理员"), user(3, "李四")));
		// Result code 61000 with the list under users_key is the shape PersonSelActivity returns.
		sa.receiveResult(people.intent, 61000, new Intent().putExtra("users_key", chosen));
		GridView grid = (GridView) a.findViewById(R.id.user_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		View admin = grid.getAdapter().getView(0, null, grid);
		assertEquals("管理员", ((TextView) admin.findViewById(R.id.sel_user_name)).getText().toString());
		// Deleting 管理员 (user 1) leaves only user 3, which is why the stored userIds is [3].
		admin.findViewById(R.id.button_del).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("李四", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.sel_user_name)).getText().toString());

		a.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(a);
		Map<String, Object> biz = server.store.list("activities").get(0);
		assertEquals("夏季促销", biz.get("title"));
		assertEquals("买平板送耳机", biz.get("desc"));
		// The trailing comma in "31,32," adds no extra id; the stored list is just [31, 32].
		assertEquals(Arrays.asList(31, 32), biz.get("productIds"));
		assertEquals(Arrays.asList(3), biz.get("userIds"));
		// Saving also creates a message that carries the biz title.
		assertEquals("夏季促销", server.store.list("messages").get(0).get("title"));

		String created = new HttpService(a).findActivities(1);
		// The raw JSON is passed as the assertion message, so a failure shows what the server
		// returned.
		assertTrue(created, new JSONObject(created).getJSONArray("data").getJSONObject(0).getString("title").equals("夏季促销"));
	}

	@Test
	public void editPrefillsAndSavesBackToTheSameBiz() throws Exception {
		HttpService http = new HttpService(org.robolectric.RuntimeEnvironment.getApplication());
		// Saves HTML content, plain text, start and end dates, title and product ids "31,32"
		// directly, so the form has a stored record to edit.
		http.saveBiz("<p>旧说明</p>", "旧说明", "2020-01-01", "2099-12-31", "旧标题", "31,32", "", "");
		Map<String, Object> rec = server.store.list("activities").get(0);
		Biz biz = new Biz();
		// The Biz carries the stored id, so saving updates that record instead of adding a second
		// one.
		biz.setId((Integer) rec.get("id"));
		biz.setTitle("旧标题");
		biz.setStartTime("2020-01-01");
		biz.setEndTime("2099-12-31");
		biz.setContentHtml("<p>旧说明</p>");
		// BizOptActivity's 商机编辑 passes the biz
		final BizNEWActivity a = Robolectric.buildActivity(BizNEWActivity.class,
				new Intent().putExtra("biz", biz)).setup().get();
		// A biz extra switches the title bar to edit mode and prefills the fields.
		assertEquals("编辑商机", text(a, R.id.titlebar_title));
		assertEquals("旧标题", text(a, R.id.biz_title));
		assertEquals("2020-01-01", text(a, R.id.start_time));
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Product names and description fill in asynchronously. The loaded names are
				// joined by single spaces with no trailing one, unlike the picker's result, and
				// the description is the HTML shown as text.
				return text(a, R.id.biz_product_names).equals("平板 耳机") && text(a, R.id.biz_desc).trim().equals("旧说明");
			}
		});

		((EditText) a.findViewById(R.id.biz_title)).setText("新标题");
		a.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(a);
		List<Map<String, Object>> all = server.store.list("activities");
		// Still one record, because the save went to the same id.
		assertEquals(1, all.size());
		assertEquals("新标题", all.get(0).get("title"));
		assertEquals(Arrays.asList(31, 32), all.get(0).get("productIds"));
		// The stored HTML is rendered to text and trimmed, so markup the editor wraps around the
		// text doesn't affect the comparison.
		assertEquals("旧说明", Html.fromHtml(String.valueOf(all.get(0).get("contentHtml"))).toString().trim());
	}

	@Test
	public void aSaveThatCannotReachTheServerClosesTheDialog() throws Exception {
		BizNEWActivity a = Robolectric.buildActivity(BizNEWActivity.class).setup().get();
		((EditText) a.findViewById(R.id.biz_title)).setText("夏季促销");
		// Stopping the server before the click makes the save request fail to connect.
		server.stop();
		a.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("保存失败");
		// On failure the progress dialog must be dismissed and the form left open for another try.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void aRefusedSaveShowsWhyAndStaysOpen() throws Exception {
		BizNEWActivity a = Robolectric.buildActivity(BizNEWActivity.class).setup().get();
		// No title is entered. The save is refused with a toast and nothing reaches the activities
		// list.
		a.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForToast("标题不能为空");
		assertFalse(a.isFinishing());
		assertEquals(0, server.store.list("activities").size());
	}
}
