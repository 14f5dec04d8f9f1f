// Stand-in of the app's backend (the real server is not in this repository): its in-memory data.
package stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's data, in memory. Records are maps keyed like the JSON the app reads. The seed
 * holds only what no screen of the app creates: departments, users and the version record.
 * Everything else lives in named tables ({@link #list(String)}), filled by the endpoints.
 * Handlers run synchronized on this object.
 */
public class Store {

	/** deptId, deptName, parentDeptId, deptLevel */
	public final List<Map<String, Object>> depts = new ArrayList<Map<String, Object>>();
	/**
	 * userId, userName (login name, lower case), password (plain, lower case), realName, mobile,
	 * roles (list of {roleId, roleName}), deptId, toAuth, auth, mobileTitle, createUserId (0: none);
 * idCard, filePath when set
	 */
	public final List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
	/** 当前版本: vers equals the manifest's versionCode */
	public final Map<String, Object> version = rec("id", 1, "vers", 1, "versName", "1.0", "apkName", "xceo.apk",
			"memo", "更新说明", "filePath", "/apk/xceo.apk", "updateTimeStr", "2016-01-01");

	/** JSESSIONID -> userId */
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private int lastId = 100;

	public Store() {
		depts.add(rec("deptId", 1, "deptName", "总部", "parentDeptId", 0, "deptLevel", 1));
		depts.add(rec("deptId", 10, "deptName", "市场部", "parentDeptId", 1, "deptLevel", 2));
		depts.add(rec("deptId", 11, "deptName", "市场一部", "parentDeptId", 10, "deptLevel", 3));
		depts.add(rec("deptId", 12, "deptName", "市场二部", "parentDeptId", 10, "deptLevel", 3));

		Map<String, Object> manager = rec("roleId", 1, "roleName", "管理员");
		Map<String, Object> seller = rec("roleId", 2, "roleName", "分销员");
		users.add(rec("userId", 1, "userName", "admin", "password", "admin123", "realName", "管理员",
				"mobile", "13800000001", "roles", listOf(manager), "deptId", 1, "toAuth", 0, "auth", 1, "mobileTitle", 0, "createUserId", 0));
		users.add(rec("userId", 2, "userName", "zhangsan", "password", "123456", "realName", "张三",
				"mobile", "13800000002", "roles", listOf(seller), "deptId", 11, "toAuth", 0, "auth", 1, "mobileTitle", 0, "createUserId", 1));
		users.add(rec("userId", 3, "userName", "lisi", "password", "123456", "realName", "李四",
				"mobile", "13800000003", "roles", listOf(seller), "deptId", 12, "toAuth", 0, "auth", 1, "mobileTitle", 0, "createUserId", 1));
	}

	/** A record from key, value pairs (keeps their order) */
	public static Map<String, Object> rec(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static List<Object> listOf(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** A table by name, created empty on first use */
	public List<Map<String, Object>> list(String table) {
		List<Map<String, Object>> l = tables.get(table);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			tables.put(table, l);
		}
		return l;
	}

	/**
	 * Adds a message for a user to table "messages" (id, type, userId, isRead "0", createTimeStr and
	 * the given keys; see AccountArea's findMessages) and records the push sent with it in table "pushes"
	 * (alias "<userId>_sjb", message: the JPush custom message's JSON as JPushReceiver reads it).
	 */
	public Map<String, Object> message(String type, int userId, Object... kv) {
		Map<String, Object> m = rec("id", nextId(), "type", type, "userId", userId, "isRead", "0", "createTimeStr", now());
		m.putAll(rec(kv));
		list("messages").add(m);
		// data: recoderId (the biz's acId, the order's saleId, else the message id) and createDate;
		// a notification has no content: the app's own text for it
		Object recoderId = m.containsKey("acId") ? m.get("acId") : m.containsKey("saleId") ? m.get("saleId") : m.get("id");
		Object content = m.containsKey("content") ? m.get("content") : "收到" + m.get("createUserName") + "发来的通知:" + m.get("title");
		list("pushes").add(rec("alias", userId + "_sjb", "message", new org.json.JSONObject(rec("id", m.get("id"),
				"title", m.get("title"), "content", content, "cmd", type, "type", 1, "data",
				new org.json.JSONObject(rec("recoderId", recoderId, "createDate", m.get("createTimeStr"))).toString())).toString()));
		return m;
	}

	/** A new id, larger than every id given before */
	public int nextId() {
		return ++lastId;
	}

	public Map<String, Object> user(int userId) {
		return find(users, "userId", userId);
	}

	public Map<String, Object> userByName(String userName) {
		return find(users, "userName", userName);
	}

	public Map<String, Object> userByMobile(String mobile) {
		return find(users, "mobile", mobile);
	}

	/** First record whose key equals value, or null */
	public static Map<String, Object> find(List<Map<String, Object>> l, String key, Object value) {
		for (Map<String, Object> m : l) {
			if (value != null && value.equals(m.get(key))) {
				return m;
			}
		}
		return null;
	}

	/** Now as the app shows times: yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
