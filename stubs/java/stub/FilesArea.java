// Stand-in of the app's backend (the real server is not in this repository): the file endpoints
// (shared files).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.pick;
import static stub.Store.rec;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FilesArea {

	/** The keys of a file the app reads (ResFile) */
	static final String[] FILE_KEYS = { "id", "parentId", "fileName", "fileType", "fileSize", "toShare",
			"createTimeStr" };

	/** Key of the share link's token (the app's ResourceFragment encrypts with it) */
	static final String SHARE_KEY = "DES_KEY_PLACEHOLDER";

	static void register(final StubServer s) {
		final Store store = s.store;

		// 文件动态 of the current user, newest first
		// table "resMessages": userId, title, content, createTimeStr
		s.on("/res/findResMessages.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Object> rows = new ArrayList<Object>();
				List<Map<String, Object>> all = store.list("resMessages");
				for (int i = all.size() - 1; i >= 0; i--) {
					if (all.get(i).get("userId").equals(me)) {
						rows.add(pick(all.get(i), "title", "content", "createTimeStr"));
					}
				}
				return ok(rows);
			}
		});

		// 我的文件: the children of my folder f.id (0: root) and the folder itself
		// table "resFiles": FILE_KEYS + userId (owner) + bytes (files only)
		s.on("/res/findByMobile.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				int folderId = r.num("f.id", 0);
				Map<String, Object> folder = folder(store, folderId);
				if (folder == null || (folderId != 0 && !folder.get("userId").equals(me))) {
					return fail("文件夹不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : store.list("resFiles")) {
					if (f.get("parentId").equals(folderId) && f.get("userId").equals(me)) {
						rows.add(pick(f, FILE_KEYS));
					}
				}
				return ok(rec("data", page(rows, r), "file", pick(folder, FILE_KEYS)));
			}
		});

		// 共享文件: root = what anyone shares (topmost shared items) and what was forwarded to me;
		// inside a folder its children. table "resForwards": fileId, userId (receiver), fromUserId
		s.on("/res/findShareByMobile.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				int folderId = r.num("f.id", 0);
				Map<String, Object> folder = folder(store, folderId);
				if (folder == null) {
					return fail("文件夹不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : store.list("resFiles")) {
					boolean in;
					if (folderId != 0) {
						in = f.get("parentId").equals(folderId);
					} else {
						Map<String, Object> parent = Store.find(store.list("resFiles"), "id", f.get("parentId"));
						in = (f.get("toShare").equals(1) && (parent == null || !parent.get("toShare").equals(1)))
								|| forwarded(store, f.get("id"), me);
					}
					if (in) {
						rows.add(pick(f, FILE_KEYS));
					}
				}
				return ok(rec("data", page(rows, r), "file", pick(folder, FILE_KEYS)));
			}
		});

		// 新建文件夹 (f.id 0) under f.parentId, or rename / share flag of my folder f.id
		s.on("/res/save.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				String name = r.str("f.fileName", "").trim();
				if (name.length() == 0) {
					return fail("文件名称不能为空");
				}
				int parentId = r.num("f.parentId", 0);
				if (parentId != 0 && !mine(store, parentId, me)) {
					return fail("文件夹不存在");
				}
				int id = r.num("f.id", 0);
				if (id == 0) {
					store.list("resFiles").add(rec("id", store.nextId(), "parentId", parentId, "fileName", name,
							"fileType", 0, "fileSize", "", "toShare", r.num("f.toShare", 0), "createTimeStr",
							Store.now(), "userId", me.get("userId")));
					feed(store, me.get("userId"), me.get("realName") + "新建了文件夹", name);
				} else {
					if (!mine(store, id, me)) {
						return fail("文件夹不存在");
					}
					Map<String, Object> f = Store.find(store.list("resFiles"), "id", id);
					f.put("fileName", name);
					f.put("toShare", r.num("f.toShare", 0));
					f.put("parentId", parentId);
				}
				return ok(null);
			}
		});

		// 删除文件或文件夹 (a folder with all it holds)
		s.on("/res/deleteById.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				int id = r.num("f.id", 0);
				if (!mine(store, id, me)) {
					return fail("文件不存在");
				}
				delete(store, id);
				return ok(null);
			}
		});

		// 上传: one file part "sss" into folder pid, shared when sid is 1
		s.on("/res/upload.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				Request.FilePart part = r.file("sss");
				int parentId = r.num("pid", 0);
				if (part == null) {
					return fail("请选择文件");
				}
				if (parentId != 0 && !mine(store, parentId, me)) {
					return fail("文件夹不存在");
				}
				store.list("resFiles").add(rec("id", store.nextId(), "parentId", parentId, "fileName", part.filename,
						"fileType", 1, "fileSize", size(part.bytes.length), "toShare", r.num("sid", 0),
						"createTimeStr", Store.now(), "userId", me.get("userId"), "bytes", part.bytes));
				feed(store, me.get("userId"), me.get("realName") + "上传了文件", part.filename);
				return ok(null);
			}
		});

		// 下载 (files.example): the bytes of file f.id, no session needed (the app sends none)
		s.on("/res/download.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> f = Store.find(store.list("resFiles"), "id", r.num("f.id", 0));
				if (f == null || f.get("bytes") == null) {
					return fail("文件不存在");
				}
				r.type = "application/octet-stream";
				return f.get("bytes");
			}
		});

		// 转发 my file f.id to touserids ("3,7,")
		s.on("/res/reverse.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				int id = r.num("f.id", 0);
				if (!mine(store, id, me)) {
					return fail("文件不存在");
				}
				Map<String, Object> f = Store.find(store.list("resFiles"), "id", id);
				String names = "";
				for (String s : r.str("touserids", "").split(",")) {
					Map<String, Object> to = s.trim().length() == 0 ? null : store.user(Integer.valueOf(s.trim()));
					if (to == null) {
						continue;
					}
					if (!forwarded(store, id, to.get("userId"))) {
						store.list("resForwards").add(rec("fileId", id, "userId", to.get("userId"), "fromUserId",
								me.get("userId")));
					}
					feed(store, to.get("userId"), me.get("realName") + "转发了文件", f.get("fileName"));
					names += (names.length() == 0 ? "" : ",") + to.get("realName");
				}
				if (names.length() == 0) {
					return fail("请至少选择一个合伙人");
				}
				feed(store, me.get("userId"), me.get("realName") + "转发了文件给" + names, f.get("fileName"));
				return ok(null);
			}
		});

		// 分享页 (share.example): the query is the token the app builds,
		// DES(fileName|id|fileSize|DES(userId))
		s.on("/proj/res/d.html", new Handler() {
			public Object handle(Request r) throws Exception {
				r.type = "text/html;charset=UTF-8";
				String[] parts = AccountArea.decode(r.exchange.getRequestURI().getRawQuery(), SHARE_KEY).split("\\|");
				Map<String, Object> f = Store.find(store.list("resFiles"), "id", Integer.valueOf(parts[1]));
				if (f == null) {
					return "<html><body>文件不存在</body></html>";
				}
				return "<html><head><meta charset=\"UTF-8\"><title>" + f.get("fileName") + "</title></head><body>"
						+ "<p>" + f.get("fileName") + " (" + f.get("fileSize") + ")</p>"
						+ "<a href=\"http://files.example/res/download.do?f.id=" + f.get("id") + "\">下载</a>"
						+ "</body></html>";
			}
		});
	}

	/** The folder of an id, the root for 0, null when there is none */
	static Map<String, Object> folder(Store store, int id) {
		if (id == 0) {
			return rec("id", 0, "parentId", 0, "fileName", "", "fileType", 0, "fileSize", "", "toShare", 0,
					"createTimeStr", "");
		}
		Map<String, Object> f = Store.find(store.list("resFiles"), "id", id);
		return f != null && f.get("fileType").equals(0) ? f : null;
	}

	static boolean mine(Store store, int id, Map<String, Object> me) {
		Map<String, Object> f = Store.find(store.list("resFiles"), "id", id);
		return f != null && f.get("userId").equals(me.get("userId"));
	}

	static boolean forwarded(Store store, Object fileId, Object userId) {
		for (Map<String, Object> w : store.list("resForwards")) {
			if (w.get("fileId").equals(fileId) && w.get("userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** Removes the file or folder, everything below it and its forwards */
	static void delete(Store store, Object id) {
		List<Map<String, Object>> files = store.list("resFiles");
		for (Map<String, Object> child : new ArrayList<Map<String, Object>>(files)) {
			if (child.get("parentId").equals(id)) {
				delete(store, child.get("id"));
			}
		}
		files.remove(Store.find(files, "id", id));
		for (Map<String, Object> w : new ArrayList<Map<String, Object>>(store.list("resForwards"))) {
			if (w.get("fileId").equals(id)) {
				store.list("resForwards").remove(w);
			}
		}
	}

	static void feed(Store store, Object userId, String title, Object content) {
		store.list("resMessages").add(rec("userId", userId, "title", title, "content", content, "createTimeStr",
				Store.now()));
	}

	/** Size as the app shows it: KB up to 1000 KB, then MB */
	static String size(int bytes) {
		DecimalFormat format = new DecimalFormat("#.##");
		double kb = bytes / 1024.0;
		return kb > 1000 ? format.format(kb / 1024.0) + "MB" : format.format(kb) + "KB";
	}
}
