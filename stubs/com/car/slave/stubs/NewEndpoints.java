/*
 * Registers the user, account, notification, share and feedback endpoints on the StubServer, after
 * the content and file endpoints. Every change stays in the StubStore tables, so later calls see
 * it. SMS codes and login tokens both come from one SecureRandom. A code is kept per phone and
 * taken away once a login matches it.
 */
package com.car.slave.stubs;

import static com.car.slave.stubs.StubServer.fail;
import static com.car.slave.stubs.StubServer.map;
import static com.car.slave.stubs.StubServer.ok;
import static com.car.slave.stubs.StubServer.page;
import static com.car.slave.stubs.StubStore.s;
import static com.car.slave.stubs.StubStore.when;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Replacement of the app's server: the endpoints that the request classes of the newest version
 * call. This file holds users, the account (collections, comments, questions), notifications,
 * shares and feedback; NewContentEndpoints and NewFileEndpoints hold the rest.
 */
public class NewEndpoints {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(StubServer srv) {
		StubStore st = srv.store;
		NewContentEndpoints.register(srv);
		NewFileEndpoints.register(srv);

		// ---- user ----
		srv.route("user/auth-code", r -> {
			String phone = r.param("mobile").trim();
			if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			st.putSmsCode(phone, code);
			// No text message is sent: the code is only printed to standard output, so whoever
			// tests the app reads it from the server's console.
			System.out.println("SMS to " + phone + ": " + code);
			return ok();
		});
		srv.route("user/login", r -> {
			String phone = r.param("mobile").trim();
			String code = st.smsCode(phone);
			if (code == null || !code.equals(r.param("code").trim())) return fail("验证码错误");
			st.takeSmsCode(phone);
			Map<String, Object> u = st.find("users", "account", phone);
			if (u == null) {
				u = map("user_id", st.nextId("users", "user_id"), "account", phone, "nickname", "车主" + phone.substring(7), "avatar", "", "car_type_id", "");
				st.list("users").add(u);
			}
			return ok(login(st, u));
		});
		// the login screen's own call: the code from sendSms under "authcode"
		srv.route("user/login-sms", r -> {
			String phone = r.param("mobile").trim();
			String code = st.smsCode(phone);
			if (code == null || !code.equals(r.param("authcode").trim())) return fail(1010, "验证码错误");
			st.takeSmsCode(phone);
			Map<String, Object> u = st.find("users", "account", phone);
			if (u == null) {
				u = map("user_id", st.nextId("users", "user_id"), "account", phone, "nickname", "车主" + phone.substring(7), "avatar", "", "car_type_id", "");
				st.list("users").add(u);
			}
			return ok(login(st, u));
		});
		srv.route("user/login-platform", r -> {
			String type = r.param("type");
			String uid = "2".equals(type) && !r.param("unionid").isEmpty() ? r.param("unionid") : r.param("account");
			if (uid.isEmpty()) return fail("缺少第三方账号");
			Map<String, Object> u = st.find("users", "platform", type + ":" + uid);
			if (u == null) {
				u = map("user_id", st.nextId("users", "user_id"), "account", uid, "platform", type + ":" + uid,
						"nickname", r.param("nickname"), "avatar", r.param("avatar"), "car_type_id", "");
				st.list("users").add(u);
			}
			return ok(login(st, u));
		});
		srv.route("user/edit", r -> {
			Map<String, Object> u = st.user(r.userId);
			if (u == null) return fail("用户不存在");
			String type = r.param("car_type_id");
			if (!type.isEmpty() && st.find("car_types", "id", type) == null) return fail("车型不存在");
			for (String k : new String[] {"nickname", "avatar", "car_type_id"}) {
				if (!r.param(k).isEmpty()) u.put(k, r.param(k));
			}
			return ok();
		});
		srv.route("user/logout", r -> {
			// the app sends the user id under "mobile"
			Map<String, Object> u = st.user(r.param("mobile"));
			if (u == null) u = st.find("users", "account", r.param("mobile"));
			if (u != null) u.remove("im_token");
			return ok();
		});
		srv.route("user/view", r -> {
			Map<String, Object> u = st.user(r.userId);
			if (u == null) return fail("用户不存在");
			int unread = 0;
			for (Map<String, Object> n : st.where("notifications", "user_id", r.userId)) {
				if (!"1".equals(s(n, "is_read"))) unread++;
			}
			return ok(map("avatar", s(u, "avatar"), "account", s(u, "account"), "nickname", s(u, "nickname"),
					"question_count", String.valueOf(st.where("questions", "user_id", r.userId).size()),
					"notification_state", String.valueOf(unread),
					"comment_count", String.valueOf(st.where("comment_messages", "to_user_id", r.userId).size()),
					"collect_count", String.valueOf(st.where("collections", "user_id", r.userId).size()),
					"car", userCar(st, u)));
		});
		srv.route("user/client-first-active-by-day", r -> {
			String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			for (Map<String, Object> a : st.where("actives", "client_id", r.param("gt_client_id"))) {
				if (day.equals(s(a, "day"))) return ok();
			}
			st.add("actives", map("client_id", r.param("gt_client_id"), "user_id", r.param("user_id"), "day", day));
			return ok();
		});
		srv.route("feedback/add", r -> {
			if (r.param("content").trim().isEmpty()) return fail("请填写反馈内容");
			st.add("feedback", map("user_id", r.param("user_id"), "content", r.param("content"), "date", StubStore.now()));
			return ok();
		});

		// ---- account: collections, comments, questions ----
		srv.route("account/add-collection", r -> {
			if (r.userId == null) return fail("请先登录");
			String type = r.param("type"), id = r.param("id");
			if (NewContentEndpoints.target(st, type, id) == null) return fail("内容不存在");
			Map<String, Object> c = collection(st, r.userId, type, id);
			if (c != null) {
				// the same call takes a collected item back out
				st.remove("collections", c);
				return ok(map("id", "0"));
			}
			c = st.add("collections", map("user_id", r.userId, "type", type, "type_id", id, "date", StubStore.now(), "time", now()));
			return ok(map("id", s(c, "id")));
		});
		srv.route("account/check-collection", r ->
				ok(map("flag", collection(st, r.userId, r.param("type"), r.param("id")) != null)));
		srv.route("account/collection", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : newestFirst(st.where("collections", "user_id", r.userId), "date")) {
				Map<String, Object> t = NewContentEndpoints.target(st, s(c, "type"), s(c, "type_id"));
				if (t != null) out.add(NewContentEndpoints.item(st, s(c, "type"), t, r.userId));
			}
			return ok(page(out, r, 10));
		});
		srv.route("account/delete-collection", r -> {
			for (String id : ids(r)) {
				Map<String, Object> c = st.find("collections", "id", id);
				if (c != null && s(c, "user_id").equals(r.userId)) st.remove("collections", c);
			}
			return ok();
		});
		srv.route("account/add-comment", r -> {
			if (r.userId == null) return fail("请先登录");
			String type = r.param("type"), id = r.param("id");
			Map<String, Object> t = NewContentEndpoints.target(st, type, id);
			if (t == null) return fail("内容不存在");
			if (r.param("content").trim().isEmpty()) return fail("评论内容不能为空");
			Map<String, Object> c = st.add("comments", map("type", type, "type_id", id, "user_id", r.userId,
					"reply_user_id", r.param("reply_user_id"), "content", r.param("content"), "created_at", StubStore.now(), "time", now()));
			// a comment message for the one replied to and for the asker of the question
			Set<String> to = new HashSet<String>();
			if (st.user(r.param("reply_user_id")) != null) to.add(r.param("reply_user_id"));
			if ("qa".equals(type)) to.add(s(t, "user_id"));
			to.remove(r.userId);
			for (String u : to) {
				st.add("comment_messages", map("to_user_id", u, "comment_id", s(c, "id"), "user_id", r.userId, "type", type,
						"type_id", id, "content", r.param("content"), "date", StubStore.now(), "time", now()));
			}
			return ok();
		});
		srv.route("account/delete-comment", r -> {
			Map<String, Object> c = st.find("comments", "id", r.param("id"));
			if (c == null) return fail("评论不存在");
			if (!s(c, "user_id").equals(r.userId)) return fail("只能删除自己的评论");
			st.remove("comments", c);
			st.list("comment_messages").removeAll(st.where("comment_messages", "comment_id", s(c, "id")));
			return ok();
		});
		srv.route("account/qa", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : newestFirst(st.where("questions", "user_id", r.userId), "date")) {
				out.add(NewContentEndpoints.item(st, "qa", q, r.userId));
			}
			return ok(page(out, r, 10));
		});
		srv.route("comment-message/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : newestFirst(st.where("comment_messages", "to_user_id", r.userId), "date")) {
				Map<String, Object> from = st.user(s(m, "user_id"));
				Map<String, Object> t = NewContentEndpoints.target(st, s(m, "type"), s(m, "type_id"));
				out.add(map("id", s(m, "id"), "user_id", s(m, "user_id"), "nickname", s(from, "nickname"), "avatar", s(from, "avatar"),
						"date", s(m, "date"), "type", s(m, "type"), "type_id", s(m, "type_id"), "content", s(m, "content"),
						"url", NewContentEndpoints.pageUrl(st, s(m, "type"), s(m, "type_id")), "title", s(t, "title"), "image", s(t, "image")));
			}
			return ok(page(out, r, 10));
		});
		srv.route("comment-message/delete", r -> {
			for (String id : ids(r)) {
				Map<String, Object> m = st.find("comment_messages", "id", id);
				if (m != null && s(m, "to_user_id").equals(r.userId)) st.remove("comment_messages", m);
			}
			return ok();
		});

		// ---- notifications and red dots ----
		srv.route("notification/list", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : newestFirst(st.where("notifications", "user_id", r.userId), "date")) {
				Map<String, Object> v = map();
				for (String k : new String[] {"id", "type_id", "type", "date", "is_read", "title", "content", "url", "share_url"}) v.put(k, s(n, k));
				out.add(v);
			}
			return ok(page(out, r, 10));
		});
		srv.route("notification/read", r -> {
			Map<String, Object> n = st.find("notifications", "id", r.param("id"));
			if (n == null || !s(n, "user_id").equals(r.userId)) return fail("通知不存在");
			n.put("is_read", "1");
			return ok();
		});
		srv.route("notification/delete", r -> {
			for (String id : ids(r)) {
				Map<String, Object> n = st.find("notifications", "id", id);
				if (n != null && s(n, "user_id").equals(r.userId)) st.remove("notifications", n);
			}
			return ok();
		});
		// each red dot: is there something for the user newer than date (epoch ms)?
		srv.route("notification/notice", r -> ok(map("notice", newer(st.where("notifications", "user_id", r.userId), "date", since(r)))));
		srv.route("notification/comment", r -> ok(map("comment", newer(st.where("comment_messages", "to_user_id", r.userId), "date", since(r)))));
		srv.route("notification/welfare", r -> ok(map("welfare", newer(st.list("coupons"), "created_at", since(r)))));
		srv.route("notification/qa", r -> {
			List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : st.where("questions", "user_id", r.userId)) {
				for (Map<String, Object> m : NewContentEndpoints.messages(q)) {
					if ("1".equals(s(m, "from"))) answers.add(m);
				}
			}
			return ok(map("qa", newer(answers, "date", since(r))));
		});

		// ---- shares ----
		srv.route("log/share", r -> {
			st.add("shares", map("user_id", r.param("user_id"), "type", r.param("type"), "type_id", r.param("type_id"),
					"to", r.param("to"), "source", r.param("source"), "date", StubStore.now(), "time", now()));
			shared(st, r.param("type"), r.param("type_id"), r.userId, 1);
			return ok();
		});
		srv.route("log/cancel-share", r -> {
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> sh : st.where("shares", "user_id", r.param("user_id"))) {
				if (s(sh, "type").equals(r.param("type")) && s(sh, "type_id").equals(r.param("type_id"))) mine.add(sh);
			}
			if (mine.isEmpty()) return fail("没有这条分享");
			st.remove("shares", mine.get(mine.size() - 1));
			shared(st, r.param("type"), r.param("type_id"), r.userId, -1);
			return ok();
		});
	}

	/** The login answer (model.User): a fresh token each time. */
	static Map<String, Object> login(StubStore st, Map<String, Object> u) {
		// The token is 32 hex characters from 16 random bytes. It is kept on the user record, and
		// user/logout removes it.
		byte[] b = new byte[16];
		RANDOM.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) token.append(String.format("%02x", x));
		u.put("im_token", token.toString());
		return map("user_id", s(u, "user_id"), "account", s(u, "account"), "nickname", s(u, "nickname"), "avatar", s(u, "avatar"),
				"im_token", token.toString(), "user_allow_login", !"false".equals(s(u, "allow_login")),
				"car", userCar(st, u));
	}

	/** The user's car; a user without one gets a car of empty fields, as the app reads user.car unchecked. */
	static Map<String, Object> userCar(StubStore st, Map<String, Object> u) {
		Map<String, Object> car = NewContentEndpoints.car(st, s(u, "car_type_id"));
		return car != null ? car : map("brand_id", "", "brand_name", "", "series_id", "", "series_name", "", "type_id", "", "type_name", "");
	}

	static Map<String, Object> collection(StubStore st, String userId, String type, String id) {
		for (Map<String, Object> c : st.where("collections", "user_id", userId)) {
			if (s(c, "type").equals(type) && s(c, "type_id").equals(id)) return c;
		}
		return null;
	}

	/** A share counts on the shared item; sharing a coupon (type 4) gives it to the user, cancelling takes it back. */
	private static void shared(StubStore st, String type, String id, String userId, int delta) {
		Map<String, Object> t = "1".equals(type) ? st.find("questions", "id", id) : "5".equals(type) ? st.find("articles", "id", id) : null;
		if (t != null) t.put("share_num", String.valueOf(Math.max(0, NewContentEndpoints.num(t, "share_num") + delta)));
		if (!"4".equals(type) || userId == null || st.find("coupons", "id", id) == null) return;
		Map<String, Object> held = null;
		for (Map<String, Object> uc : st.where("user_coupons", "user_id", userId)) {
			if (s(uc, "coupon_id").equals(id)) held = uc;
		}
		if (delta > 0 && held == null) {
			st.add("user_coupons", map("user_id", userId, "coupon_id", id, "date", StubStore.now(), "time", now()));
		} else if (delta < 0 && held != null) {
			st.remove("user_coupons", held);
		}
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l, String dateKey) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(l);
		out.sort((a, b) -> Long.compare(when(b, dateKey), when(a, dateKey)));
		return out;
	}

	private static boolean newer(List<Map<String, Object>> l, String dateKey, long since) {
		for (Map<String, Object> m : l) {
			if (when(m, dateKey) > since) return true;
		}
		return false;
	}

	private static long since(StubRequest r) {
		try {
			return Long.parseLong(r.param("date").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The comma-joined ids of a delete request. */
	private static List<String> ids(StubRequest r) {
		return Arrays.asList(r.param("id").split(","));
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}
}
