/*
 * Checks that tapping an uploaded file in My Files starts FileOpenActivity. That screen downloads
 * the file from the stub server with a percent progress label, saves it as "xin/<name>" on
 * external storage, and then starts a view intent with the file's MIME type. Opening the same file
 * again finds the saved copy, marks the name as downloaded and opens it at once. Back must be
 * pressed twice to close the screen.
 */
package com.selvovel.www.proj.v1.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FileOpenActivityTest {

	private StubServer server;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// Mounted storage lets the download be written. The txt mapping lets the view intent carry
		// text/plain.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Uploads a file through the app's call, opens 我的文件 and taps the file's row */
	private Intent tapFile(String name, String content) throws Exception {
		// Uploads to the root folder unshared, so the file is listed at the top level of My Files.
		TestSupport.upload(name, content, 0, 0);
		tabs = TestSupport.openTab(2, R.id.wodewenjian).get();
		tabs.findViewById(R.id.wodewenjian).performClick();
		final ListView list = (ListView) tabs.findViewById(R.id.wodewenjian_list);
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least two children because the tap goes to child 1.
				return list.getVisibility() == View.VISIBLE && list.getChildCount() > 1;
			}
		});
		list.getChildAt(1).performClick();
		// The activity may start only after further work, so the test polls before taking the
		// intent.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(tabs).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(tabs).getNextStartedActivity();
	}

	private static String text(FileOpenActivity open, int id) {
		return ((TextView) open.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadsWithProgressSavesAndOpensThenOpensSavedAtOnce() throws Exception {
		Intent start = tapFile("a.txt", "hello 文件");
		assertEquals(FileOpenActivity.class.getName(), start.getComponent().getClassName());
		final FileOpenActivity open = Robolectric.buildActivity(FileOpenActivity.class, start).setup().get();
		assertEquals("下载文件", text(open, R.id.titlebar_title));
		assertEquals("a.txt", text(open, R.id.file_name));
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The download is complete once the progress label reads 100%.
				return "100%".equals(text(open, R.id.progress_lv));
			}
		});
		File saved = new File(Environment.getExternalStorageDirectory(), "xin/a.txt");
		// The \A delimiter reads the whole file. Matching the non-ASCII text shows the bytes are
		// saved unchanged.
		assertEquals("hello 文件", new Scanner(new FileInputStream(saved), "UTF-8").useDelimiter("\\A").next());
		Intent view = shadowOf(open).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(saved), view.getData());
		assertEquals("text/plain", view.getType());

		// Same start intent: the saved file is found, so the view intent is started during setup
		// with no download.
		FileOpenActivity again = Robolectric.buildActivity(FileOpenActivity.class, start).setup().get();
		assertEquals("a.txt(已下载)", text(again, R.id.file_name));
		assertEquals(Uri.fromFile(saved), shadowOf(again).getNextStartedActivity().getData());
		// The first press only shows the prompt toast and keeps the screen open; the second
		// finishes it.
		again.onBackPressed();
		assertEquals("再点击一次关闭窗口", TestSupport.toastText());
		assertFalse(again.isFinishing());
		again.onBackPressed();
		assertTrue(again.isFinishing());
	}
}
