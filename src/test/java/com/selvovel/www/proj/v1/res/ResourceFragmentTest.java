/*
 * Exercises the resource page of TabActivity. It covers the activity feed, my files with folder
 * navigation, and files shared with the user, plus the long-press menu for editing, deleting and
 * sharing to friends. Fixtures are created through the app's own HttpService and
 * TestSupport.upload calls, and each helper then finds the new record by name in the store's
 * resFiles list, so names must be unique within a test. Rows are read from the list's laid-out
 * children, and waitRows polls until the visible titles match in order.
 */
package com.selvovel.www.proj.v1.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovel.www.R;
import com.selvovel.www.TestSupport;
import com.selvovel.www.proj.service.HttpService;
import com.selvovel.www.proj.tab.TabActivity;
import com.selvovel.www.util.DES;
import com.selvovel.www.util.cookie.PersistentCookieStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.Store;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceFragmentTest {

	private StubServer server;
	private HttpService http;
	private TabActivity tabs;

	@Before
	public void setUp() throws Exception {
		server = StubServer.start();
		http = new HttpService(RuntimeEnvironment.getApplication());
		TestSupport.login("zhangsan", "123456");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A folder made through the app's call; its id */
	private int folder(String name, int parentId, boolean share) throws Exception {
		// saveFile gets 0 as its first argument, the given parent and the share flag. The id is
		// then looked up by name.
		http.saveFile(0, parentId, name, share);
		return id(name);
	}

	/** A file uploaded through the app's call; its id */
	private int upload(String name, int parentId, int share) throws Exception {
		TestSupport.upload(name, "content of " + name, parentId, share);
		return id(name);
	}

	/**
	 * Returns 0 when no record has the name, which the delete test uses to prove removal.
	 */
	private int id(String name) {
		Map<String, Object> f = Store.find(server.store.list("resFiles"), "fileName", name);
		return f == null ? 0 : (Integer) f.get("id");
	}

	/** Opens the tabs on the 资源 page and taps a sub-tab (null: stays on 文件动态) */
	private void openFiles(Integer tab) throws Exception {
		// Opens the third tab through TestSupport.openTab. A sub-tab id is clicked only when
		// given.
		tabs = TestSupport.openTab(2, R.id.wodewenjian).get();
		if (tab != null) {
			tabs.findViewById(tab).performClick();
		}
	}

	/** The file_title texts of a list's rows */
	private List<String> rows(int listId) {
		// A list that is not visible reads as having no rows. Children without a file_title view
		// are skipped.
		ListView list = (ListView) tabs.findViewById(listId);
		List<String> out = new ArrayList<String>();
		if (list.getVisibility() != View.VISIBLE) {
			return out;
		}
		// Only laid-out children are read, not the adapter, so the expected rows must fit on
		// screen.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.file_title);
			if (title != null) {
				out.add(title.getText().toString());
			}
		}
		return out;
	}

	private void waitRows(final int listId, final String... names) throws Exception {
		final List<String> want = new ArrayList<String>();
		for (String n : names) {
			want.add(n);
		}
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(listId).equals(want);
			}
		});
	}

	/**
	 * Returns the first laid-out row with that title and fails the test with an AssertionError
	 * when none matches.
	 */
	private View row(int listId, String name) {
		ListView list = (ListView) tabs.findViewById(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.file_title);
			if (title != null && name.equals(title.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Long-presses a row of 我的文件 and taps an entry of the menu */
	private void menu(String name, int entryId) throws Exception {
		// Waits until the latest dialog is showing and holds the delete entry, which marks it as
		// the file menu, before clicking the requested entry by id.
		row(R.id.wodewenjian_list, name).performLongClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.file_delete_layout) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(entryId).performClick();
	}

	private String text(int id) {
		return ((TextView) tabs.findViewById(id)).getText().toString();
	}

	@Test
	public void feedShowsNewFolderUploadAndForward() throws Exception {
		folder("合同", 0, false);
		int file = upload("a.txt", 0, 0);
		// Forwards the upload to user id 3, passed as the string "3,".
		http.shareFile(file, "3,");
		openFiles(null);
		// The feed lists newest first: the forward, then the upload, then the new folder.
		waitRows(R.id.wenjiandongtai_list, "张三转发了文件给李四", "张三上传了文件", "张三新建了文件夹");
		assertTrue(TestSupport.texts(tabs).contains("a.txt"));
		assertTrue(TestSupport.texts(tabs).contains("合同"));
		TestSupport.pullOffline((ListView) tabs.findViewById(R.id.wenjiandongtai_list));
	}

	@Test
	public void feedThatFailsClosesItsLoadingAndKeepsTheRows() throws Exception {
		folder("合同", 0, false);
		openFiles(null);
		waitRows(R.id.wenjiandongtai_list, "张三新建了文件夹");
		// the session is gone: the stand-in answers 请先登录
		new PersistentCookieStore(RuntimeEnvironment.getApplication()).clear();
		tabs.findViewById(R.id.wenjiandongtai).performClick();
		TestSupport.waitForToast("请求出错,请稍候重试");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(Arrays.asList("张三新建了文件夹"), rows(R.id.wenjiandongtai_list));
	}

	@Test
	public void myFilesOpenFolderRefreshAndGoBack() throws Exception {
		int dir = folder("合同", 0, false);
		upload("z.txt", 0, 0);
		upload("b.doc", dir, 0);
		openFiles(R.id.wodewenjian);
		waitRows(R.id.wodewenjian_list, "合同", "z.txt");
		// At the root, the back bar is hidden.
		assertEquals(View.GONE, tabs.findViewById(R.id.file_back_layout).getVisibility());

		row(R.id.wodewenjian_list, "合同").performClick();
		waitRows(R.id.wodewenjian_list, "b.doc");
		// Inside a folder, the back bar names the current folder.
		assertEquals("返回上一级目录(当前目录:合同)", text(R.id.file_back));

		// A file added after the folder was opened shows up on a pull. This proves the refresh
		// reloads the current folder, not the root.
		upload("c.xls", dir, 0);
		TestSupport.pull((ListView) tabs.findViewById(R.id.wodewenjian_list));
		waitRows(R.id.wodewenjian_list, "b.doc", "c.xls");

		tabs.findViewById(R.id.file_back_layout).performClick();
		waitRows(R.id.wodewenjian_list, "合同", "z.txt");
		assertEquals(View.GONE, tabs.findViewById(R.id.file_back_layout).getVisibility());
		TestSupport.pullOffline((ListView) tabs.findViewById(R.id.wodewenjian_list));
	}

	@Test
	public void sharedFilesShowWhatIsSharedOrForwardedToMe() throws Exception {
		// Creates a shared folder with a file inside, a file forwarded to user 3 and a private
		// file. After logging in as the second user, only the shared folder and the forwarded file
		// should be listed, and the new-folder bar is hidden on this tab.
		int shared = folder("公共", 0, true);
		upload("p.txt", shared, 0);
		http.shareFile(upload("f.txt", 0, 0), "3,");
		upload("secret.txt", 0, 0);
		TestSupport.login("lisi", "123456");
		openFiles(R.id.gongxiangwenjian);
		waitRows(R.id.gongxiangwenjian_list, "公共", "f.txt");
		assertEquals(View.GONE, tabs.findViewById(R.id.file_new_layout).getVisibility());

		row(R.id.gongxiangwenjian_list, "公共").performClick();
		waitRows(R.id.gongxiangwenjian_list, "p.txt");
		assertEquals("返回上一级目录(当前目录:公共)", text(R.id.file_back));

		tabs.findViewById(R.id.file_back_layout).performClick();
		waitRows(R.id.gongxiangwenjian_list, "公共", "f.txt");
	}

	@Test
	public void newFolderInCurrentFolderThenRenameFromMenu() throws Exception {
		int dir = folder("合同", 0, false);
		openFiles(R.id.wodewenjian);
		waitRows(R.id.wodewenjian_list, "合同");
		row(R.id.wodewenjian_list, "合同").performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.findViewById(R.id.file_back_layout).getVisibility() == View.VISIBLE;
			}
		});

		// The new-folder bar starts the create screen with the open folder's id as parentId.
		tabs.findViewById(R.id.file_new_layout).performClick();
		Intent start = shadowOf(tabs).getNextStartedActivity();
		assertEquals(dir, start.getIntExtra("parentId", -1));
		final ResFileNewActivity create = Robolectric.buildActivity(ResFileNewActivity.class, start).setup().get();
		create.findViewById(R.id.saveBtn).performClick();
		assertEquals("文件名称不能为空", TestSupport.toastText());
		((EditText) create.findViewById(R.id.file_name)).setText("报表");
		((CheckBox) create.findViewById(R.id.file_toshare)).setChecked(true);
		// A valid save stores the parent and toShare = 1 and finishes with code 1100. Robolectric
		// does not route results between separately built activities, so the result is handed back
		// to the tabs by hand, and the list then reloads.
		create.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForFinish(create);
		Map<String, Object> saved = Store.find(server.store.list("resFiles"), "fileName", "报表");
		assertEquals(dir, saved.get("parentId"));
		assertEquals(1, saved.get("toShare"));
		assertEquals(1100, shadowOf(create).getResultCode());
		shadowOf(tabs).receiveResult(start, 1100, shadowOf(create).getResultIntent());
		waitRows(R.id.wodewenjian_list, "报表");

		menu("报表", R.id.file_editor_layout);
		// In this row's menu the forward entry is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.file_reverse_layout).getVisibility());
		Intent edit = shadowOf(tabs).getNextStartedActivity();
		// The editor opens already holding the row's name and share flag.
		final ResFileNewActivity editor = Robolectric.buildActivity(ResFileNewActivity.class, edit).setup().get();
		EditText name = (EditText) editor.findViewById(R.id.file_name);
		CheckBox share = (CheckBox) editor.findViewById(R.id.file_toshare);
		assertEquals("报表", name.getText().toString());
		assertTrue(share.isChecked());
		name.setText("月报");
		share.setChecked(false);
		editor.findViewById(R.id.saveBtn).performClick();
		TestSupport.waitForFinish(editor);
		// saved is the map fetched before the edit. These checks pass only if the server updated
		// that same record in place, keeping its parent.
		assertEquals("月报", saved.get("fileName"));
		assertEquals(0, saved.get("toShare"));
		assertEquals(dir, saved.get("parentId"));
		shadowOf(tabs).receiveResult(edit, 1100, shadowOf(editor).getResultIntent());
		waitRows(R.id.wodewenjian_list, "月报");
	}

	@Test
	public void deleteFolderFromMenuRemovesItAndItsFiles() throws Exception {
		// Deleting the folder must also remove the file inside it, so id() returns 0 for both.
		int dir = folder("旧", 0, false);
		upload("old.txt", dir, 0);
		upload("keep.txt", 0, 0);
		openFiles(R.id.wodewenjian);
		waitRows(R.id.wodewenjian_list, "旧", "keep.txt");
		menu("旧", R.id.file_delete_layout);
		TestSupport.waitForToast("删除成功");
		waitRows(R.id.wodewenjian_list, "keep.txt");
		assertEquals(0, id("旧"));
		assertEquals(0, id("old.txt"));
	}

	@Test
	public void shareToFriendsHandsOnTitleAndLinkOfSharePage() throws Exception {
		int file = upload("a.txt", 0, 0);
		// The stored fileSize string is part of the share token.
		String size = (String) Store.find(server.store.list("resFiles"), "id", file).get("fileSize");
		openFiles(R.id.wodewenjian);
		waitRows(R.id.wodewenjian_list, "a.txt");
		menu("a.txt", R.id.file_friend_layout);

		Intent chooser = shadowOf(tabs).getNextStartedActivity();
		// The started intent is a chooser wrapping an ACTION_SEND intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Builds the expected token from the name, id, size and the encoded value "2", joined with
		// "|" and encoded again with the same key. It is then appended as the link's query.
		String token = DES.encodeOneKey("a.txt|" + file + "|" + size + "|" + DES.encodeOneKey("2", "DES_KEY_PLACEHOLDER"),
				"DES_KEY_PLACEHOLDER");
		String url = "http://share.example/proj/res/d.html?" + token;
		// The shared text is a heading line, the file name, then the link, and the menu dialog
		// must have closed.
		assertEquals("我分享的文件:a.txt\na.txt\n" + url, send.getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Fetching the link returns a page that shows the file name and the download link for this
		// file id.
		InputStream in = new URL(url).openStream();
		String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(page.contains("a.txt"));
		assertTrue(page.contains("http://files.example/res/download.do?f.id=" + file));
	}
}
