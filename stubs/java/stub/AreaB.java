// Stand-in of the app's backend (the real server is not in this repository): area B endpoints
// (business opportunities, orders, beans, products, partners, departments and users).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.pick;
import static stub.Store.rec;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AreaB {

	/** The keys of a biz the app reads (all required) */
	static final String[] BIZ_KEYS = { "id", "desc", "title", "startTimeStr", "endTimeStr", "status", "creatUserId",
			"contentHtml" };

	/** The keys of a user the app reads (UserEntity) */
	static final String[] USER_KEYS = { "userId", "userName", "realName", "mobile", "idCard", "filePath", "auth",
			"toAuth", "createUserId", "deptId" };

	static void register(final StubServer s) {
		biz(s);
		orders(s);
		partners(s);
		people(s);
	}

	/**
	 * Departments and users, shared by every picker of the app (biz partners, file forwarding,
	 * school and building staff) and by the partner screens.
	 */
	static void people(final StubServer s) {
		final Store store = s.store;

		// 部门: nested data.data, never empty
		s.on("/dept/depts.do", new Handler() {
			public Object handle(Request r) {
				return ok(rec("data", store.depts));
			}
		});

		// 部门的用户 (u.deptId -1: all)
		s.on("/user/users.do", new Handler() {
			public Object handle(Request r) {
				int deptId = r.num("u.deptId", -1);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : store.users) {
					if (deptId == -1 || u.get("deptId").equals(deptId)) {
						rows.add(pick(u, USER_KEYS));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 身份证图片 (download.example and app.example): form "file" = the path /user/upload.do gave
		// (maybe URL-encoded once or twice); table "uploads": path, bytes
		s.on("/user/doDownload.do", new Handler() {
			public Object handle(Request r) throws Exception {
				String path = r.str("file", "");
				for (int i = 0; i < 3; i++) {
					Map<String, Object> f = Store.find(store.list("uploads"), "path", path);
					if (f != null) {
						r.type = "image/png";
						return f.get("bytes");
					}
					path = URLDecoder.decode(path, "UTF-8");
				}
				return fail("文件不存在");
			}
		});

		// 我创建的用户
		s.on("/user/findMyCreateUser.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : store.users) {
					if (u.get("createUserId").equals(me)) {
						rows.add(pick(u, USER_KEYS));
					}
				}
				return ok(rows);
			}
		});
	}

	/**
	 * Orders (订单), beans (旺豆), exchanges and partner applications.
	 */
	static void orders(final StubServer s) {
		final Store store = s.store;
	}

	/**
	 * Products (产品) and partners (合伙人). Table "products": the keys ProductBean reads (proId,
	 * proName, proPrice, proScore, proUnit, ...) + proCreateId (owner's userId).
	 */
	static void partners(final StubServer s) {
		final Store store = s.store;

		// 产品: of a biz (acid) or my own (pro.proName filters)
		s.on("/pro/products.do", new Handler() {
			public Object handle(Request r) {
				String acid = r.str("acid", "");
				Map<String, Object> biz = acid.length() == 0 ? null
						: Store.find(store.list("activities"), "id", Integer.valueOf(acid));
				String name = r.str("pro.proName", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : store.list("products")) {
					boolean in = biz != null ? ((List<?>) biz.get("productIds")).contains(p.get("proId"))
							: p.get("proCreateId").equals(r.myId());
					if (in && String.valueOf(p.get("proName")).contains(name)) {
						rows.add(p);
					}
				}
				return ok(page(rows, r));
			}
		});
	}

	/**
	 * Business opportunities (商机).
	 */
	static void biz(final StubServer s) {
		final Store store = s.store;

		// 我参与的商机, newest first; a.title filters by title
		// table "activities": BIZ_KEYS + userIds (List<Integer>: joined, shared to or named)
		// + productIds (List<Integer>, rows of table "products")
		s.on("/ac/getActivitiesOfJoin.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String title = r.str("a.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("activities");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> a = all.get(i);
					if (((List<?>) a.get("userIds")).contains(me) && String.valueOf(a.get("title")).contains(title)) {
						rows.add(pick(a, BIZ_KEYS));
					}
				}
				return ok(page(rows, r));
			}
		});
	}
}
