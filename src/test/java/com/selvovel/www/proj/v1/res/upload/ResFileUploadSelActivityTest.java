/*
 * Tests the upload file picker on Robolectric external storage. setUp mounts the storage and
 * writes docs/a.txt, docs/b.doc, docs/c.pdf and top.txt, each holding "bytes of" plus its path.
 * One test removes the card and expects the picker to refuse and close. The other creates folder
 * 合同 through HttpService, opens it on the files tab, takes the Intent started by 上传, and then
 * walks the picker, the uploading screen and the server store. rows, waitRows and row read list
 * rows by the text of one child view and work on any activity.
 */
package com.selvovel.www.proj.v1.res.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.tab.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResFileUploadSelActivityTest {

	private StubServer server;
	private ActivityController<TabActivity> tabsController;
	private TabActivity tabs;
	private File sd;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		// The state is set before the storage directory is read and the files are written; the
		// removal test overrides it before building its activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		new File(sd, "docs").mkdirs();
		write("docs/a.txt");
		write("docs/b.doc");
		write("docs/c.pdf");
		write("top.txt");
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void write(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(sd, path));
		// The content is known for each path, so the upload test can compare the stored bytes
		// exactly.
		out.write(("bytes of " + path).getBytes("UTF-8"));
		out.close();
	}

	/** Texts of one view id in each row of a list */
	private static List<String> rows(Activity a, int listId, int textId) {
		ListView list = (ListView) a.findViewById(listId);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static void waitRows(final Activity a, final int listId, final int textId, final String... texts)
			throws Exception {
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> got = rows(a, listId, textId);
				// Row count and order must match exactly, but each text only has to start with the
				// expected one. So "top.txt(" matches a row whose name is followed by more text,
				// while "docs" is matched without such a suffix.
				if (got.size() != texts.length) {
					return false;
				}
				for (int i = 0; i < texts.length; i++) {
					if (!got.get(i).startsWith(texts[i])) {
						return false;
					}
				}
				return true;
			}
		});
	}

	private static View row(Activity a, int listId, int textId, String prefix) {
		ListView list = (ListView) a.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(textId);
			if (t != null && t.getText().toString().startsWith(prefix)) {
				return list.getChildAt(i);
			}
		}
		// Fails at once when no row matches, so callers first wait with waitRows before picking a
		// row.
		throw new AssertionError("no row " + prefix);
	}

	/** Opens my folder 合同 on the files page and taps 上传 */
	private Intent tapUploadInFolder(int folderId) throws Exception {
		tabsController = TestSupport.openTab(2, R.id.wodewenjian);
		tabs = tabsController.get();
		tabs.findViewById(R.id.wodewenjian).performClick();
		// 合同 must already be listed before row can look it up.
		waitRows(tabs, R.id.wodewenjian_list, R.id.file_title, "合同");
		row(tabs, R.id.wodewenjian_list, R.id.file_title, "合同").performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// file_back_layout becoming visible is taken as the sign that the folder is now
				// open.
				return tabs.findViewById(R.id.file_back_layout).getVisibility() == View.VISIBLE;
			}
		});
		tabs.findViewById(R.id.file_upload_layout).performClick();
		Intent start = shadowOf(tabs).getNextStartedActivity();
		// folderId is only used to check the parentId extra of the started Intent; the folder
		// opened is always 合同.
		assertEquals(folderId, start.getIntExtra("parentId", -1));
		return start;
	}

	@Test
	public void withoutStorageCardItSaysSoAndCloses() throws Exception {
		// Set after setUp mounted the card and before the activity is built, so the picker starts
		// with the card removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ResFileUploadSelActivity sel = Robolectric.buildActivity(ResFileUploadSelActivity.class,
				new Intent().putExtra("parentId", 0)).setup().get();
		assertEquals("未发现存储卡,操作停止", TestSupport.toastText());
		assertTrue(sel.isFinishing());
	}

	@Test
	public void pickFilesInSubdirectoryUploadThemAndTheyListInFolder() throws Exception {
		// Creates the 合同 record in resFiles through the app's own call; its store id is then the
		// expected parentId.
		new HttpService(RuntimeEnvironment.getApplication()).saveFile(0, 0, "合同", false);
		int folderId = (Integer) Store.find(server.store.list("resFiles"), "fileName", "合同").get("id");
		Intent start = tapUploadInFolder(folderId);

		final ResFileUploadSelActivity sel = Robolectric.buildActivity(ResFileUploadSelActivity.class, start).setup().get();
		// The picker starts at the storage root, showing the directory docs and the file top.txt.
		waitRows(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "docs", "top.txt(");
		sel.findViewById(R.id.upload_file_back_layout).performClick();
		// At the root, going back is refused with a toast, and so is uploading with nothing
		// chosen.
		assertEquals("已经是最上层目录", TestSupport.toastText());
		sel.findViewById(R.id.file_upload_btn).performClick();
		assertEquals("请选择一个文件", TestSupport.toastText());

		row(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "docs").performClick();
		waitRows(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "a.txt(", "b.doc(", "c.pdf(");
		// Inside a directory, the back line shows that directory's absolute path.
		assertEquals("返回上一级目录(当前目录:" + new File(sd, "docs").getAbsolutePath() + ")",
				((TextView) sel.findViewById(R.id.upload_file_back)).getText().toString());
		// Going back and then entering docs again checks that navigation works in both directions
		// more than once.
		sel.findViewById(R.id.upload_file_back_layout).performClick();
		waitRows(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "docs", "top.txt(");
		row(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "docs").performClick();
		waitRows(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "a.txt(", "b.doc(", "c.pdf(");
		// Files are ticked as b, a, c, which differs from the listed order; the uploading screen
		// must show this same order.
		for (String name : new String[] { "b.doc", "a.txt", "c.pdf" }) {
			row(sel, R.id.file_upload_sel_list, R.id.file_upload_name, name).findViewById(R.id.file_upload_sel).performClick();
		}
		// Waits until the last tick shows the checked drawable before sharing and uploading.
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(row(sel, R.id.file_upload_sel_list, R.id.file_upload_name, "c.pdf")
						.findViewById(R.id.file_upload_sel).getBackground()).getCreatedFromResId() == R.drawable.v2_common_select_on;
			}
		});
		((CheckBox) sel.findViewById(R.id.upload_file_share)).setChecked(true);
		// With share checked, each uploaded record must have toShare set to 1.
		sel.findViewById(R.id.file_upload_btn).performClick();

		Intent next = shadowOf(sel).getNextStartedActivity();
		assertEquals(ResFileUploadingActivity.class.getName(), next.getComponent().getClassName());
		final ResFileUploadingActivity up = Robolectric.buildActivity(ResFileUploadingActivity.class, next).setup().get();
		waitRows(up, R.id.file_loading_sel_list, R.id.file_uploading_name, "b.doc", "a.txt", "c.pdf");
		// Cancelling c.pdf before the upload removes its row, and the assertion below confirms it
		// is never stored.
		row(up, R.id.file_loading_sel_list, R.id.file_uploading_name, "c.pdf").findViewById(R.id.file_uploading_cancel).performClick();
		waitRows(up, R.id.file_loading_sel_list, R.id.file_uploading_name, "b.doc", "a.txt");

		final Button button = (Button) up.findViewById(R.id.file_loading_btn);
		button.performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The button text changing to 上传成功 marks the end of all uploads, after which the
				// button must be disabled.
				return "上传成功".equals(button.getText().toString());
			}
		});
		assertFalse(button.isEnabled());
		for (String name : new String[] { "b.doc", "a.txt" }) {
			View r = row(up, R.id.file_loading_sel_list, R.id.file_uploading_name, name);
			assertEquals(View.VISIBLE, r.findViewById(R.id.upload_loading2).getVisibility());
			assertEquals(View.GONE, r.findViewById(R.id.file_uploading_cancel).getVisibility());
			Map<String, Object> f = Store.find(server.store.list("resFiles"), "fileName", name);
			// Each stored file must sit in 合同 and hold exactly the bytes written in setUp.
			assertEquals(folderId, f.get("parentId"));
			assertEquals(1, f.get("toShare"));
			assertArrayEquals(("bytes of docs/" + name).getBytes("UTF-8"), (byte[]) f.get("bytes"));
		}
		assertNull(Store.find(server.store.list("resFiles"), "fileName", "c.pdf"));

		// Pausing and resuming the tabs makes the files page reload. It stays in 合同 and lists
		// a.txt before b.doc, although b.doc was uploaded first, and its back line names the
		// folder rather than a path.
		tabsController.pause().resume();
		waitRows(tabs, R.id.wodewenjian_list, R.id.file_title, "a.txt", "b.doc");
		assertTrue(TestSupport.texts(tabs).contains("返回上一级目录(当前目录:合同)"));
	}
}
