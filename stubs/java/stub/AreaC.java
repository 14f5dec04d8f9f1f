// Stand-in of the app's backend (the real server is not in this repository): area C endpoints
// (shared files).
package stub;

import static stub.StubServer.ok;
import static stub.StubServer.pick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AreaC {

	static void register(final StubServer s) {
		final Store store = s.store;

		// 文件动态 of the current user, newest first
		// table "resMessages": userId, title, content, createTimeStr
		s.on("/res/findResMessages.do", new Handler() {
			public Object handle(Request r) {
				int me = r.myId();
				List<Object> rows = new ArrayList<Object>();
				List<Map<String, Object>> all = store.list("resMessages");
				for (int i = all.size() - 1; i >= 0; i--) {
					if (all.get(i).get("userId").equals(me)) {
						rows.add(pick(all.get(i), "title", "content", "createTimeStr"));
					}
				}
				return ok(rows);
			}
		});
	}
}
