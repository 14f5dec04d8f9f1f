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
import java.util.LinkedHashMap;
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
		// + productIds (List<Integer>, rows of table "products") + joinIds (List<Integer>: joined)
		s.on("/ac/getActivitiesOfJoin.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String title = r.str("a.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("activities");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> a = all.get(i);
					if (((List<?>) a.get("userIds")).contains(me) && String.valueOf(a.get("title")).contains(title)) {
						rows.add(row(a));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 我创建的商机, newest first
		s.on("/api/ac/find.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String title = r.str("a.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("activities");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> a = all.get(i);
					if (a.get("creatUserId").equals(me) && String.valueOf(a.get("title")).contains(title)) {
						rows.add(row(a));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 保存商机: a.id "" creates, else updates; status "0" not started, "1" running, "2" ended
		// (as BizMsg.bizState); user_ids are shared the biz
		s.on("/ac/save.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String title = r.str("a.title", "").trim();
				String start = r.str("a.startTimeStr", "");
				String end = r.str("a.endTimeStr", "");
				if (title.length() == 0) {
					return fail("标题不能为空");
				}
				if (!start.matches("\\d{4}-\\d{2}-\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2}")) {
					return fail("请选择开始和结束时间");
				}
				if (start.compareTo(end) > 0) {
					return fail("结束时间不能早于开始时间");
				}
				Map<String, Object> a;
				if (r.str("a.id", "").length() == 0) {
					a = rec("id", store.nextId(), "creatUserId", me, "userIds", new ArrayList<Integer>(), "joinIds",
							new ArrayList<Integer>());
					store.list("activities").add(a);
				} else {
					a = Store.find(store.list("activities"), "id", r.num("a.id", 0));
					if (a == null || !a.get("creatUserId").equals(me)) {
						return fail("商机不存在");
					}
				}
				a.put("title", title);
				a.put("startTimeStr", start);
				a.put("endTimeStr", end);
				a.put("status", status(start, end));
				a.put("desc", r.str("a.contentTxt", ""));
				a.put("contentHtml", r.str("a.contentHtml", ""));
				a.put("productIds", ids(r.str("a.productIds", "")));
				share(store, a, ids(r.str("user_ids", "")));
				return rec("state", 0, "desc", "保存成功");
			}
		});

		// 商机的产品
		s.on("/ac/getProductByAct.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> a = Store.find(store.list("activities"), "id", r.num("a.id", 0));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : store.list("products")) {
					if (a != null && ((List<?>) a.get("productIds")).contains(p.get("proId"))) {
						rows.add(p);
					}
				}
				return ok(rows);
			}
		});

		// 可选产品: my products, none pre-checked (acid not used)
		s.on("/pro/getPrds.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : store.list("products")) {
					if (p.get("proCreateId").equals(me)) {
						Map<String, Object> row = new LinkedHashMap<String, Object>(p);
						row.remove("isCheck");
						rows.add(row);
					}
				}
				return ok(rows);
			}
		});

		// 商机的订单 (table "sales", kept by the orders' endpoints): flag "0" mine, else all
		s.on("/ac/sales.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				int acId = r.num("a.id", 0);
				boolean mine = "0".equals(r.str("flag"));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("sales");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> sa = all.get(i);
					if (sa.get("activityId").equals(acId) && (!mine || sa.get("createUserId").equals(me))) {
						rows.add(pick(sa, "id", "custName", "saleNo", "createDateStr", "createUserName",
								"saleFinalScore", "saleScore", "activityId"));
					}
				}
				return ok(rows);
			}
		});

		// 我在商机中的旺豆: total (final scores), today (orders of today), not yet processed
		// (state 0: scores asked)
		s.on("/ac/getMyScore.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				int acId = r.num("a.id", 0);
				String today = Store.now().substring(0, 10);
				long total = 0;
				long day = 0;
				long no = 0;
				for (Map<String, Object> sa : store.list("sales")) {
					if (sa.get("activityId").equals(acId) && sa.get("createUserId").equals(me)) {
						long fin = new BigDecimal(String.valueOf(sa.get("saleFinalScore"))).longValue();
						total += fin;
						if (String.valueOf(sa.get("createDateStr")).startsWith(today)) {
							day += fin;
						}
						if ("0".equals(String.valueOf(sa.get("state")))) {
							no += new BigDecimal(String.valueOf(sa.get("saleScore"))).longValue();
						}
					}
				}
				return ok(rec("totalCnt", total, "todayCnt", day, "noCnt", no));
			}
		});

		// 分享商机给合伙人: ids "3,7,"
		s.on("/ac/shareBiz.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> a = Store.find(store.list("activities"), "id", r.num("bizId", 0));
				if (a == null) {
					return fail("商机不存在");
				}
				List<Integer> to = ids(r.str("ids", ""));
				if (to.isEmpty()) {
					return fail("请至少选择一个人");
				}
				share(store, a, to);
				return rec("state", 0, "desc", "分享成功");
			}
		});

		// 参与商机
		s.on("/ac/joinActivity.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				Map<String, Object> a = Store.find(store.list("activities"), "id", r.num("ua.activityId", 0));
				if (a == null) {
					return fail("商机不存在");
				}
				@SuppressWarnings("unchecked")
				List<Integer> joined = (List<Integer>) a.get("joinIds");
				if (joined == null) {
					joined = new ArrayList<Integer>();
					a.put("joinIds", joined);
				}
				if (joined.contains(me)) {
					return fail("您已经参与此商机");
				}
				joined.add(me);
				List<Integer> one = new ArrayList<Integer>();
				one.add(me);
				share(store, a, one);
				return rec("state", 0, "desc", "参与成功");
			}
		});

		// 消息已读: ma.acId (the biz's messages) or ma.id (one message) of mine
		s.on("/api/ma/changeToRead.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				int acId = r.num("ma.acId", -1);
				int id = r.num("ma.id", -1);
				for (Map<String, Object> m : store.list("messages")) {
					if (m.get("userId").equals(me) && (m.get("id").equals(id)
							|| "message_biz".equals(m.get("type")) && Integer.valueOf(acId).equals(m.get("acId")))) {
						m.put("isRead", "1");
					}
				}
				return rec("state", 0, "desc", "已读");
			}
		});

		// 商机页面 (shop.example, share.example): query "<bizId>" or "<bizId>&<uid>"
		s.on("/proj/activity/activitejoin.html", new Handler() {
			public Object handle(Request r) throws Exception {
				String q = r.exchange.getRequestURI().getRawQuery();
				String id = q == null ? "" : q.split("&")[0];
				Map<String, Object> a = id.matches("\\d+") ? Store.find(store.list("activities"), "id",
						Integer.valueOf(id)) : null;
				r.type = "text/html;charset=UTF-8";
				String body = a == null ? "<p>商机不存在</p>" : "<h3>" + a.get("title") + "</h3><p>" + a.get("startTimeStr")
						+ " 至 " + a.get("endTimeStr") + "</p><div>" + a.get("contentHtml") + "</div>";
				return ("<html><head><meta charset=\"UTF-8\"><title>商机</title></head><body>" + body
						+ "</body></html>").getBytes("UTF-8");
			}
		});
	}

	/** A biz as the lists send it, status as of today */
	static Map<String, Object> row(Map<String, Object> a) {
		a.put("status", status(String.valueOf(a.get("startTimeStr")), String.valueOf(a.get("endTimeStr"))));
		return pick(a, BIZ_KEYS);
	}

	/** Adds users to a biz's userIds; each new one gets the biz message */
	@SuppressWarnings("unchecked")
	static void share(Store store, Map<String, Object> a, List<Integer> to) {
		List<Integer> userIds = (List<Integer>) a.get("userIds");
		for (Integer u : to) {
			if (!userIds.contains(u) && store.user(u) != null) {
				userIds.add(u);
				store.message("message_biz", u, "acId", a.get("id"), "title", a.get("title"), "content", a.get("desc"));
			}
		}
	}

	/** "3,7," / "3,7" / "" -> [3, 7] */
	static List<Integer> ids(String s) {
		List<Integer> out = new ArrayList<Integer>();
		for (String p : s.split(",")) {
			if (p.trim().matches("\\d+") && !out.contains(Integer.valueOf(p.trim()))) {
				out.add(Integer.valueOf(p.trim()));
			}
		}
		return out;
	}

	/** "0" not started, "1" running, "2" ended (by day) */
	static String status(String start, String end) {
		String today = Store.now().substring(0, 10);
		return today.compareTo(start) < 0 ? "0" : today.compareTo(end) > 0 ? "2" : "1";
	}
}
