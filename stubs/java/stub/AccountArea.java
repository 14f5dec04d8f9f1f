// Stand-in of the app's backend (the real server is not in this repository): the account endpoints
// (login, version, messages, statistics).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.Store.rec;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import com.selvovel.www.util.DES;

class AccountArea {

	/** message type -> the app's param holding the highest id it already has */
	private static final String[][] MESSAGE_TYPES = { { "message_biz", "bizMaxId" },
			{ "message_join", "appyMaxId" }, { "message_sale_applie", "sailAppyMaxId" },
			{ "message_score_income", "integrateMaxId" }, { "message_exchange", "exchangeMaxId" },
			{ "message_system", "sysMaxId" }, { "message_notification", "notifiMaxId" } };

	static void register(final StubServer s) {
		start(s);
		messages(s);
		self(s);
	}

	/**
	 * The self page (我): profile, passwords, SMS, real-name check, staff statistics.
	 */
	static void self(final StubServer s) {
		final Store store = s.store;

		// 验证码: a code for a registered mobile; the SMS it would send is kept in table
		// "smsCodes" (mobile, code; the latest per mobile) for tests to read
		s.on("/sys/auth/sendVerifyCode.do", new Handler() {
			public Object handle(Request r) {
				String mobile = r.str("phonenumber", "");
				if (store.userByMobile(mobile) == null) {
					return fail("该手机号未注册");
				}
				store.list("smsCodes").remove(Store.find(store.list("smsCodes"), "mobile", mobile));
				String code = String.valueOf(100000 + new Random().nextInt(900000));
				store.list("smsCodes").add(rec("mobile", mobile, "code", code));
				return rec("state", 0, "desc", "验证码已发送");
			}
		});

		// 忘记密码: phonenumber, phonecode, passwd = DES.ecodeDefault(new password)
		s.on("/sys/auth/resetPwd.do", new Handler() {
			public Object handle(Request r) throws Exception {
				String mobile = r.str("phonenumber", "");
				Map<String, Object> sent = Store.find(store.list("smsCodes"), "mobile", mobile);
				if (sent == null || !sent.get("code").equals(r.str("phonecode"))) {
					return fail("验证码错误");
				}
				store.list("smsCodes").remove(sent);
				store.userByMobile(mobile).put("password", decode(r.str("passwd")).toLowerCase());
				return rec("state", 0, "desc", "密码重置成功");
			}
		});

		// 修改密码 of the session user: oldPasswd, passwd, passwdAgain (each DES.ecodeDefault)
		s.on("/sys/auth/changePass.do", new Handler() {
			public Object handle(Request r) throws Exception {
				Map<String, Object> u = r.me();
				if (!u.get("password").equals(decode(r.str("oldPasswd")).toLowerCase())) {
					return fail("原密码错误");
				}
				String passwd = decode(r.str("passwd"));
				if (!passwd.equals(decode(r.str("passwdAgain")))) {
					return fail("两次输入的密码不一致");
				}
				u.put("password", passwd.toLowerCase());
				return rec("state", 0, "desc", "修改成功");
			}
		});

		// 发短信: mobile as typed; table "sms": userId (sender), mobile
		s.on("/sys/auth/sms.do", new Handler() {
			public Object handle(Request r) {
				String mobile = r.str("mobile", "").trim();
				if (mobile.length() == 0) {
					return fail("手机号不能为空");
				}
				store.list("sms").add(rec("userId", r.myId(), "mobile", mobile));
				return rec("state", 0, "desc", "短信已发送");
			}
		});

		// 实名审核信息: userName, mobile, userCard, userId + file userIdCard; the image goes to table
		// "uploads" (path, bytes); the user's check becomes pending (auth 3)
		s.on("/user/upload.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> u = store.user(r.num("userId", 0));
				Request.FilePart card = r.file("userIdCard");
				if (u == null || card == null) {
					return fail("上传失败");
				}
				String path = "/upload/idcard/" + store.nextId() + ".png";
				store.list("uploads").add(rec("path", path, "bytes", card.bytes));
				u.put("auth", 3);
				u.put("idCard", r.str("userCard"));
				u.put("filePath", path);
				u.put("realName", r.str("userName"));
				return rec("state", 0);
			}
		});

		// 人员统计: type "0" the user's own department, "1"/"back" department u.deptId; data = its
		// sub-departments with the users of their subtrees counted per role
		s.on("/dept/findStatic.do", new Handler() {
			public Object handle(Request r) {
				Object deptId = r.str("type", "0").equals("0") ? r.me().get("deptId") : (Object) r.num("u.deptId", 0);
				Map<String, Object> dept = Store.find(store.depts, "deptId", deptId);
				if (dept == null) {
					return fail("部门不存在");
				}
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> d : store.depts) {
					if (d.get("parentDeptId").equals(deptId)) {
						int total = 0;
						Map<Object, Map<String, Object>> roles = new LinkedHashMap<Object, Map<String, Object>>();
						for (Map<String, Object> u : store.users) {
							if (!within(store, u.get("deptId"), d.get("deptId"))) {
								continue;
							}
							total++;
							for (Object o : (List<?>) u.get("roles")) {
								Map<?, ?> role = (Map<?, ?>) o;
								Map<String, Object> rs = roles.get(role.get("roleId"));
								if (rs == null) {
									rs = rec("roleId", role.get("roleId"), "roleName", role.get("roleName"), "count", 0);
									roles.put(role.get("roleId"), rs);
								}
								rs.put("count", (Integer) rs.get("count") + 1);
							}
						}
						data.add(rec("deptId", d.get("deptId"), "deptName", d.get("deptName"), "total", total,
								"rs", new ArrayList<Object>(roles.values())));
					}
				}
				Map<String, Object> out = ok(data);
				out.put("dept_id", deptId);
				out.put("parent_dept_id", dept.get("parentDeptId"));
				return out;
			}
		});
	}

	/** Whether department deptId is top or lies below it */
	static boolean within(Store store, Object deptId, Object top) {
		while (deptId != null) {
			if (deptId.equals(top)) {
				return true;
			}
			Map<String, Object> d = Store.find(store.depts, "deptId", deptId);
			deptId = d == null ? null : d.get("parentDeptId");
		}
		return false;
	}

	/** The password the app sent: util.DES (DES/ECB/PKCS5, hex) with the default key, decoded */
	static String decode(String hex) throws Exception {
		return decode(hex, "YOUR_DES_KEY");
	}

	/** What util.DES encoded with this key (DES/ECB/PKCS5, hex), decoded */
	static String decode(String hex, String key) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,
				SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return new String(cipher.doFinal(bytes), "UTF-8");
	}

	/**
	 * The start: login, version, apk download.
	 */
	static void start(final StubServer s) {
		final Store store = s.store;

		// 登录: u.userName lower case, u.userPasswd = DES of the lower-cased password
		s.on("/api/login/login.do", new Handler() {
			public Object handle(Request r) throws Exception {
				Map<String, Object> u = store.userByName(r.str("u.userName"));
				if (u == null || !DES.encodeOneKey((String) u.get("password"), "YOUR_DES_KEY").equals(r.str("u.userPasswd"))) {
					return fail("用户名或密码错误");
				}
				int userId = (Integer) u.get("userId");
				r.login(userId);
				List<Object> deptIds = new ArrayList<Object>();
				deptIds.add(rec("deptId", u.get("deptId")));
				return ok(rec("user_id", userId, "to_auth", u.get("toAuth"), "auth", u.get("auth"),
						"user_name", u.get("realName"), "user_mobile", u.get("mobile"),
						"mobile_title", u.get("mobileTitle"), "deptIds", deptIds));
			}
		});

		// 最新版本
		s.on("/sys/apk/findVersion.do", new Handler() {
			public Object handle(Request r) {
				return ok(store.version);
			}
		});

		// apk 下载 (apk.example): a small file
		s.on("/sys/apk/download.do", new Handler() {
			public Object handle(Request r) throws Exception {
				r.type = "application/vnd.android.package-archive";
				return ("stand-in apk " + r.str("filePath", "")).getBytes("UTF-8");
			}
		});

	}

	/**
	 * The messages page: messages, header statistics, notices.
	 */
	static void messages(final StubServer s) {
		final Store store = s.store;

		// 消息: per type the user's messages newer than what the app has
		// table "messages": id, type, userId (receiver), title, content, isRead "0"/"1",
		// createTimeStr, acId (biz), saleId (sale_applie, score_income), createUserName (notification)
		s.on("/api/aa/findMessages.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Object> data = new ArrayList<Object>();
				for (String[] t : MESSAGE_TYPES) {
					int max = r.num(t[1], 0);
					List<Object> rows = new ArrayList<Object>();
					for (Map<String, Object> m : store.list("messages")) {
						if (t[0].equals(m.get("type")) && m.get("userId").equals(me) && (Integer) m.get("id") > max) {
							Map<String, Object> row = new LinkedHashMap<String, Object>(m);
							row.remove("type");
							row.remove("userId");
							rows.add(row);
						}
					}
					data.add(rec("type", t[0], "data", rows));
				}
				return ok(data);
			}
		});

		// 统计: customers developed by the user of `mobile` in [startTime, endTime], and rank;
		// score: his beans credited in the period (order lines processed then)
		// table "tools": createUserId, stuCustomer, stuCustomerMobile, createTime (yyyy-MM-dd...)
		s.on("/tool/getStatistic.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> u = store.userByMobile(r.str("mobile"));
				if (u == null) {
					u = r.me();
				}
				String start = r.str("startTime", "");
				String end = r.str("endTime", "");
				int total = count(store, u.get("userId"), start, end);
				int order = 1;
				for (Map<String, Object> other : store.users) {
					if (count(store, other.get("userId"), start, end) > total) {
						order++;
					}
				}
				BigDecimal score = BigDecimal.ZERO;
				for (Map<String, Object> l : store.list("saleLines")) {
					Map<String, Object> sale = Store.find(store.list("sales"), "id", l.get("orderId"));
					if (l.get("saleState").equals(1) && sale.get("createUserId").equals(u.get("userId"))
							&& inRange(l.get("updateTimeStr"), start, end)) {
						score = score.add((BigDecimal) l.get("saleFinalScore"));
					}
				}
				return ok(rec("total", total, "order", order, "score", score));
			}
		});

		// 发展的用户: my customers in [startTime, endTime], newest first, paged
		s.on("/tool/findNumber.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("tools");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> t = all.get(i);
					if (t.get("createUserId").equals(me) && inRange(t.get("createTime"), r.str("startTime", ""), r.str("endTime", ""))) {
						rows.add(t);
					}
				}
				return ok(page(rows, r));
			}
		});

		// 排名: every user's customer count in the period, most first; order = rank as text
		s.on("/tool/findSort.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				String start = r.str("startTime", "");
				String end = r.str("endTime", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : store.users) {
					rows.add(rec("showName", u.get("realName"), "total", count(store, u.get("userId"), start, end)));
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return (Integer) b.get("total") - (Integer) a.get("total");
					}
				});
				for (Map<String, Object> row : rows) {
					int order = 1;
					for (Map<String, Object> other : rows) {
						if ((Integer) other.get("total") > (Integer) row.get("total")) {
							order++;
						}
					}
					row.put("order", String.valueOf(order));
				}
				return ok(rows);
			}
		});

		// 商机广场: the bizzes (table "activities") I got a biz message about, newest message first;
		// state "1" = I joined (my id in joinIds); ma.title filters by title
		s.on("/ma/findBizMsg.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String title = r.str("ma.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("messages");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> m = all.get(i);
					Map<String, Object> a = Store.find(store.list("activities"), "id", m.get("acId"));
					if (!"message_biz".equals(m.get("type")) || !m.get("userId").equals(me) || a == null
							|| !String.valueOf(a.get("title")).contains(title)) {
						continue;
					}
					rows.add(rec("msgId", m.get("id"), "acId", a.get("id"), "title", a.get("title"),
							"content", m.get("content"), "startTime", a.get("startTimeStr"), "endTime", a.get("endTimeStr"),
							"createTime", m.get("createTimeStr"), "state", ((List<?>) a.get("joinIds")).contains(me) ? "1" : "0",
							"sread", Integer.valueOf((String) m.get("isRead"))));
				}
				return ok(page(rows, r));
			}
		});

		// 消息通知, newest first; mn.title filters by title
		// table "notices": id, title, content (html), createUserName, createTimeStr
		s.on("/mn/find.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				String title = r.str("mn.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("notices");
				for (int i = all.size() - 1; i >= 0; i--) {
					if (String.valueOf(all.get(i).get("title")).contains(title)) {
						rows.add(all.get(i));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 消息通知页 (app.example): calls the app's interface "notice", which answers with show(obj)
		s.on("/proj/notice/index.html", new Handler() {
			public Object handle(Request r) throws Exception {
				r.type = "text/html;charset=UTF-8";
				return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>消息通知</title></head><body>"
						+ "<div id=\"list\"></div><script>"
						+ "function show(obj){var h='';for(var i=0;i<obj.data.length;i++){var n=obj.data[i];"
						+ "h+='<div><p>'+n.createUserName+'  '+n.createTimeStr+'</p><h3>'+n.title+'</h3>'+n.content+'</div><hr/>';}"
						+ "document.getElementById('list').innerHTML=h;}"
						+ "window.onload=function(){window.notice.showNotifyMsg();};"
						+ "</script></body></html>").getBytes("UTF-8");
			}
		});

		// 首页标题栏设置: u.mobileTitle (1, 2 or 10) is given back at the next login
		s.on("/user/updateShow.do", new Handler() {
			public Object handle(Request r) {
				r.me().put("mobileTitle", r.num("u.mobileTitle", 0));
				return rec("state", 0, "desc", "设置成功");
			}
		});
	}

	/** Customers of the user with createTime's day within [start, end] */
	static int count(Store store, Object userId, String start, String end) {
		int n = 0;
		for (Map<String, Object> t : store.list("tools")) {
			if (t.get("createUserId").equals(userId) && inRange(t.get("createTime"), start, end)) {
				n++;
			}
		}
		return n;
	}

	/** the day of a time (yyyy-MM-dd...) within [start, end] */
	static boolean inRange(Object time, String start, String end) {
		String day = String.valueOf(time);
		day = day.length() > 10 ? day.substring(0, 10) : day;
		return day.compareTo(start) >= 0 && day.compareTo(end) <= 0;
	}
}
