// Stand-in of the app's backend (the real server is not in this repository): area B endpoints
// (business opportunities).
package stub;

import static stub.StubServer.ok;
import static stub.StubServer.page;
import static stub.StubServer.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AreaB {

	/** The keys of a biz the app reads (all required) */
	static final String[] BIZ_KEYS = { "id", "desc", "title", "startTimeStr", "endTimeStr", "status", "creatUserId",
			"contentHtml" };

	static void register(final StubServer s) {
		final Store store = s.store;

		// 我参与的商机, newest first; a.title filters by title
		// table "activities": BIZ_KEYS + userIds (List<Integer>: joined, shared to or named)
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
