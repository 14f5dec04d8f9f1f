// Stand-in of the app's backend (the real server is not in this repository): area D endpoints
// (the survey tool: schools, buildings, floors, rooms, tasks, surveys).
package stub;

import static stub.StubServer.fail;
import static stub.StubServer.ok;
import static stub.Store.rec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AreaD {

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
	 * "taskJoins" (taskId, userId), "bedInfos" (the run.Bed keys, one per taskId + roomId + benNm).
	 */
	static void tasks(final StubServer s) {
		final Store store = s.store;
	}
}
