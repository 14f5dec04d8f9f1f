package com.selvovel.www;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.FormFile;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Starts the backend stand-in and waits for the app's background threads.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Idles the main looper until the condition holds, 10 s at most */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Waits until the screen finishes */
	public static void waitForFinish(final Activity screen) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
	}

	/** Waits until an SFToast shows this text */
	public static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toastText());
			}
		});
	}

	/** Text of the latest toast (SFToast puts it in toast_text) */
	public static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return text(toast);
	}

	/** The text that SFToast put in the toast's toast_text */
	private static String text(Toast toast) {
		return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** A finger pulls the list down from its top and lets go */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	/** Takes the network away, pulls the list and waits for a toast saying that it is gone */
	public static void pullOffline(ListView list) throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
					if ("当前网络不可用".equals(text(toast))) {
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The app's _XIN preferences */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("_XIN", Context.MODE_PRIVATE);
	}

	/** Logs a user in the way LoginActivity stores it */
	public static void loggedIn(int userId, String name, String mobile) {
		prefs().edit().putBoolean("IS_LOGIN", true).putInt("user_id", userId).putString("user_name", name)
				.putString("user_mobile", mobile).putString("dept_ids", "[]").commit();
	}

	/** Logs in through the app's own login call (the stand-in's session cookie is kept) and stores what LoginActivity stores */
	public static void login(String userName, String password) throws Exception {
		String json = new HttpService(RuntimeEnvironment.getApplication()).login(userName,
				DES.encodeOneKey(password, "YOUR_DES_KEY"));
		JSONObject o = new JSONObject(json).getJSONObject("data");
		prefs().edit().putBoolean("IS_LOGIN", true).putInt("user_id", o.getInt("user_id"))
				.putInt("need_auth", o.getInt("to_auth")).putInt("is_auth", o.getInt("auth"))
				.putString("user_name", o.getString("user_name")).putString("user_mobile", o.getString("user_mobile"))
				.putInt("message_head_show", o.getInt("mobile_title"))
				.putString("dept_ids", o.getJSONArray("deptIds").toString()).commit();
	}

	/** The texts shown on the screen */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts shown in a view and its children */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	/** The shown child of the list (or grid) that shows this text, or null */
	public static View row(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Waits for the shown child of the list (or grid) that shows this text */
	public static View waitForRow(final ViewGroup list, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row(list, text) != null;
			}
		});
		return row(list, text);
	}

	/** Waits until the list shows n rows besides its headers */
	public static void waitForRows(final ListView list, final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
				return list.isShown() && rows == n && list.getChildCount() >= list.getAdapter().getCount();
			}
		});
	}

	/** Starts the tabs as the app does, taps the bottom tab of this page and waits for one of its views */
	public static ActivityController<TabActivity> openTab(int page, final int viewId) throws Exception {
		final ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
		GridView grid = (GridView) tabs.get().findViewById(R.id.bottom_grid);
		grid.performItemClick(grid.getChildAt(page), page, page);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.get().findViewById(viewId) != null;
			}
		});
		return tabs;
	}

	/** Uploads a file with this content into a folder of mine through the app's own call */
	public static void upload(String name, String content, int parentId, int share) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pid", parentId);
		params.put("sid", share);
		new HttpService(RuntimeEnvironment.getApplication()).uploadFile(params,
				new FormFile[] { new FormFile(name, "sss", f.getAbsolutePath()) });
	}

	/** Fills in UserNewActivity's form (需要实名认证 ticked or not), saves it and waits until it closes */
	public static void savePartner(final Activity form, String realName, String mobile, boolean auth) throws Exception {
		((EditText) form.findViewById(R.id.real_name)).setText(realName);
		((EditText) form.findViewById(R.id.user_mobile)).setText(mobile);
		((CheckBox) form.findViewById(R.id.user_auth)).setChecked(auth);
		form.findViewById(R.id.saveBtn).performClick();
		waitForToast("保存成功");
		waitForFinish(form);
	}

	/** Taps the screen's photo button and answers the camera's, then the crop's request as those apps would */
	public static void takePhoto(ActivityController<? extends Activity> controller, int buttonId) throws Exception {
		mediaScanner();
		controller.get().findViewById(buttonId).performClick();
		answer(controller, "android.media.action.IMAGE_CAPTURE", 800);
		answer(controller, "com.android.camera.action.CROP", 400);
	}

	/**
	 * The phone's media provider, which the platform asks to scan a file:// camera output (the app
	 * targets API 23); it answers with the file's own Uri, so the camera writes the app's file
	 */
	private static void mediaScanner() {
		ContentProvider media = new ContentProvider() {
			public Bundle call(String method, String arg, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
				return null;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	/** Hands the app's camera or crop request back as that app would: the image written to EXTRA_OUTPUT */
	private static void answer(ActivityController<? extends Activity> controller, String action, int width)
			throws Exception {
		Intent request = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
		if (!action.equals(request.getAction())) {
			throw new AssertionError("expected " + action + ", got " + request.getAction());
		}
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB), "png", new File(out.getPath()));
		controller.pause().stop();
		shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
