// Stand-in of the app's backend (the real server is not in this repository): the sales endpoints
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

class SalesArea {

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
	 * Table "sales" (order headers): SALE_KEYS + activityId, resolveUserId (who processed it, 0: none),
	 * memo; state 0 new, 1 some lines processed, 2 all processed, 3 rejected; saleScore = beans of all
	 * lines, saleFinalScore = beans credited (processed lines); amounts summed over the lines.
	 * Table "saleLines": DETAIL_KEYS (saleId = the line's own id) + orderId.
	 * Table "exchanges": EXCHANGE_KEYS + acId, toUserId (the biz creator, who approves).
	 * Table "applies": id, userId, realName, mobile, status (0 new, 1 refused, 2 first review passed,
	 * 3 refused at second review, 4 passed), remark, updateTimeStr; the applicant's creator reviews.
	 */
	static void orders(final StubServer s) {
		final Store store = s.store;

		// 新建订单 (sa.id 0) or one more line for my order; the biz creator gets a message
		s.on("/sale/save.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				Map<String, Object> biz = Store.find(store.list("activities"), "id", r.num("sa.activityId", 0));
				if (biz == null) {
					return fail("商机不存在");
				}
				int id = r.num("sa.id", 0);
				Map<String, Object> sale;
				if (id == 0) {
					id = store.nextId();
					sale = rec("id", id, "activityId", biz.get("id"), "createUserId", me.get("userId"),
							"createUserName", me.get("realName"), "createDateStr", Store.now(), "state", 0, "status", "未处理",
							"resolveUserId", 0, "memo", "");
					store.list("sales").add(sale);
					store.message("message_sale_applie", (Integer) biz.get("creatUserId"), "title", "订单申请", "content",
							me.get("realName") + "提交了订单" + r.str("sa.saleNo", ""), "saleId", id);
				} else {
					sale = Store.find(store.list("sales"), "id", id);
					if (sale == null || !sale.get("createUserId").equals(me.get("userId"))) {
						return fail("订单不存在");
					}
				}
				sale.put("saleNo", r.str("sa.saleNo", ""));
				sale.put("saleName", r.str("sa.saleName", ""));
				sale.put("custName", r.str("sa.custName", ""));
				sale.put("linkManName", r.str("sa.linkManName", ""));
				sale.put("linkMobile", r.str("sa.linkMobile", ""));
				sale.put("resolveDateStr", r.str("sa.resolveDateStr", ""));
				store.list("saleLines").add(rec("saleId", store.nextId(), "orderId", id, "activitiId", biz.get("id"),
						"saleNo", r.str("sa.saleNo", ""), "saleProNo", r.str("s.saleProNo", ""), "proName", r.str("s.proName", ""),
						"proPrice", dec(r, "s.proPrice"), "saleProSale", dec(r, "s.saleProSale"), "saleProCnt", dec(r, "s.saleProCnt"),
						"saleMoneyPay", dec(r, "s.saleMoneyPay"), "saleMoneyPaid", dec(r, "s.saleMoneyPaid"),
						"saleMoneyNoPay", dec(r, "s.saleMoneyNoPay"), "saleCusterName", r.str("s.saleCusterName", ""),
						"saleCusterMobile", r.str("s.saleCusterMobile", ""), "saleScore", dec(r, "s.saleScore"),
						"saleFinalScore", dec(r, "s.saleFinalScore"), "saleSocreUnit", dec(r, "s.saleSocreUnit"), "saleState", 0,
						"status", "未处理", "createTimeStr", Store.now(), "updateTimeStr", Store.now(),
						"saleCreateUserId", me.get("userId"), "createUserName", me.get("realName"), "saleUpdateUserId", 0));
				sum(store, sale);
				return done(rec("id", id), "保存成功");
			}
		});

		// 订单的明细 (sa.id)
		s.on("/sale/findSaleById.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				return ok(rec("objs", lines(store, "orderId", r.num("sa.id", 0))));
			}
		});

		// 订单号的明细 (s.saleNo)
		s.on("/sale/findSales.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				return ok(page(lines(store, "saleNo", r.str("s.saleNo", "")), r));
			}
		});

		// 发给我的订单: orders in the bizs I created, newest first
		s.on("/sale/sales2me.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("sales");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> biz = Store.find(store.list("activities"), "id", all.get(i).get("activityId"));
					if (biz != null && biz.get("creatUserId").equals(me)) {
						rows.add(pick(all.get(i), SALE_KEYS));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 我的报单, newest first
		s.on("/sale/mysales.do", new Handler() {
			public Object handle(Request r) {
				return ok(page(orders(store, "createUserId", r.myId(), false), r));
			}
		});

		// 订单 (header with the sums of its lines)
		s.on("/sale/findSaleAmountById.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> sale = Store.find(store.list("sales"), "id", r.num("sa.id", 0));
				return sale == null ? fail("订单不存在") : ok(pick(sale, SALE_KEYS));
			}
		});

		// 订单消息已读 (ms.saleId)
		s.on("/api/ms/changeToRead.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				Integer saleId = r.num("ms.saleId", 0);
				for (Map<String, Object> m : store.list("messages")) {
					if ("message_sale_applie".equals(m.get("type")) && m.get("userId").equals(me)
							&& saleId.equals(m.get("saleId"))) {
						m.put("isRead", "1");
					}
				}
				return done(null, "");
			}
		});

		// 处理一条明细 (s.saleId = line id): by the biz creator; the order's beans are credited
		s.on("/sale/feedBack.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				Map<String, Object> line = Store.find(store.list("saleLines"), "saleId", r.num("s.saleId", 0));
				Map<String, Object> sale = line == null ? null : Store.find(store.list("sales"), "id", line.get("orderId"));
				Map<String, Object> biz = sale == null ? null
						: Store.find(store.list("activities"), "id", sale.get("activityId"));
				if (biz == null || !biz.get("creatUserId").equals(me)) {
					return fail("无权处理此订单");
				}
				for (String k : new String[] { "saleProSale", "saleProCnt", "saleMoneyPay", "saleMoneyPaid",
						"saleMoneyNoPay", "saleFinalScore" }) {
					line.put(k, dec(r, "s." + k));
				}
				line.put("saleCusterName", r.str("s.saleCusterName", ""));
				line.put("saleCusterMobile", r.str("s.saleCusterMobile", ""));
				line.put("saleState", 1);
				line.put("status", "已处理");
				line.put("saleUpdateUserId", me);
				line.put("updateTimeStr", Store.now());
				sale.put("resolveUserId", me);
				sum(store, sale);
				store.message("message_score_income", (Integer) sale.get("createUserId"), "title", "旺豆到账", "content",
						"订单" + sale.get("saleNo") + "已处理,获得" + line.get("saleFinalScore") + "个旺豆", "saleId", sale.get("id"));
				return done(null, "处理成功");
			}
		});

		// 驳回订单
		s.on("/sale/reject.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> sale = Store.find(store.list("sales"), "id", r.num("sa.id", 0));
				if (sale == null) {
					return fail("订单不存在");
				}
				sale.put("state", 3);
				sale.put("status", "已驳回");
				sale.put("memo", r.str("sa.memo", ""));
				return done(null, "驳回成功");
			}
		});

		// 我得到的旺豆: my processed orders
		s.on("/sale/myScore.do", new Handler() {
			public Object handle(Request r) {
				return ok(orders(store, "createUserId", r.myId(), true));
			}
		});

		// 我送出的旺豆: orders I processed
		s.on("/sale/mySendScore.do", new Handler() {
			public Object handle(Request r) {
				return ok(orders(store, "resolveUserId", r.myId(), true));
			}
		});

		// 我在商机中的旺豆
		s.on("/score/findScoreBiz.do", new Handler() {
			public Object handle(Request r) {
				BigDecimal[] t = beans(store, r.myId(), r.num("s.acId", 0));
				return ok(rec("totalScore", t[0], "doing", t[1], "done", t[2], "canUse", t[0].subtract(t[1]).subtract(t[2])));
			}
		});

		// 兑换申请: at most what can be used; the biz creator approves it
		s.on("/score/save.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				Map<String, Object> biz = Store.find(store.list("activities"), "id", r.num("s.acId", 0));
				if (biz == null) {
					return fail("商机不存在");
				}
				BigDecimal change = dec(r, "s.changeScore");
				BigDecimal[] t = beans(store, r.myId(), (Integer) biz.get("id"));
				BigDecimal canUse = t[0].subtract(t[1]).subtract(t[2]);
				if (change.signum() <= 0) {
					return fail("旺豆兑换数不正确");
				}
				if (change.compareTo(canUse) > 0) {
					return fail("可兑换的旺豆只有" + canUse + "个");
				}
				store.list("exchanges").add(rec("id", store.nextId(), "acId", biz.get("id"), "status", 0,
						"createUserId", me.get("userId"), "createUserName", me.get("realName"), "createUserMobile",
						me.get("mobile"), "changeScore", change, "bizTitle", biz.get("title"), "toUserId",
						biz.get("creatUserId"), "createTimeStr", Store.now(), "updateTimeStr", Store.now()));
				store.message("message_exchange", (Integer) biz.get("creatUserId"), "title", "旺豆兑换申请", "content",
						me.get("realName") + "申请兑换" + change + "个旺豆");
				return done(null, "申请已提交");
			}
		});

		// 兑换申请: me=1 mine, me=0 those I approve; newest first
		s.on("/score/find.do", new Handler() {
			public Object handle(Request r) {
				String key = r.num("me", 1) == 1 ? "createUserId" : "toUserId";
				Integer me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("exchanges");
				for (int i = all.size() - 1; i >= 0; i--) {
					if (me.equals(all.get(i).get(key))) {
						rows.add(pick(all.get(i), EXCHANGE_KEYS));
					}
				}
				return ok(rows);
			}
		});

		// 审批兑换申请
		s.on("/score/update.do", new Handler() {
			public Object handle(Request r) {
				Integer me = r.myId();
				Map<String, Object> e = Store.find(store.list("exchanges"), "id", r.num("s.id", 0));
				if (e == null || !me.equals(e.get("toUserId"))) {
					return fail("无权审批");
				}
				e.put("status", 1);
				e.put("updateUserId", me);
				e.put("updateTimeStr", Store.now());
				store.message("message_exchange", (Integer) e.get("createUserId"), "title", "旺豆兑换已审批", "content",
						"您兑换" + e.get("changeScore") + "个旺豆的申请已审批");
				return done(null, "审批成功");
			}
		});

		// 合伙人申请: of the users I created
		s.on("/ut/findApplies.do", new Handler() {
			public Object handle(Request r) {
				Integer me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : store.list("applies")) {
					Map<String, Object> u = store.user((Integer) a.get("userId"));
					if (u != null && me.equals(u.get("createUserId"))) {
						rows.add(pick(a, "id", "realName", "mobile", "status", "remark", "updateTimeStr"));
					}
				}
				return ok(rows);
			}
		});

		// 审核 (ut.status: 0 -> 1/2, 2 -> 3/4); the user's auth follows: refused 2, passed 1
		s.on("/ut/verify.do", new Handler() {
			public Object handle(Request r) {
				Integer me = r.myId();
				Map<String, Object> a = Store.find(store.list("applies"), "id", r.num("ut.id", 0));
				Map<String, Object> u = a == null ? null : store.user((Integer) a.get("userId"));
				if (u == null || !me.equals(u.get("createUserId"))) {
					return fail("申请不存在");
				}
				int from = (Integer) a.get("status");
				int to = r.num("ut.status", -1);
				if (!(from == 0 && (to == 1 || to == 2)) && !(from == 2 && (to == 3 || to == 4))) {
					return fail("申请状态不正确");
				}
				String[] says = { "", "初审未通过", "初审已通过", "复审未通过", "复审已通过" };
				a.put("status", to);
				a.put("remark", says[to]);
				a.put("updateTimeStr", Store.now());
				if (to != 2) {
					u.put("auth", to == 4 ? 1 : 2);
				}
				store.message("message_join", (Integer) u.get("userId"), "title", "合伙人申请", "content",
						"您的合伙人申请" + says[to]);
				return done(null, says[to]);
			}
		});

		// 用户 (by mobile)
		s.on("/user/findUserByMobile.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> u = store.userByMobile(r.str("mobile"));
				return u == null ? fail("用户不存在") : ok(pick(u, USER_KEYS));
			}
		});
	}

	/** The keys of an order the app reads */
	static final String[] SALE_KEYS = { "id", "saleNo", "saleName", "activityId", "custName", "linkManName",
			"linkMobile", "resolveDateStr", "createUserId", "createUserName", "createDateStr", "state", "status",
			"saleMoneyPay", "saleMoneyPaid", "saleMoneyNoPay", "saleScore", "saleFinalScore" };

	/** The keys of an order line the app reads (Detail) */
	static final String[] DETAIL_KEYS = { "saleId", "activitiId", "saleNo", "saleProNo", "proName", "proPrice",
			"saleProSale", "saleProCnt", "saleMoneyPay", "saleMoneyPaid", "saleMoneyNoPay", "saleCusterName",
			"saleCusterMobile", "saleScore", "saleFinalScore", "saleSocreUnit", "saleState", "status", "createTimeStr",
			"updateTimeStr", "saleCreateUserId", "createUserName", "saleUpdateUserId" };

	/** The keys of an exchange request the app reads (Score) */
	static final String[] EXCHANGE_KEYS = { "id", "status", "createUserId", "createUserName", "createUserMobile",
			"changeScore", "bizTitle", "createTimeStr", "updateTimeStr" };

	/** {"state":0,"desc":desc,"data":data} */
	static Map<String, Object> done(Object data, String desc) {
		Map<String, Object> out = ok(data);
		out.put("desc", desc);
		return out;
	}

	/** A number parameter, 0 when missing or not a number */
	static BigDecimal dec(Request r, String name) {
		try {
			return new BigDecimal(r.str(name).trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** Lines whose key equals value */
	static List<Map<String, Object>> lines(Store store, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : store.list("saleLines")) {
			if (value.equals(l.get(key))) {
				rows.add(pick(l, DETAIL_KEYS));
			}
		}
		return rows;
	}

	/** Orders whose key equals the user id, newest first (processed ones only: state 1, 2) */
	static List<Map<String, Object>> orders(Store store, String key, Integer userId, boolean processed) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> all = store.list("sales");
		for (int i = all.size() - 1; i >= 0; i--) {
			Map<String, Object> sale = all.get(i);
			int state = (Integer) sale.get("state");
			if (userId.equals(sale.get(key)) && (!processed || state == 1 || state == 2)) {
				rows.add(pick(sale, SALE_KEYS));
			}
		}
		return rows;
	}

	/** The order's sums and state from its lines (a rejected order stays rejected) */
	static void sum(Store store, Map<String, Object> sale) {
		String[] keys = { "saleMoneyPay", "saleMoneyPaid", "saleMoneyNoPay", "saleScore" };
		BigDecimal[] sums = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		BigDecimal credited = BigDecimal.ZERO;
		int all = 0;
		int done = 0;
		for (Map<String, Object> l : store.list("saleLines")) {
			if (l.get("orderId").equals(sale.get("id"))) {
				for (int i = 0; i < keys.length; i++) {
					sums[i] = sums[i].add((BigDecimal) l.get(keys[i]));
				}
				all++;
				if (l.get("saleState").equals(1)) {
					done++;
					credited = credited.add((BigDecimal) l.get("saleFinalScore"));
				}
			}
		}
		for (int i = 0; i < keys.length; i++) {
			sale.put(keys[i], sums[i]);
		}
		sale.put("saleFinalScore", credited);
		if (!sale.get("state").equals(3)) {
			sale.put("state", done == 0 ? 0 : done < all ? 1 : 2);
			sale.put("status", done == 0 ? "未处理" : done < all ? "部分处理" : "已处理");
		}
	}

	/** A user's beans in a biz: credited, asked for (pending), exchanged (approved) */
	static BigDecimal[] beans(Store store, Integer userId, Integer acId) {
		BigDecimal[] t = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		for (Map<String, Object> sale : store.list("sales")) {
			if (userId.equals(sale.get("createUserId")) && acId.equals(sale.get("activityId"))
					&& !sale.get("state").equals(3)) {
				t[0] = t[0].add((BigDecimal) sale.get("saleFinalScore"));
			}
		}
		for (Map<String, Object> e : store.list("exchanges")) {
			if (userId.equals(e.get("createUserId")) && acId.equals(e.get("acId"))) {
				int i = e.get("status").equals(0) ? 1 : 2;
				t[i] = t[i].add((BigDecimal) e.get("changeScore"));
			}
		}
		return t;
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

		// 新建合伙人: u.userName = mobile, u.userPasswd = DES hex of the initial password; with u.toAuth 1
		// an application (table "applies", status 0) and a message_join for me, its reviewer
		s.on("/user/save.do", new Handler() {
			public Object handle(Request r) throws Exception {
				int me = r.myId();
				String mobile = r.str("u.mobile", "");
				String userName = r.str("u.userName", mobile).toLowerCase();
				if (store.userByMobile(mobile) != null || store.userByName(userName) != null) {
					return fail("手机号已存在");
				}
				// the initial password: util.DES undone
				String password = AccountArea.decode(r.str("u.userPasswd", "")).toLowerCase();
				List<Object> roles = new ArrayList<Object>();
				roles.add(rec("roleId", 2, "roleName", "分销员"));
				int id = store.nextId();
				String realName = r.str("u.realName", "");
				store.users.add(rec("userId", id, "userName", userName, "password",
						password, "realName", realName,
						"mobile", mobile, "email", r.str("u.email", ""), "employeeNo", r.str("u.employeeNo", ""),
						"roles", roles, "deptId", r.num("u.deptId", 0), "toAuth", r.num("u.toAuth", 0), "auth", 0,
						"mobileTitle", 0, "createUserId", me));
				if (r.num("u.toAuth", 0) == 1) {
					store.list("applies").add(rec("id", store.nextId(), "userId", id, "realName", realName, "mobile",
							mobile, "status", 0, "remark", "", "updateTimeStr", Store.now()));
					store.message("message_join", me, "title", "合伙人申请", "content", realName + "申请成为合伙人");
				}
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
		// + productIds (List<Integer>, rows of table "products") + joinIds (List<Integer>: joined)
		s.on("/ac/getActivitiesOfJoin.do", bizList(store, false));

		// 我创建的商机, newest first
		s.on("/api/ac/find.do", bizList(store, true));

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

	/** The bizzes I created (or those I am among the users of), newest first; a.title filters by title */
	static Handler bizList(final Store store, final boolean created) {
		return new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String title = r.str("a.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("activities");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> a = all.get(i);
					boolean mine = created ? a.get("creatUserId").equals(me) : ((List<?>) a.get("userIds")).contains(me);
					if (mine && String.valueOf(a.get("title")).contains(title)) {
						rows.add(row(a));
					}
				}
				return ok(page(rows, r));
			}
		};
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
