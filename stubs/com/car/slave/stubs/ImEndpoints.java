package com.car.slave.stubs;

import static com.car.slave.stubs.StubServer.ok;
import static com.car.slave.stubs.StubStore.s;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the IM server: the IM endpoints served over HTTP (message/history), answered
 * from the history that the IM replacement (stubs/im/ImServer) keeps in the store.
 */
public class ImEndpoints {

	static void register(StubServer s) {
		final StubStore st = s.store;
		// a user's messages before timestamp, newest first, at most pagesize
		s.route("message/history", r -> {
			long before = r.param("timestamp").isEmpty() ? Long.MAX_VALUE : Long.parseLong(r.param("timestamp"));
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : st.where("im_messages", "user_id", r.param("user_id"))) {
				if (Long.parseLong(s(m, "created_at")) < before) mine.add(m);
			}
			Collections.sort(mine, new Comparator<Map<String, Object>>() {
				@Override
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Long.compare(Long.parseLong(s(b, "created_at")), Long.parseLong(s(a, "created_at")));
				}
			});
			int size = Math.max(1, r.intParam("pagesize", 80));
			return ok(new ArrayList<Map<String, Object>>(mine.subList(0, Math.min(size, mine.size()))));
		});
	}
}
