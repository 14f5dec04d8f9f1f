// Stand-in of the app's backend (the real server is not in this repository): area D endpoints
// (the survey tool: schools, buildings, floors, rooms, tasks, surveys).
package stub;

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
