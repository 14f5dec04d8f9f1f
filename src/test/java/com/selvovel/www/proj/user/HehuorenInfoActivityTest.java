/*
 * Robolectric tests of the partner detail screen, run end to end against a stub HTTP server whose
 * store each test seeds. Each test adds partner records to the store, walks the self tab into the
 * user list, picks a department and clicks the partner's row, then builds the detail activity from
 * the intent that click started. They check the shown fields and the downloaded ID-card image, the
 * call and SMS buttons through to a recorded text message, and that only partners the logged-in
 * account created can be deleted. The server is started before and stopped after each test.
 */
package com.selvovel.www.proj.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.tab.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HehuorenInfoActivityTest {

	/**
	 * Stub backend for the app's requests; tests seed its store before opening screens and read it
	 * afterwards to check what the app wrote.
	 */
	private StubServer server;
	/** The partner list the last openList() opened */
	private UserActivity users;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Every test runs as this account, and the createUserId values passed to partner() are
		// compared with its id.
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A partner in 市场一部 (dept 11) */
	private Map<String, Object> partner(String realName, String mobile, int createUserId) {
		// Each record takes a fresh id from the store and uses the mobile as its login name;
		// toAuth and auth start at 0, so the card image stays hidden unless a test sets toAuth,
		// idCard and filePath itself, as the first test does.
		Map<String, Object> u = Store.rec("userId", server.store.nextId(), "userName", mobile, "password", "123456",
				"realName", realName, "mobile", mobile, "roles", new ArrayList<Object>(), "deptId", 11, "toAuth", 0,
				"auth", 0, "mobileTitle", 0, "createUserId", createUserId);
		// The record goes straight into the store's user list, so it has to be added before
		// openList() for the list request to include it.
		server.store.users.add(u);
		return u;
	}

	/** Self page → 我的合伙人 → 市场一部: its list */
	private ListView openList() throws Exception {
		// Opens the tab host on tab 3 with the my_create_user button present; clicking it queues
		// the intent that UserActivity is then built from.
		TabActivity tabs = TestSupport.openTab(3, R.id.my_create_user).get();
		tabs.findViewById(R.id.my_create_user).performClick();
		users = Robolectric.buildActivity(UserActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		final Spinner depts = (Spinner) users.findViewById(R.id.deptments_list);
		// Waits until the spinner holds all four departments, since the selection at the end needs
		// index 2 to exist.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return depts.getAdapter() != null && depts.getAdapter().getCount() == 4;
			}
		});
		// the first department's users load first (总部: 管理员)
		final ListView list = (ListView) users.findViewById(R.id.user_list);
		// Waiting for the first department's rows to arrive first means the rows seen after the
		// selection below come from the selected department and not from this earlier load.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).equals(Arrays.asList("管理员"));
			}
		});
		// Selects index 2 without animation; this returns before that department's rows load, so
		// callers wait for the names they expect.
		depts.setSelection(2, false);
		return list;
	}

	/** The partner's row of 市场一部 → 合伙人信息 */
	private HehuorenInfoActivity open(final String realName) throws Exception {
		final ListView list = openList();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).contains(realName);
			}
		});
		// Child positions count header views first, and names() skips children without a user_name
		// view, so the row's child index is the header count plus the name's position.
		list.getChildAt(list.getHeaderViewsCount() + names(list).indexOf(realName)).performClick();
		Intent intent = shadowOf(users).getNextStartedActivity();
		// Checks that the click started the detail screen before building it from that same
		// intent, so the extras the list put in it reach the activity.
		assertEquals(HehuorenInfoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HehuorenInfoActivity.class, intent).setup().get();
	}

	/** The names of the rows shown */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		// Only the list's current children are walked, so a row not laid out would not be counted;
		// header children lack user_name and are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_name);
			if (name != null) {
				out.add(name.getText().toString());
			}
		}
		return out;
	}

	/** A phone's SMS service (Robolectric has none; SmsManager.divideMessage asks it for the subscription) */
	private static void smsService() throws Exception {
		// ISms is a hidden platform interface, so it is loaded by name; the proxy answers every
		// call by return type alone: a new Binder for IBinder, 1 for int, false for boolean and
		// null for anything else.
		Class<? extends IInterface> type = Class.forName("com.android.internal.telephony.ISms").asSubclass(IInterface.class);
		IInterface service = (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> t = method.getReturnType();
						if (t == IBinder.class) {
							return new Binder();
						}
						return t == int.class ? (Object) 1 : t == boolean.class ? (Object) false : null;
					}
				});
		// Registered under the isms service name; the SMS test calls this before building
		// HeSmsSendActivity.
		ShadowServiceManager.addBinderService("isms", type, service);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPartnerWithIdCardImage() throws Exception {
		Map<String, Object> u = partner("王五", "13900000005", 2);
		// Setting toAuth to 1 with an idCard and filePath is what makes the card image area
		// visible below.
		u.put("toAuth", 1);
		u.put("idCard", "110101199001011234");
		u.put("filePath", "/upload/card 5.png");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 4×3 PNG is served by the stub under the same path as filePath; its width of 4 is
		// checked at the end to show these bytes became the background.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		server.store.list("uploads").add(Store.rec("path", "/upload/card 5.png", "bytes", png.toByteArray()));
		// a phone with a storage card (the image is saved there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		final HehuorenInfoActivity info = open("王五");
		assertEquals("王五", text(info, R.id.hehuoren_name_2));
		assertEquals("13900000005", text(info, R.id.hehuoren_mobile_2));
		assertEquals("110101199001011234", text(info, R.id.hehuoren_card_2));
		final View card = info.findViewById(R.id.hehuoren_image_s);
		assertEquals(View.VISIBLE, card.getVisibility());
		// The image arrives asynchronously, so the test polls until the background has turned into
		// a BitmapDrawable.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return card.getBackground() instanceof BitmapDrawable;
			}
		});
		assertEquals(4, ((BitmapDrawable) card.getBackground()).getBitmap().getWidth());
	}

	@Test
	public void callsAndTextsPartner() throws Exception {
		partner("王五", "13900000005", 2);
		HehuorenInfoActivity info = open("王五");
		// With no toAuth or file path the card area is GONE.
		assertEquals(View.GONE, info.findViewById(R.id.hehuoren_image_s).getVisibility());

		info.findViewById(R.id.hehouren_caller_btn).performClick();
		Intent call = shadowOf(info).getNextStartedActivity();
		// The call intent carries a tel: URI built from the partner's mobile.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000005", call.getDataString());

		info.findViewById(R.id.hehuoren_sms_btn).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		assertEquals(HeSmsSendActivity.class.getName(), intent.getComponent().getClassName());
		smsService();
		HeSmsSendActivity sms = Robolectric.buildActivity(HeSmsSendActivity.class, intent).setup().get();
		assertEquals("向王五(13900000005)发送短信", text(sms, R.id.he_sms_send_title));
		// The shadow records the last sendTextMessage call, so a null below means the empty
		// message was never sent.
		ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
		sms.findViewById(R.id.he_confirm_btn).performClick();
		assertEquals("短信内容不能为空", TestSupport.toastText());
		assertNull(sent.getLastSentTextMessageParams());

		((EditText) sms.findViewById(R.id.he_update_desc)).setText("明天开会");
		sms.findViewById(R.id.he_confirm_btn).performClick();
		assertEquals("已发送", TestSupport.toastText());
		assertEquals("13900000005", sent.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("明天开会", sent.getLastSentTextMessageParams().getText());
	}

	@Test
	public void deletesOnlyMyOwnPartner() throws Exception {
		// createUserId 1 is not the logged-in account, so this partner's page hides the delete
		// layout.
		partner("赵六", "13900000006", 1);
		HehuorenInfoActivity other = open("赵六");
		assertEquals(View.GONE, other.findViewById(R.id.delete_user_btn_layout).getVisibility());

		// createUserId 2 matches the logged-in account, so this partner can be deleted.
		Map<String, Object> mine = partner("王五", "13900000005", 2);
		final HehuorenInfoActivity info = open("王五");
		assertEquals(View.VISIBLE, info.findViewById(R.id.delete_user_btn_layout).getVisibility());
		info.findViewById(R.id.delete_user_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要删除此数据么？", shadowOf(confirm).getMessage().toString());
		// Confirming sends the delete; the test then waits for the success toast and the screen
		// finishing, and checks the store no longer has that userId.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("删除成功");
		TestSupport.waitForFinish(info);
		assertNull(server.store.user((Integer) mine.get("userId")));

		// the list again: gone
		final ListView list = openList();
		// Only the two remaining rows are expected, in this order.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return names(list).equals(Arrays.asList("张三", "赵六"));
			}
		});
	}
}
