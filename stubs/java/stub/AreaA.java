// Stand-in of the app's backend (the real server is not in this repository): area A endpoints
// (login, version, messages, statistics).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.Store.rec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.selvovel.www.util.DES;

class AreaA {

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

		// 消息: per type the user's messages newer than what the app has (biz: by acId)
		// table "messages": id, type, userId (receiver), title, content, isRead "0"/"1",
		// createTimeStr, acId (biz), saleId (sale_applie, score_income), createUserName (notification)
		s.on("/api/aa/findMessages.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Object> data = new ArrayList<Object>();
				for (String[] t : MESSAGE_TYPES) {
					String idKey = t[0].equals("message_biz") ? "acId" : "id";
					int max = r.num(t[1], 0);
					List<Object> rows = new ArrayList<Object>();
					for (Map<String, Object> m : store.list("messages")) {
						if (t[0].equals(m.get("type")) && m.get("userId").equals(me) && (Integer) m.get(idKey) > max) {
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

		// 统计: customers developed by the user of `mobile` in [startTime, endTime], and rank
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
				return ok(rec("total", total, "order", order));
			}
		});
	}

	/** Customers of the user with createTime's day within [start, end] */
	static int count(Store store, Object userId, String start, String end) {
		int n = 0;
		for (Map<String, Object> t : store.list("tools")) {
			String day = String.valueOf(t.get("createTime"));
			day = day.length() > 10 ? day.substring(0, 10) : day;
			if (t.get("createUserId").equals(userId) && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
				n++;
			}
		}
		return n;
	}
}
