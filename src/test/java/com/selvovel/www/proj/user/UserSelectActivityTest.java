/*
 * Robolectric test of sharing a business opportunity with a partner. The logged-in account saves a
 * biz through HttpService, opens UserSelectActivity with its id, picks a department and one user,
 * and the stub store is then checked for the share and the notification message. Confirming with
 * nobody selected is tried first, and the test ends by logging in as the chosen user and reading
 * that account's joined list back through HttpService.
 */
package com.selvovel.www.proj.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.v1.apply.UserEntity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserSelectActivityTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void sharesMyBizWithAPartnerWhoThenSeesIt() throws Exception {
		TestSupport.login("zhangsan", "123456");
		HttpService http = new HttpService(RuntimeEnvironment.getApplication());
		http.saveBiz("买一送一", "买一送一", "2020-01-01", "2099-12-31", "春季促销", "", "", "");
		// The test relies on the saved biz being entry 0 of the activities list.
		Map<String, Object> biz = server.store.list("activities").get(0);
		// SaleActivity's 分享给合伙人 passes the biz id
		final UserSelectActivity a = Robolectric.buildActivity(UserSelectActivity.class,
				new Intent().putExtra("biz_id", (Integer) biz.get("id"))).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.user_sel_list);
		// The list's adapter is a HeaderViewListAdapter, so rows are read from the wrapped
		// adapter, which leaves headers out.
		final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1;
			}
		});
		// Confirming with no row selected shows a toast and keeps the screen open.
		a.findViewById(R.id.doconfirmBtn).performClick();
		assertEquals("请至少选择一个人", TestSupport.toastText());
		assertFalse(a.isFinishing());

		((Spinner) a.findViewById(R.id.deptment_list)).setSelection(3, true);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getCount() == 1 && "李四".equals(((UserEntity) rows.getItem(0)).getRealName());
			}
		});
		// getView builds a row for item 0, and clicking its select button marks that user before
		// confirming.
		rows.getView(0, null, list).findViewById(R.id.user_sel_opt_btn).performClick();
		a.findViewById(R.id.doconfirmBtn).performClick();
		TestSupport.waitForToast("保存成功");
		TestSupport.waitForFinish(a);
		// The share stores the list of selected ids on the biz record and adds one message
		// addressed to user 3 that points at the biz.
		assertEquals(Arrays.asList(3), biz.get("userIds"));
		Map<String, Object> msg = server.store.list("messages").get(0);
		assertEquals(3, msg.get("userId"));
		assertEquals(biz.get("id"), msg.get("acId"));

		// 李四's 我的商机
		TestSupport.login("lisi", "123456");
		// Page 1 of the joined-activities call, read from the data array of its JSON response.
		JSONArray mine = new JSONObject(http.getActiviteOfJoin(1)).getJSONArray("data");
		assertEquals(1, mine.length());
		assertEquals("春季促销", mine.getJSONObject(0).getString("title"));
	}
}
