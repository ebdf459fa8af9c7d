/*
 * Answers the app's content requests from the tables of the StubStore. It builds every web page
 * the app opens as an HTML string in this class, with a fixed layout. The helpers below are also
 * called from NewEndpoints.
 */
package com.car.slave.stubs;

import static com.car.slave.stubs.StubServer.fail;
import static com.car.slave.stubs.StubServer.map;
import static com.car.slave.stubs.StubServer.ok;
import static com.car.slave.stubs.StubServer.page;
import static com.car.slave.stubs.StubStore.bool;
import static com.car.slave.stubs.StubStore.s;
import static com.car.slave.stubs.StubStore.when;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement of the app's server: content of the newest version (timeline, tags, search, question
 * detail, coupons, banners, cars, software update, service staff) and the HTML pages the app
 * opens (articles, questions, coupons, banners, qa/page).
 */
public class NewContentEndpoints {

	static void register(StubServer srv) {
		StubStore st = srv.store;

		srv.route("timeline/tag", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : st.list("tabs")) out.add(map("id", s(t, "id"), "label", s(t, "label")));
			return ok(out);
		});
		srv.route("timeline/index", r -> {
			String tag = r.param("tag");
			List<Object[]> hits = new ArrayList<Object[]>();
			for (String kind : new String[] {"qa", "article", "promotion"}) {
				for (Map<String, Object> e : st.list(table(kind))) {
					boolean in = list(e, "channels").contains(tag)
							|| "g0".equals(tag) && bool(e, "is_recommend") && !"promotion".equals(kind)
							|| "g1".equals(tag) && !r.param("car_type_id").isEmpty() && list(e, "car_types").contains(r.param("car_type_id"))
							|| "g2".equals(tag) && !r.param("location").isEmpty() && r.param("location").equals(s(e, "location"))
							|| "g3".equals(tag) && "article".equals(kind);
					if (in) hits.add(new Object[] {kind, e});
				}
			}
			hits.sort((a, b) -> Long.compare(when(entity(b), "date"), when(entity(a), "date")));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Object[] h : page(hits, r, 6)) out.add(item(st, (String) h[0], entity(h), r.userId));
			return ok(out);
		});
		srv.route("search", r -> {
			String key = r.param("keyword").trim().toLowerCase();
			List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
			if (!key.isEmpty()) {
				for (Map<String, Object> q : st.list("questions")) {
					StringBuilder text = new StringBuilder(s(q, "title"));
					for (Map<String, Object> m : messages(q)) text.append(' ').append(s(m, "content"));
					if (text.toString().toLowerCase().contains(key)) hits.add(q);
				}
				for (Map<String, Object> a : st.list("articles")) {
					if ((s(a, "title") + " " + s(a, "introduction") + " " + s(a, "body").replaceAll("<[^>]*>", "")).toLowerCase().contains(key)) hits.add(a);
				}
			}
			hits = NewEndpoints.newestFirst(hits, "date");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : page(hits, r, 10)) out.add(item(st, st.list("questions").contains(e) ? "qa" : "article", e, r.userId));
			return ok(map("count", String.valueOf(hits.size()), "content", out));
		});
		srv.route("qa/info", r -> {
			Map<String, Object> q = st.find("questions", "id", r.param("id"));
			if (q == null) return fail("问题不存在");
			q.put("view_num", String.valueOf(num(q, "view_num") + 1));
			Map<String, Object> asker = st.user(s(q, "user_id")), admin = st.find("admins", "admin_id", s(q, "admin_id"));
			List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
			int i = 0;
			for (Map<String, Object> m : messages(q)) {
				msgs.add(map("type", Integer.parseInt(s(m, "type")), "content", s(m, "content"), "msg_id", "qa" + s(q, "id") + "-" + (++i),
						"user_id", s(q, "user_id"), "user_avatar", s(asker, "avatar"), "admin_id", s(q, "admin_id"),
						"admin_avatar", s(admin, "admin_avatar"), "created_at", when(m, "date"), "from", Integer.parseInt(s(m, "from"))));
			}
			Map<String, Object> c = NewEndpoints.collection(st, r.userId, "qa", s(q, "id"));
			return ok(map("title", s(q, "title"), "date", s(q, "date"), "collection_id", c == null ? "0" : s(c, "id"),
					"share_url", pageUrl(st, "qa", s(q, "id")), "view_num", s(q, "view_num"), "admin_nickname", s(admin, "admin_nickname"),
					"messages", msgs, "comments", map("data", page(comments(st, "qa", s(q, "id")), r, 1000)), "tags", list(q, "tags")));
		});
		srv.route("promotion/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : st.list("banners")) {
				out.add(map("id", s(b, "id"), "title", s(b, "title"), "image", s(b, "image"), "url", st.base + "promotion/page?id=" + s(b, "id")));
			}
			return ok(out);
		});
		srv.route("welfare/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : st.where("coupons", "city", r.param("location"))) out.add(coupon(st, c));
			return ok(out);
		});
		srv.route("welfare/user-list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> uc : NewEndpoints.newestFirst(st.where("user_coupons", "user_id", r.userId), "date")) {
				Map<String, Object> c = st.find("coupons", "id", s(uc, "coupon_id"));
				if (c != null && (r.param("location").isEmpty() || r.param("location").equals(s(c, "city")))) out.add(coupon(st, c));
			}
			return ok(out);
		});
		srv.route("car/brand", r -> {
			Map<String, List<Object>> byLetter = new TreeMap<String, List<Object>>();
			for (Map<String, Object> b : st.list("car_brands")) {
				byLetter.computeIfAbsent(s(b, "letter"), k -> new ArrayList<Object>()).add(map("brand_id", s(b, "brand_id"), "brand_name", s(b, "brand_name")));
			}
			List<Object> out = new ArrayList<Object>();
			byLetter.forEach((letter, brands) -> out.add(map("type", letter, "list", brands)));
			return ok(out);
		});
		srv.route("car/series", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> x : st.where("car_series", "brand_id", r.param("brand_id"))) out.add(map("id", s(x, "id"), "name", s(x, "name")));
			return ok(out);
		});
		srv.route("car/type", r -> {
			Map<String, List<Object>> byYear = new TreeMap<String, List<Object>>();
			for (Map<String, Object> t : st.where("car_types", "series_id", r.param("series_id"))) {
				byYear.computeIfAbsent(s(t, "year"), k -> new ArrayList<Object>()).add(map("id", s(t, "id"), "name", s(t, "name")));
			}
			List<Object> out = new ArrayList<Object>();
			byYear.forEach((year, types) -> out.add(map("year", year, "data", types)));
			return ok(out);
		});
		// Only the stored "versions" records are compared. An empty table answers status false
		// with no software entry.
		srv.route("software/update", r -> {
			Map<String, Object> newest = null;
			for (Map<String, Object> v : st.list("versions")) {
				if (newest == null || compareVersions(s(v, "version"), s(newest, "version")) > 0) newest = v;
			}
			if (newest == null) return ok(map("status", false));
			// The download URL points at this server's own download/ path, built from the file
			// name in the version record.
			return ok(map("status", compareVersions(s(newest, "version"), r.param("version")) > 0,
					"software", map("version", s(newest, "version"), "size", s(newest, "size"), "desc", s(newest, "desc"),
							"url", st.base + "download/" + s(newest, "file"), "force", num(newest, "force"))));
		});
		srv.route("service/onlineAdminList", r -> {
			Map<String, Object> u = st.user(r.userId);
			String serving = s(u, "service_admin_id").isEmpty() && !st.list("admins").isEmpty()
					? s(st.list("admins").get(0), "admin_id") : s(u, "service_admin_id");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : st.list("admins")) {
				Map<String, Object> v = new LinkedHashMap<String, Object>(a);
				v.put("is_service_op", s(a, "admin_id").equals(serving));
				out.add(v);
			}
			return ok(out);
		});

		// ---- pages ----
		srv.routeOpen("article/page", r -> {
			Map<String, Object> a = st.find("articles", "id", r.param("id"));
			if (a == null) return notFound(r);
			a.put("view_num", String.valueOf(num(a, "view_num") + 1));
			String share = "share://title=" + enc(s(a, "title")) + "&content=" + enc(s(a, "introduction")) + "&url="
					+ enc(pageUrl(st, "article", s(a, "id")) + "&share=1") + "&from_type=article&share_channels=1,2,3&from_id=" + s(a, "id");
			return html(s(a, "title"), "<p>" + esc(s(a, "date")) + " · 阅读 " + s(a, "view_num") + "</p>"
					+ (s(a, "image").isEmpty() ? "" : "<img src=\"" + esc(s(a, "image")) + "\" width=\"100%\">")
					+ "<div>" + s(a, "body") + "</div><p><a href=\"" + esc(share) + "\">分享</a></p>"
					+ commentsHtml(st, "article", s(a, "id"), r.param("user_id")));
		});
		srv.routeOpen("qa/page", r -> {
			// with a user id alone: the older answer page (AnswerDetailActivity), what the user asked there
			if (r.param("id").isEmpty() && !r.param("user_id").isEmpty()) return OldEndpoints.answersPage(st, r.param("user_id"));
			List<Map<String, Object>> qs = !r.param("id").isEmpty() ? st.where("questions", "id", r.param("id")) : st.list("questions");
			StringBuilder b = new StringBuilder();
			for (Map<String, Object> q : NewEndpoints.newestFirst(qs, "date")) {
				b.append("<h2>").append(esc(s(q, "title"))).append("</h2><p>").append(esc(s(q, "date"))).append("</p>");
				for (Map<String, Object> m : messages(q)) {
					if ("1".equals(s(m, "type"))) b.append("<p>").append("1".equals(s(m, "from")) ? "答：" : "问：").append(esc(s(m, "content"))).append("</p>");
				}
				if (!r.param("id").isEmpty()) b.append(commentsHtml(st, "qa", s(q, "id"), r.param("user_id")));
			}
			return html(qs.size() == 1 ? s(qs.get(0), "title") : "问答", qs.isEmpty() ? "<p>还没有问答</p>" : b.toString());
		});
		srv.routeOpen("welfare/page", r -> {
			Map<String, Object> c = st.find("coupons", "id", r.param("id"));
			if (c == null) return notFound(r);
			c.put("click", String.valueOf(num(c, "click") + 1));
			// The coupon page shows only the stored image, text and validity dates. The click
			// count stored on the coupon goes up on each view.
			return html(s(c, "title"), "<img src=\"" + esc(s(c, "image")) + "\" width=\"100%\"><p>" + esc(s(c, "content"))
					+ "</p><p>有效期 " + esc(s(c, "begin_time")) + " 至 " + esc(s(c, "end_time")) + "</p>");
		});
		srv.routeOpen("promotion/page", r -> {
			Map<String, Object> b = st.find("banners", "id", r.param("id"));
			if (b == null) return notFound(r);
			String share = "share://title=" + enc(s(b, "title")) + "&content=" + enc(s(b, "content")) + "&url="
					+ enc(st.base + "promotion/page?id=" + s(b, "id")) + "&from_type=promotion&share_channels=1,2,3&from_id=" + s(b, "id");
			return html(s(b, "title"), "<img src=\"" + esc(s(b, "image")) + "\" width=\"100%\"><p>" + esc(s(b, "content"))
					+ "</p><p><a href=\"" + esc(share) + "\">分享</a></p>");
		});
	}

	// ---- views shared by the endpoint files ----

	static String table(String kind) {
		return "qa".equals(kind) ? "questions" : "article".equals(kind) ? "articles" : "promotions";
	}

	/** The question ("qa") or article ("article") an id names, or null. */
	static Map<String, Object> target(StubStore st, String type, String id) {
		return "qa".equals(type) || "article".equals(type) ? st.find(table(type), "id", id) : null;
	}

	/** URL of the page of a question or article (articles' carry a query, the app appends "&type=article"). */
	static String pageUrl(StubStore st, String type, String id) {
		return st.base + ("qa".equals(type) ? "qa/page?id=" : "article/page?id=") + id;
	}

	/** A timeline entry as HomeBaseMessage reads it: HomeQuestion, HomeHot or HomeImage. */
	static Map<String, Object> item(StubStore st, String kind, Map<String, Object> e, String userId) {
		if ("promotion".equals(kind)) return map("type", "promotion", "items", list(e, "items"));
		Map<String, Object> c = NewEndpoints.collection(st, userId, kind, s(e, "id"));
		String collectId = c == null ? "0" : s(c, "id");
		String comments = String.valueOf(comments(st, kind, s(e, "id")).size());
		if ("article".equals(kind)) {
			return map("type", "article", "id", s(e, "id"), "title", s(e, "title"), "date", s(e, "date"), "image", s(e, "image"),
					"url", pageUrl(st, kind, s(e, "id")), "introduction", s(e, "introduction"), "share_url", pageUrl(st, kind, s(e, "id")) + "&share=1",
					"is_recommend", bool(e, "is_recommend"), "share_num", s(e, "share_num"), "comment_num", comments,
					"view_num", s(e, "view_num"), "collect_id", collectId);
		}
		Map<String, Object> asker = st.user(s(e, "user_id")), admin = st.find("admins", "admin_id", s(e, "admin_id"));
		List<Object> chat = new ArrayList<Object>();
		for (Map<String, Object> m : messages(e)) {
			if (!"1".equals(s(m, "type"))) continue;
			boolean user = "0".equals(s(m, "from"));
			chat.add(map("from", s(m, "from"), "content", s(m, "content"), "avatar", user ? s(asker, "avatar") : s(admin, "admin_avatar"),
					"admin_avatar", s(admin, "admin_avatar"), "nickname", user ? s(asker, "nickname") : s(admin, "admin_nickname"),
					"user_avatar", s(asker, "avatar")));
		}
		return map("type", "qa", "id", s(e, "id"), "title", s(e, "title"), "date", s(e, "date"), "content", chat,
				"is_recommend", bool(e, "is_recommend"), "admin_name", s(admin, "admin_nickname"), "collect_id", collectId,
				"tags", list(e, "tags"), "comment_num", comments, "view_num", s(e, "view_num"), "share_num", s(e, "share_num"),
				"location", s(e, "location"), "share_url", pageUrl(st, kind, s(e, "id")), "nickname", s(asker, "nickname"),
				"admin_avatar", s(admin, "admin_avatar"));
	}

	/** Comments on an item, oldest first, as model.Comment reads them. */
	static List<Map<String, Object>> comments(StubStore st, String type, String id) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.where("comments", "type_id", id)) {
			if (!s(c, "type").equals(type)) continue;
			Map<String, Object> u = st.user(s(c, "user_id")), to = st.user(s(c, "reply_user_id"));
			out.add(map("id", s(c, "id"), "content", s(c, "content"), "created_at", s(c, "created_at"), "reply_user_id", s(c, "reply_user_id"),
					"user_id", s(c, "user_id"), "user", map("user_id", s(u, "user_id"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar")),
					"reply_user", map("user_id", s(to, "user_id"), "nickname", s(to, "nickname"), "avatar", s(to, "avatar"))));
		}
		out.sort((a, b) -> Long.compare(StubStore.time(s(a, "created_at")), StubStore.time(s(b, "created_at"))));
		return out;
	}

	/** The user's car (model.Car) from a car type id, or null. */
	static Map<String, Object> car(StubStore st, String typeId) {
		Map<String, Object> t = st.find("car_types", "id", typeId);
		if (t == null) return null;
		Map<String, Object> x = st.find("car_series", "id", s(t, "series_id")), b = st.find("car_brands", "brand_id", s(x, "brand_id"));
		return map("brand_id", s(b, "brand_id"), "brand_name", s(b, "brand_name"), "series_id", s(x, "id"), "series_name", s(x, "name"),
				"type_id", s(t, "id"), "type_name", s(t, "name"));
	}

	private static Map<String, Object> coupon(StubStore st, Map<String, Object> c) {
		Map<String, Object> v = map();
		for (String k : new String[] {"id", "begin_time", "end_time", "image", "title", "content", "status", "created_at", "updated_at", "all_in", "lock_image", "click"}) {
			v.put(k, s(c, k));
		}
		v.put("link", st.base + "welfare/page?id=" + s(c, "id"));
		v.put("share_url", st.base + "welfare/page?id=" + s(c, "id"));
		return v;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> messages(Map<String, Object> q) {
		Object l = q.get("messages");
		return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Map<String, Object> m, String key) {
		Object l = m.get(key);
		return l instanceof List ? (List<Object>) l : new ArrayList<Object>();
	}

	static long num(Map<String, Object> m, String key) {
		try {
			return Long.parseLong(s(m, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Compares dotted versions by number ("2.10" > "2.9"); an empty one is the oldest. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].matches("\\d+") ? Long.parseLong(x[i]) : -1, q = i < y.length && y[i].matches("\\d+") ? Long.parseLong(y[i]) : -1;
			if (p != q) return Long.compare(p, q);
		}
		return 0;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> entity(Object[] hit) {
		return (Map<String, Object>) hit[1];
	}

	/** Comments with the links the app's web view reads: comment:// to reply, delete:// for one's own. */
	private static String commentsHtml(StubStore st, String type, String id, String userId) {
		List<Map<String, Object>> cs = comments(st, type, id);
		StringBuilder b = new StringBuilder("<h3>评论 " + cs.size() + "</h3><ul>");
		for (Map<String, Object> c : cs) {
			@SuppressWarnings("unchecked")
			Map<String, Object> u = (Map<String, Object>) c.get("user");
			b.append("<li><b>").append(esc(s(u, "nickname"))).append("</b>：").append(esc(s(c, "content")))
					.append(" <a href=\"").append(esc("comment://id=" + id + "&user_id=" + s(c, "user_id") + "&nickname=" + enc(s(u, "nickname")))).append("\">回复</a>");
			if (!userId.isEmpty() && userId.equals(s(c, "user_id"))) b.append(" <a href=\"delete://id=").append(s(c, "id")).append("\">删除</a>");
			b.append("</li>");
		}
		return b.append("</ul>").toString();
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static Object notFound(StubRequest r) {
		r.status = 404;
		return html("内容不存在", "");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
