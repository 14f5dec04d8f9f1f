// Stand-in of the app's backend (the real server is not in this repository): the survey endpoints
// (the survey tool: schools, buildings, floors, rooms, tasks, surveys).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.pick;
import static stub.Store.find;
import static stub.Store.rec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class SurveyArea {

	static void register(final StubServer s) {
		places(s);
		tasks(s);
	}

	/**
	 * Schools, buildings, floors, rooms, beds and their staff (校园信息维护). Tables (shared with
	 * {@link #tasks}; ids from store.nextId()):
	 * "schools" the catalogue (id, sname; seeded),
	 * "userSchools" (id, schId, userId, createUserId),
	 * "builds" (id, schId, name, acount, createUserId),
	 * "buildUsers" (id, buildId, userId, createUserId),
	 * "floors" (id, buildId, floorNum, prefix, roomNum),
	 * "rooms" (id, flrId, rmName e.g. "301", rmNum, bedNum).
	 */
	static void places(final StubServer s) {
		final Store store = s.store;
		final List<Map<String, Object>> schools = store.list("schools");
		final List<Map<String, Object>> userSchools = store.list("userSchools");
		final List<Map<String, Object>> builds = store.list("builds");
		final List<Map<String, Object>> buildUsers = store.list("buildUsers");
		final List<Map<String, Object>> floors = store.list("floors");
		final List<Map<String, Object>> rooms = store.list("rooms");

		// 学校目录: no screen creates it
		for (String name : new String[] { "星河大学", "星河理工学院", "海滨师范大学", "海滨职业技术学院" }) {
			schools.add(rec("id", store.nextId(), "sname", name));
		}

		/** What the place endpoints share: answers, look-ups, deleting with what hangs under it */
		class Places {
			Map<String, Object> done(String desc) {
				return rec("state", 0, "desc", desc);
			}

			/** Ids of "3,7," (trailing comma, maybe empty items) */
			List<Integer> ids(String list) {
				List<Integer> out = new ArrayList<Integer>();
				for (String id : (list == null ? "" : list).split(",")) {
					try {
						if (!out.contains(Integer.valueOf(id.trim()))) {
							out.add(Integer.valueOf(id.trim()));
						}
					} catch (NumberFormatException e) {
						// empty item
					}
				}
				return out;
			}

			/** A whole number > 0 from a text, 0 when it is none */
			int positive(String v) {
				try {
					return Math.max(0, Integer.parseInt(v.trim()));
				} catch (Exception e) {
					return 0;
				}
			}

			Map<String, Object> link(int schId, int userId) {
				for (Map<String, Object> us : userSchools) {
					if (us.get("schId").equals(schId) && us.get("userId").equals(userId)) {
						return us;
					}
				}
				return null;
			}

			/** A staff row as SchoolInfo / SchoolBuildUser read it */
			Map<String, Object> staff(Map<String, Object> link, String key) {
				Map<String, Object> u = store.user((Integer) link.get("userId"));
				return rec("id", link.get("id"), key, link.get(key), "userId", link.get("userId"), "userName",
						u.get("realName"), "mobile", u.get("mobile"), "createUserId", link.get("createUserId"));
			}

			/** Room name of room i of a floor: floorNum + i, padded to the digits of roomNum ("301".."312") */
			String roomName(Map<String, Object> floor, int i) {
				int digits = String.valueOf(floor.get("roomNum")).length();
				return floor.get("floorNum") + String.format("%0" + digits + "d", i);
			}

			Map<String, Object> room(int flrId, String rmName) {
				for (Map<String, Object> rm : rooms) {
					if (rm.get("flrId").equals(flrId) && rm.get("rmName").equals(rmName)) {
						return rm;
					}
				}
				return null;
			}

			void dropFloor(Map<String, Object> floor) {
				for (Map<String, Object> rm : new ArrayList<Map<String, Object>>(rooms)) {
					if (rm.get("flrId").equals(floor.get("id"))) {
						rooms.remove(rm);
					}
				}
				floors.remove(floor);
			}

			void dropBuild(Map<String, Object> build) {
				for (Map<String, Object> bu : new ArrayList<Map<String, Object>>(buildUsers)) {
					if (bu.get("buildId").equals(build.get("id"))) {
						buildUsers.remove(bu);
					}
				}
				for (Map<String, Object> f : new ArrayList<Map<String, Object>>(floors)) {
					if (f.get("buildId").equals(build.get("id"))) {
						dropFloor(f);
					}
				}
				builds.remove(build);
			}

			/** Floor numbers 1..acount of a building that have no floor yet */
			List<Integer> freeFloors(Map<String, Object> build) {
				List<Integer> out = new ArrayList<Integer>();
				for (int n = 1; n <= (Integer) build.get("acount"); n++) {
					boolean taken = false;
					for (Map<String, Object> f : floors) {
						taken |= f.get("buildId").equals(build.get("id")) && f.get("floorNum").equals(n);
					}
					if (!taken) {
						out.add(n);
					}
				}
				return out;
			}

			/** Adds floors from..to of a building that are still free; "" when done, else why not */
			String addFloors(Request r, int from, int to) {
				Map<String, Object> build = Store.find(builds, "id", r.num("flr.buildId", -1));
				int roomNum = positive(r.str("flr.roomNum"));
				if (build == null) {
					return "宿舍楼不存在";
				}
				if (roomNum == 0) {
					return "宿舍数必须大于0";
				}
				if (from < 1 || to < from) {
					return "结束楼层不能小于开始楼层";
				}
				List<Integer> free = freeFloors(build);
				for (int n = from; n <= to; n++) {
					if (free.contains(n)) {
						floors.add(rec("id", store.nextId(), "buildId", build.get("id"), "floorNum", n, "prefix",
								r.str("flr.prefix", ""), "roomNum", roomNum));
					}
				}
				return "";
			}
		}
		final Places p = new Places();

		// 我的学校及其负责人 (其他关联此校的用户)
		s.on("/sch/find.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> us : userSchools) {
					if (!us.get("userId").equals(me)) {
						continue;
					}
					List<Map<String, Object>> leaders = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> other : userSchools) {
						if (other.get("schId").equals(us.get("schId")) && !other.get("userId").equals(me)) {
							leaders.add(p.staff(other, "schId"));
						}
					}
					rows.add(rec("id", us.get("id"), "schId", us.get("schId"), "schName",
							Store.find(schools, "id", us.get("schId")).get("sname"), "createUserId",
							us.get("createUserId"), "leaders", leaders));
				}
				return ok(rows);
			}
		});

		// 删除我的学校 (us.id: link id) with the links I gave others to it; a school no one keeps
		// loses its buildings
		s.on("/sch/delete.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				Map<String, Object> us = Store.find(userSchools, "id", r.num("us.id", -1));
				if (us == null || !us.get("userId").equals(me)) {
					return fail("学校不存在");
				}
				userSchools.remove(us);
				for (Map<String, Object> other : new ArrayList<Map<String, Object>>(userSchools)) {
					if (other.get("schId").equals(us.get("schId")) && other.get("createUserId").equals(me)) {
						userSchools.remove(other);
					}
				}
				if (Store.find(userSchools, "schId", us.get("schId")) == null) {
					for (Map<String, Object> b : new ArrayList<Map<String, Object>>(builds)) {
						if (b.get("schId").equals(us.get("schId"))) {
							p.dropBuild(b);
						}
					}
				}
				return p.done("删除成功");
			}
		});

		// 删除学校负责人
		s.on("/sch/del.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> us = p.link(r.num("us.schId", -1), r.num("us.userId", -1));
				if (us == null) {
					return fail("负责人不存在");
				}
				userSchools.remove(us);
				return p.done("删除成功");
			}
		});

		// 学校目录查询 (名称包含)
		s.on("/sch/search.do", new Handler() {
			public Object handle(Request r) {
				String name = r.str("sch.sname", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> sch : schools) {
					if (String.valueOf(sch.get("sname")).contains(name)) {
						rows.add(sch);
					}
				}
				return ok(rows);
			}
		});

		// 添加到我的学校
		s.on("/sch/saveSelf.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Integer> ids = p.ids(r.str("schid"));
				if (ids.isEmpty()) {
					return fail("请选择学校");
				}
				for (Integer schId : ids) {
					if (Store.find(schools, "id", schId) != null && p.link(schId, me) == null) {
						userSchools.add(rec("id", store.nextId(), "schId", schId, "userId", me, "createUserId", me));
					}
				}
				return p.done("添加成功");
			}
		});

		// 学校派人: schid, touserids "3,7,"
		s.on("/sch/save.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				int schId = r.num("schid", -1);
				List<Integer> ids = p.ids(r.str("touserids"));
				if (Store.find(schools, "id", schId) == null) {
					return fail("学校不存在");
				}
				if (ids.isEmpty()) {
					return fail("请选择人员");
				}
				for (Integer userId : ids) {
					if (store.user(userId) != null && p.link(schId, userId) == null) {
						userSchools.add(rec("id", store.nextId(), "schId", schId, "userId", userId, "createUserId", me));
					}
				}
				return p.done("保存成功");
			}
		});

		// 添加宿舍楼
		s.on("/sch/saveBuild.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				String name = r.str("b.name", "").trim();
				int acount = p.positive(r.str("b.acount"));
				if (Store.find(schools, "id", r.num("b.schId", -1)) == null) {
					return fail("学校不存在");
				}
				if (name.length() == 0) {
					return fail("宿舍楼名称不能为空");
				}
				if (acount == 0) {
					return fail("楼层数必须大于0");
				}
				builds.add(rec("id", store.nextId(), "schId", r.num("b.schId", -1), "name", name, "acount", acount,
						"createUserId", me));
				return p.done("添加成功");
			}
		});

		// 学校的宿舍楼及其楼管
		s.on("/sch/findBuilds.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				int schId = r.num("sch.id", -1);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : builds) {
					if (!b.get("schId").equals(schId)) {
						continue;
					}
					List<Map<String, Object>> leaders = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> bu : buildUsers) {
						if (bu.get("buildId").equals(b.get("id"))) {
							leaders.add(p.staff(bu, "buildId"));
						}
					}
					Map<String, Object> row = new LinkedHashMap<String, Object>(b);
					row.put("leaders", leaders);
					rows.add(row);
				}
				return ok(rows);
			}
		});

		// 删除宿舍楼 (with its managers, floors and rooms)
		s.on("/sch/deleteBuild.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> b = Store.find(builds, "id", r.num("b.id", -1));
				if (b == null) {
					return fail("宿舍楼不存在");
				}
				p.dropBuild(b);
				return p.done("删除成功");
			}
		});

		// 删除楼管
		s.on("/sch/deleteBuildUser.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				for (Map<String, Object> bu : buildUsers) {
					if (bu.get("buildId").equals(r.num("bu.buildId", -1)) && bu.get("userId").equals(r.num("bu.userId", -1))) {
						buildUsers.remove(bu);
						return p.done("删除成功");
					}
				}
				return fail("楼管不存在");
			}
		});

		// 宿舍楼派人: bu.buildId, userIds "3,7,"
		s.on("/sch/saveBuidUsers.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				Map<String, Object> b = Store.find(builds, "id", r.num("bu.buildId", -1));
				List<Integer> ids = p.ids(r.str("userIds"));
				if (b == null) {
					return fail("宿舍楼不存在");
				}
				if (ids.isEmpty()) {
					return fail("请选择人员");
				}
				for (Integer userId : ids) {
					boolean has = false;
					for (Map<String, Object> bu : buildUsers) {
						has |= bu.get("buildId").equals(b.get("id")) && bu.get("userId").equals(userId);
					}
					if (!has && store.user(userId) != null) {
						buildUsers.add(rec("id", store.nextId(), "buildId", b.get("id"), "userId", userId, "createUserId", me));
					}
				}
				return p.done("保存成功");
			}
		});

		// 宿舍楼还可添加的楼层: [{floor: n}]
		s.on("/sch/findBuild.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> b = Store.find(builds, "id", r.num("b.id", -1));
				if (b == null) {
					return fail("宿舍楼不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Integer n : p.freeFloors(b)) {
					rows.add(rec("floor", n));
				}
				if (rows.isEmpty()) {
					return fail("此楼的楼层已全部添加");
				}
				return ok(rows);
			}
		});

		// 批量添加楼层: flr.start..flr.end
		s.on("/sch/saveFloors.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				String why = p.addFloors(r, p.positive(r.str("flr.start")), p.positive(r.str("flr.end")));
				return why.length() == 0 ? p.done("添加成功") : fail(why);
			}
		});

		// 添加一层
		s.on("/sch/saveFloor.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				int n = p.positive(r.str("flr.start"));
				String why = p.addFloors(r, n, n);
				return why.length() == 0 ? p.done("添加成功") : fail(why);
			}
		});

		// 宿舍楼的楼层, by floor number
		s.on("/sch/findFloors.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> f : floors) {
					if (f.get("buildId").equals(r.num("flr.buildId", -1))) {
						rows.add(f);
					}
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return (Integer) a.get("floorNum") - (Integer) b.get("floorNum");
					}
				});
				return ok(rows);
			}
		});

		// 编辑楼层: prefix, roomNum (floorNum stays)
		s.on("/sch/updateFloor.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> f = Store.find(floors, "id", r.num("flr.id", -1));
				int roomNum = p.positive(r.str("flr.roomNum"));
				if (f == null) {
					return fail("楼层不存在");
				}
				if (roomNum == 0) {
					return fail("宿舍数必须大于0");
				}
				f.put("prefix", r.str("flr.prefix", ""));
				f.put("roomNum", roomNum);
				return p.done("修改成功");
			}
		});

		// 删除楼层 (with its rooms)
		s.on("/sch/deleteFloor.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> f = Store.find(floors, "id", r.num("flr.id", -1));
				if (f == null) {
					return fail("楼层不存在");
				}
				p.dropFloor(f);
				return p.done("删除成功");
			}
		});

		// 生成一层的全部宿舍, each with bednum beds (existing ones are updated)
		s.on("/sch/saveRooms.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> f = Store.find(floors, "id", r.num("flr.id", -1));
				int beds = p.positive(r.str("bednum"));
				if (f == null) {
					return fail("楼层不存在");
				}
				if (beds == 0) {
					return fail("床位数必须大于0");
				}
				for (int i = 1; i <= (Integer) f.get("roomNum"); i++) {
					Map<String, Object> rm = p.room((Integer) f.get("id"), p.roomName(f, i));
					if (rm == null) {
						rooms.add(rec("id", store.nextId(), "flrId", f.get("id"), "rmName", p.roomName(f, i), "rmNum", i,
								"bedNum", beds));
					} else {
						rm.put("bedNum", beds);
					}
				}
				return p.done("生成成功");
			}
		});

		// 一层的宿舍, by room number; roomShowName = prefix + rmName
		s.on("/sch/findRooms.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> f = Store.find(floors, "id", r.num("flr.id", -1));
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> rm : rooms) {
					if (f != null && rm.get("flrId").equals(f.get("id"))) {
						Map<String, Object> row = new LinkedHashMap<String, Object>(rm);
						row.put("roomShowName", f.get("prefix") + "" + rm.get("rmName"));
						rows.add(row);
					}
				}
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return String.valueOf(a.get("rmName")).compareTo(String.valueOf(b.get("rmName")));
					}
				});
				return ok(rows);
			}
		});

		// 一层还缺的宿舍: [{showname, rmname}]
		s.on("/sch/findRoomsLost.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> f = Store.find(floors, "id", r.num("rm.flrId", -1));
				if (f == null) {
					return fail("楼层不存在");
				}
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (int i = 1; i <= (Integer) f.get("roomNum"); i++) {
					if (p.room((Integer) f.get("id"), p.roomName(f, i)) == null) {
						rows.add(rec("showname", f.get("prefix") + p.roomName(f, i), "rmname", p.roomName(f, i)));
					}
				}
				if (rows.isEmpty()) {
					return fail("此层的宿舍已全部添加");
				}
				return ok(rows);
			}
		});

		// 添加一间宿舍
		s.on("/sch/saveRoom.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> f = Store.find(floors, "id", r.num("rm.flrId", -1));
				String rmName = r.str("rm.rmName", "");
				int beds = p.positive(r.str("rm.bedNum"));
				if (f == null) {
					return fail("楼层不存在");
				}
				if (beds == 0) {
					return fail("床位数必须大于0");
				}
				if (p.room((Integer) f.get("id"), rmName) != null) {
					return fail("宿舍已存在");
				}
				int rmNum = 0;
				for (int i = 1; i <= (Integer) f.get("roomNum"); i++) {
					rmNum = p.roomName(f, i).equals(rmName) ? i : rmNum;
				}
				rooms.add(rec("id", store.nextId(), "flrId", f.get("id"), "rmName", rmName, "rmNum", rmNum, "bedNum", beds));
				return p.done("添加成功");
			}
		});

		// 删除宿舍
		s.on("/sch/delRoom.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> rm = Store.find(rooms, "id", r.num("rm.id", -1));
				if (rm == null) {
					return fail("宿舍不存在");
				}
				rooms.remove(rm);
				return p.done("删除成功");
			}
		});

		// 修改床位数
		s.on("/sch/editRoom.do", new Handler() {
			public Object handle(Request r) {
				r.me();
				Map<String, Object> rm = Store.find(rooms, "id", r.num("rm.id", -1));
				int beds = p.positive(r.str("rm.bedNum"));
				if (rm == null) {
					return fail("宿舍不存在");
				}
				if (beds == 0) {
					return fail("床位数必须大于0");
				}
				rm.put("bedNum", beds);
				return p.done("修改成功");
			}
		});
	}

	/**
	 * Tasks, task messages, running a task, student surveys, splitting, statistics. Tables:
	 * "tasks" (id, title, contentHtml, startTimeStr, endTimeStr, schoolIds, createUserId, parentId,
	 * executorUserId, buildId, floorIds), "taskMessages" (id, taskId, userId, isRead, createTimeStr),
	 * "taskJoins" (taskId, userId), "bedInfos" (the run.Bed keys, one per taskId + roomId + benNm; a
	 * sub-task's under the task it was split from).
	 */
	static void tasks(final StubServer s) {
		final Store store = s.store;

		// 未读任务消息数
		s.on("/mt/findCount.do", new Handler() {
			public Object handle(Request r) {
				int n = 0;
				for (Map<String, Object> m : store.list("taskMessages")) {
					if (m.get("userId").equals(r.myId()) && m.get("isRead").equals(0)) {
						n++;
					}
				}
				return ok(rec("count", n));
			}
		});

		// 任务消息, newest first; title and content from the task; mt.title filters
		s.on("/mt/find.do", new Handler() {
			public Object handle(Request r) {
				String title = r.str("mt.title", "");
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("taskMessages");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> m = all.get(i);
					Map<String, Object> t = find(store.list("tasks"), "id", m.get("taskId"));
					if (m.get("userId").equals(r.myId()) && t != null && String.valueOf(t.get("title")).contains(title)) {
						rows.add(rec("id", m.get("id"), "taskId", m.get("taskId"), "title", t.get("title"), "content",
								"任务时间:" + t.get("startTimeStr") + " 至 " + t.get("endTimeStr"), "createTimeStr",
								m.get("createTimeStr"), "isRead", m.get("isRead")));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 任务详情 (for the page's show(json)); marks my messages of the task read
		s.on("/sch/findTask.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> t = find(store.list("tasks"), "id", r.num("t.id", 0));
				if (t == null) {
					return fail("任务不存在");
				}
				for (Map<String, Object> m : store.list("taskMessages")) {
					if (m.get("taskId").equals(t.get("id")) && m.get("userId").equals(r.myId())) {
						m.put("isRead", 1);
					}
				}
				String names = "";
				for (Object schId : ids(t.get("schoolIds"))) {
					Map<String, Object> sch = find(store.list("schools"), "id", schId);
					names += (names.length() > 0 ? " " : "") + (sch == null ? "" : sch.get("sname"));
				}
				Map<String, Object> creator = store.user((Integer) t.get("createUserId"));
				return ok(rec("id", t.get("id"), "title", t.get("title"), "contentHtml", t.get("contentHtml"),
						"startTimeStr", t.get("startTimeStr"), "endTimeStr", t.get("endTimeStr"), "status", status(t),
						"isJoin", joined(store, t.get("id"), r.myId()), "schoolNames", names, "createUserName",
						creator == null ? "" : creator.get("realName")));
			}
		});

		// 立即参与: msgId = a task message of mine
		s.on("/sch/acceptTask.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> m = find(store.list("taskMessages"), "id", r.num("msgId", 0));
				if (m == null || !m.get("userId").equals(r.myId())) {
					return fail("任务消息不存在");
				}
				Map<String, Object> t = find(store.list("tasks"), "id", m.get("taskId"));
				if (!"进行中".equals(status(t))) {
					return fail("此任务" + status(t) + ",不能参与");
				}
				if (joined(store, t.get("id"), r.myId())) {
					return fail("您已经参与了此任务");
				}
				store.list("taskJoins").add(rec("taskId", t.get("id"), "userId", r.myId()));
				return rec("state", 0, "desc", "参与成功");
			}
		});

		// 参与的任务: tasks I joined and sub-tasks given to me
		s.on("/sch/findTaskList.do", new Handler() {
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("tasks");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> t = all.get(i);
					if ((joined(store, t.get("id"), r.myId()) || t.get("executorUserId").equals(r.myId()))
							&& String.valueOf(t.get("title")).contains(r.str("title", ""))) {
						rows.add(taskRow(t));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 已发任务: the tasks I published (not the sub-tasks)
		s.on("/sch/getTaskList.do", new Handler() {
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				List<Map<String, Object>> all = store.list("tasks");
				for (int i = all.size() - 1; i >= 0; i--) {
					Map<String, Object> t = all.get(i);
					if (t.get("createUserId").equals(r.myId()) && t.get("parentId").equals(0)
							&& String.valueOf(t.get("title")).contains(r.str("title", ""))) {
						rows.add(taskRow(t));
					}
				}
				return ok(page(rows, r));
			}
		});

		// 发布任务: users linked to the schools get a task message and its push
		s.on("/sch/saveTask.do", new Handler() {
			public Object handle(Request r) {
				String title = r.str("t.title", "").trim();
				String start = r.str("t.startTimeStr", "");
				String end = r.str("t.endTimeStr", "");
				List<Integer> schoolIds = ids(r.str("t.schoolIds", ""));
				if (title.length() == 0) {
					return fail("任务名称不能为空");
				}
				if (start.length() == 0 || end.length() == 0) {
					return fail("请选择开始和结束日期");
				}
				if (end.compareTo(start) < 0) {
					return fail("结束日期不能早于开始日期");
				}
				if (schoolIds.isEmpty()) {
					return fail("请选择学校");
				}
				Map<String, Object> t = rec("id", store.nextId(), "title", title, "contentHtml", r.str("t.contentHtml", ""),
						"startTimeStr", start, "endTimeStr", end, "schoolIds", r.str("t.schoolIds"), "createUserId",
						r.myId(), "parentId", 0, "executorUserId", 0, "buildId", 0, "floorIds", "", "createTimeStr",
						Store.now());
				store.list("tasks").add(t);
				List<Object> users = new ArrayList<Object>();
				for (Map<String, Object> us : store.list("userSchools")) {
					if (schoolIds.contains(us.get("schId")) && !users.contains(us.get("userId"))) {
						users.add(us.get("userId"));
					}
				}
				for (Object userId : users) {
					Map<String, Object> m = rec("id", store.nextId(), "taskId", t.get("id"), "userId", userId, "isRead", 0,
							"createTimeStr", Store.now());
					store.list("taskMessages").add(m);
					// the push as Store.message records it
					store.list("pushes").add(rec("alias", userId + "_sjb", "message", new JSONObject(rec("id",
							m.get("id"), "title", title, "content", "新的扫楼任务:" + title, "cmd", "message_task", "data",
							new JSONObject(m).toString())).toString()));
				}
				return rec("state", 0, "desc", "发布成功");
			}
		});

		// 我的学校 with their counts (students = beds); key shId
		s.on("/sch/findMySchoolsSuvery.do", new Handler() {
			public Object handle(Request r) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> us : store.list("userSchools")) {
					Map<String, Object> sch = find(store.list("schools"), "id", us.get("schId"));
					if (!us.get("userId").equals(r.myId()) || sch == null
							|| !String.valueOf(sch.get("sname")).contains(r.str("schname", ""))) {
						continue;
					}
					int builds = 0, floors = 0, rooms = 0, beds = 0;
					for (Map<String, Object> b : store.list("builds")) {
						if (!b.get("schId").equals(sch.get("id"))) {
							continue;
						}
						builds++;
						for (Map<String, Object> f : store.list("floors")) {
							if (!f.get("buildId").equals(b.get("id"))) {
								continue;
							}
							floors++;
							for (Map<String, Object> rm : store.list("rooms")) {
								if (rm.get("flrId").equals(f.get("id"))) {
									rooms++;
									beds += (Integer) rm.get("bedNum");
								}
							}
						}
					}
					rows.add(rec("shId", sch.get("id"), "schoolName", sch.get("sname"), "buildCnt", builds, "floorCnt",
							floors, "roomCnt", rooms, "students", beds));
				}
				return ok(rows);
			}
		});

		// 执行任务: a sub-task brings its building and floors; a task the first of its schools linked to me, else its first
		s.on("/exc/exec.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> t = find(store.list("tasks"), "id", r.num("t.id", 0));
				if (t == null) {
					return fail("任务不存在");
				}
				List<Integer> schoolIds = ids(t.get("schoolIds"));
				int first = 0;
				for (int i = schoolIds.size() - 1; i >= 0; i--) {
					for (Map<String, Object> us : store.list("userSchools")) {
						if (us.get("userId").equals(r.myId()) && us.get("schId").equals(schoolIds.get(i))) {
							first = i;
						}
					}
				}
				Map<String, Object> sch = schoolIds.isEmpty() ? null : find(store.list("schools"), "id", schoolIds.get(first));
				List<Object> builds = new ArrayList<Object>();
				List<Object> floors = new ArrayList<Object>();
				Map<String, Object> b = find(store.list("builds"), "id", t.get("buildId"));
				if (b != null) {
					builds.add(pick(b, "id", "name"));
					for (Integer flrId : ids(t.get("floorIds"))) {
						Map<String, Object> f = find(store.list("floors"), "id", flrId);
						if (f != null) {
							floors.add(pick(f, "id", "floorNum", "prefix"));
						}
					}
				}
				return ok(rec("task", rec("taskName", t.get("title")), "school", rec("schId", sch == null ? 0 : sch.get("id"),
						"schName", sch == null ? "" : sch.get("sname")), "builds", builds, "floors", floors));
			}
		});

		// 楼层的宿舍 (snake_case); rmId = room id when the task has a survey in it
		s.on("/exc/findRms.do", new Handler() {
			public Object handle(Request r) {
				int taskId = r.num("t.id", 0);
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> rm : store.list("rooms")) {
					if (rm.get("flrId").equals(r.num("fl.id", 0))) {
						boolean done = !beds(store, taskId, rm.get("id")).isEmpty();
						rows.add(rec("id", rm.get("id"), "rm_num", rm.get("rmNum"), "rm_name", rm.get("rmName"), "bed_num",
								rm.get("bedNum"), "flr_id", rm.get("flrId"), "rmId", done ? rm.get("id") : 0));
					}
				}
				return ok(rows);
			}
		});

		// 宿舍的床位: the room and the task's surveys in it
		s.on("/exc/findBeds.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> rm = find(store.list("rooms"), "id", r.num("r.id", 0));
				if (rm == null) {
					return fail("宿舍不存在");
				}
				return ok(rec("room", rm, "beds", beds(store, r.num("t.id", 0), rm.get("id"))));
			}
		});

		// 一个床位的调查, no data when none
		s.on("/exc/findBed.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> b = bed(store, r.num("t.id", 0), r.num("r.id", 0), r.num("b.benNm", 0));
				return b == null ? rec("state", 0) : ok(b);
			}
		});

		// 保存学生调查: one per task + room + bed; another user's record is refused
		s.on("/exc/saveInfo.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> me = r.me();
				int taskId = root(store, r.num("b.taskId", 0));
				int roomId = r.num("b.roomId", 0);
				if (find(store.list("tasks"), "id", taskId) == null || find(store.list("rooms"), "id", roomId) == null) {
					return fail("任务或宿舍不存在");
				}
				Map<String, Object> b = bed(store, taskId, roomId, r.num("b.benNm", 0));
				if (b != null && !b.get("createUserId").equals(me.get("userId"))) {
					return fail("此数据已经有" + b.get("createUserName") + "处理,不需要再次处理");
				}
				if (b == null) {
					b = rec("id", store.nextId(), "taskId", taskId, "roomId", roomId, "benNm", r.num("b.benNm", 0));
					store.list("bedInfos").add(b);
				}
				b.putAll(rec("schId", r.num("b.schId", 0), "buildId", r.num("b.buildId", 0), "floorId",
						r.num("b.floorId", 0), "stuName", r.str("b.stuName", ""), "stuTerm", r.str("b.stuTerm", ""),
						"mobileModel", r.str("b.mobileModel", ""), "mobileSource", r.num("b.mobileSource", 0), "stuOperId",
						r.num("b.stuOperId", 0), "stuTelNo", r.str("b.stuTelNo", ""), "wchange", r.num("b.wchange", 0),
						"flow", r.num("b.flow", 0), "gift", r.num("b.gift", 0), "memo", r.str("b.memo", ""), "taoCan",
						String.valueOf(r.num("b.taoCan", 0)), "buyTime", r.str("b.buyTime", ""), "createUserId",
						me.get("userId"), "createUserName", me.get("realName")));
				return rec("state", 0, "desc", "保存成功");
			}
		});

		// 分解任务: a sub-task of one building's floors for one executor
		s.on("/st/separateTask.do", new Handler() {
			public Object handle(Request r) {
				Map<String, Object> t = find(store.list("tasks"), "id", r.num("st.taskId", 0));
				Map<String, Object> b = find(store.list("builds"), "id", r.num("st.schBuildId", 0));
				List<Integer> floorIds = ids(r.str("st.schBuildFlrIds", ""));
				if (t == null) {
					return fail("任务不存在");
				}
				if (!t.get("parentId").equals(0)) {
					return fail("此任务已经分解,不能再次分解");
				}
				if (b == null) {
					return fail("请选择一个楼宇");
				}
				if (floorIds.isEmpty()) {
					return fail("请至少选择一个楼层");
				}
				for (Integer flrId : floorIds) {
					Map<String, Object> f = find(store.list("floors"), "id", flrId);
					if (f == null || !f.get("buildId").equals(b.get("id"))) {
						return fail("所选楼层不属于此楼");
					}
				}
				if (store.user(r.num("st.userId", 0)) == null) {
					return fail("请选择一个执行人");
				}
				store.list("tasks").add(rec("id", store.nextId(), "title", t.get("title"), "contentHtml",
						t.get("contentHtml"), "startTimeStr", t.get("startTimeStr"), "endTimeStr", t.get("endTimeStr"),
						"schoolIds", String.valueOf(b.get("schId")), "createUserId", r.myId(), "parentId", t.get("id"),
						"executorUserId", r.num("st.userId", 0), "buildId", b.get("id"), "floorIds",
						r.str("st.schBuildFlrIds"), "createTimeStr", Store.now()));
				return rec("state", 0, "desc", "分解成功");
			}
		});

		// 统计: the surveys of a task (a sub-task's are kept under it), per school; names are the saved codes
		s.on("/exc/findStatisic.do", new Handler() {
			public Object handle(Request r) {
				int taskId = r.num("t.id", 0);
				String[][] keys = { { "flows", "flow" }, { "yys", "stuOperId" }, { "mobileSources", "mobileSource" },
						{ "txzc", "taoCan" }, { "gifts", "gift" }, { "mobileBrand", "stuTerm" } };
				Map<Object, Map<String, Object>> bySchool = new LinkedHashMap<Object, Map<String, Object>>();
				for (Map<String, Object> b : store.list("bedInfos")) {
					if (!b.get("taskId").equals(root(store, taskId))) {
						continue;
					}
					Map<String, Object> row = bySchool.get(b.get("schId"));
					if (row == null) {
						Map<String, Object> sch = find(store.list("schools"), "id", b.get("schId"));
						row = rec("schId", b.get("schId"), "schoolName", sch == null ? "" : sch.get("sname"));
						for (String[] k : keys) {
							row.put(k[0], new ArrayList<Map<String, Object>>());
						}
						bySchool.put(b.get("schId"), row);
					}
					for (String[] k : keys) {
						String name = String.valueOf(b.get(k[1]));
						if (name.length() == 0) {
							continue;
						}
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> stats = (List<Map<String, Object>>) row.get(k[0]);
						Map<String, Object> stat = find(stats, "name", name);
						if (stat == null) {
							stats.add(rec("name", name, "cnt", 1));
						} else {
							stat.put("cnt", (Integer) stat.get("cnt") + 1);
						}
					}
				}
				return ok(new ArrayList<Object>(bySchool.values()));
			}
		});

		// 任务页 (www.placeholder.example): asks the app for the task, shows it, then lets the app set its button
		s.on("/school/msg/index2.html", new Handler() {
			public Object handle(Request r) {
				r.type = "text/html;charset=UTF-8";
				return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>扫楼任务</title></head><body>"
						+ "<h3 id=\"title\"></h3><p id=\"time\"></p><p id=\"schools\"></p><div id=\"content\"></div>"
						+ "<script>function show(resp){var t=resp.data;"
						+ "document.getElementById('title').innerText=t.title+' ('+t.status+')';"
						+ "document.getElementById('time').innerText=t.startTimeStr+' 至 '+t.endTimeStr+'  发布人:'+t.createUserName;"
						+ "document.getElementById('schools').innerText='学校:'+t.schoolNames;"
						+ "document.getElementById('content').innerText=t.contentHtml;"
						+ "window.task.hideButton(t.status,t.isJoin?'true':'false');}"
						+ "window.onload=function(){window.task.findMsg();};</script></body></html>";
			}
		});
	}

	/** 未开始 / 进行中 / 已结束 from the task's days and today */
	static String status(Map<String, Object> t) {
		String today = Store.now().substring(0, 10);
		if (today.compareTo(String.valueOf(t.get("startTimeStr"))) < 0) {
			return "未开始";
		}
		return today.compareTo(String.valueOf(t.get("endTimeStr"))) > 0 ? "已结束" : "进行中";
	}

	/** The keys TaskBean reads */
	static Map<String, Object> taskRow(Map<String, Object> t) {
		return rec("id", t.get("id"), "title", t.get("title"), "subContent", t.get("startTimeStr") + " 至 "
				+ t.get("endTimeStr"), "createTimeStr", t.get("createTimeStr"), "status", status(t), "parentId",
				t.get("parentId"));
	}

	static boolean joined(Store store, Object taskId, int userId) {
		for (Map<String, Object> j : store.list("taskJoins")) {
			if (j.get("taskId").equals(taskId) && j.get("userId").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** The ids of "3,7," (empty items skipped) */
	static List<Integer> ids(Object s) {
		List<Integer> out = new ArrayList<Integer>();
		for (String id : String.valueOf(s).split(",")) {
			try {
				out.add(Integer.valueOf(id.trim()));
			} catch (NumberFormatException e) {
				// empty or not an id
			}
		}
		return out;
	}

	/** The task a sub-task was split from, else the task: a sub-task's surveys are kept under it */
	static int root(Store store, int taskId) {
		Map<String, Object> t = find(store.list("tasks"), "id", taskId);
		return t == null || t.get("parentId").equals(0) ? taskId : (Integer) t.get("parentId");
	}

	/** The task's surveys in a room */
	static List<Map<String, Object>> beds(Store store, int taskId, Object roomId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> b : store.list("bedInfos")) {
			if (b.get("taskId").equals(root(store, taskId)) && b.get("roomId").equals(roomId)) {
				out.add(b);
			}
		}
		return out;
	}

	static Map<String, Object> bed(Store store, int taskId, int roomId, int benNm) {
		for (Map<String, Object> b : beds(store, taskId, roomId)) {
			if (b.get("benNm").equals(benNm)) {
				return b;
			}
		}
		return null;
	}
}
