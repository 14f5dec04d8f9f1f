// Stand-in of the app's backend (the real server is not in this repository): area B endpoints
// (business opportunities, orders, beans, products, partners, departments and users).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.pick;
import static stub.Store.rec;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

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

		// 保存产品: pro.proId "" = new (proCreateId = me), else my product with that id
		s.on("/pro/save.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> p;
				String id = r.str("pro.proId", "");
				if (id.length() == 0) {
					p = rec("proId", store.nextId(), "proCreateId", r.myId(), "createUserName", r.me().get("realName"));
				} else {
					p = Store.find(store.list("products"), "proId", Integer.valueOf(id));
					if (p == null || !p.get("proCreateId").equals(r.myId())) {
						return fail("产品不存在");
					}
				}
				BigDecimal price, sale, score;
				try {
					price = new BigDecimal(r.str("pro.proPrice", "0"));
					sale = new BigDecimal(r.str("pro.proPriceSale", "0"));
					score = new BigDecimal(r.str("pro.proScore", "0"));
				} catch (NumberFormatException e) {
					return fail("价格或旺豆格式不正确");
				}
				p.put("proName", r.str("pro.proName", ""));
				p.put("proNo", r.str("pro.proNo", ""));
				p.put("proTypeId", r.num("pro.proTypeId", 0));
				p.put("proModel", r.str("pro.proModel", ""));
				p.put("proPrice", price);
				p.put("proPriceSale", sale);
				p.put("proUnit", r.str("pro.proUnit", ""));
				p.put("proScore", score);
				p.put("proMemo", r.str("pro.proMemo", ""));
				p.put("proIsUse", r.num("pro.proIsUse", 0));
				if (id.length() == 0) {
					store.list("products").add(p);
				}
				return rec("state", 0, "desc", "保存成功");
			}
		});

		// 删除产品: only my own
		s.on("/pro/deleteProduct.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> p = Store.find(store.list("products"), "proId", r.num("pro.proId", 0));
				if (p == null || !p.get("proCreateId").equals(r.myId())) {
					return fail("产品不存在");
				}
				store.list("products").remove(p);
				return rec("state", 0, "desc", "删除成功");
			}
		});

		// 新建合伙人: u.userName = mobile, u.userPasswd = DES hex of the initial password
		s.on("/user/save.do", new Handler() {
			public Object handle(Request r) throws Exception {
				int me = r.myId();
				String mobile = r.str("u.mobile", "");
				String userName = r.str("u.userName", mobile).toLowerCase();
				if (store.userByMobile(mobile) != null || store.userByName(userName) != null) {
					return fail("手机号已存在");
				}
				// the initial password: util.DES undone (DES/ECB/PKCS5, the app's key, hex)
				String hex = r.str("u.userPasswd", "");
				byte[] data = new byte[hex.length() / 2];
				for (int i = 0; i < data.length; i++) {
					data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
						.generateSecret(new DESKeySpec("YOUR_DES_KEY".getBytes("UTF-8"))));
				String password = new String(cipher.doFinal(data), "UTF-8").toLowerCase();
				List<Object> roles = new ArrayList<Object>();
				roles.add(rec("roleId", 2, "roleName", "分销员"));
				store.users.add(rec("userId", store.nextId(), "userName", userName, "password",
						password, "realName", r.str("u.realName", ""),
						"mobile", mobile, "email", r.str("u.email", ""), "employeeNo", r.str("u.employeeNo", ""),
						"roles", roles, "deptId", r.num("u.deptId", 0), "toAuth", r.num("u.toAuth", 0), "auth", 0,
						"mobileTitle", 0, "createUserId", me));
				return rec("state", 0, "desc", "保存成功");
			}
		});

		// 删除合伙人: only one I created
		s.on("/user/delUser.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> u = store.user(r.num("u.userId", 0));
				if (u == null || !u.get("createUserId").equals(r.myId())) {
					return fail("只能删除自己创建的合伙人");
				}
				store.users.remove(u);
				return rec("state", 0, "desc", "删除成功");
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
