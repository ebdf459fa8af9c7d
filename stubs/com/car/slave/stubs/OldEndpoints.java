package com.car.slave.stubs;

import static com.car.slave.stubs.StubServer.fail;
import static com.car.slave.stubs.StubServer.map;
import static com.car.slave.stubs.StubServer.ok;
import static com.car.slave.stubs.StubStore.bool;
import static com.car.slave.stubs.StubStore.s;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the app's server: endpoints of the older screens (util.request.ZJSONRequest,
 * signed by util.request.RequestUtil the same way as BaseRequest). Answers carry code 200 and
 * "data" as util.request.ParserJsonUtil and the model parsers read them; a refusal carries code
 * 1010, whose message the app shows. Users are the same "users" as the newest version's.
 */
public class OldEndpoints {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	static void register(StubServer srv) {
		StubStore st = srv.store;

		// ---- account ----
		srv.route("sendSms", r -> {
			String phone = r.param("telephone").trim();
			if (!phone.matches("1\\d{10}")) return refuse("手机号格式不正确");
			boolean known = st.find("users", "account", phone) != null;
			if ("register".equals(r.param("type")) && known) return refuse("该手机号已注册");
			if ("repassword".equals(r.param("type")) && !known) return refuse("该手机号未注册");
			String code = String.format("%06d", (int) (Math.random() * 1000000));
			st.putSmsCode(phone, code);
			// The verification code is only printed to standard output here, where the app's real
			// server sends it to the phone as a text message, so register and resetPasswd can only
			// be passed with the code read from this console.
			System.out.println("SMS to " + phone + ": " + code);
			return ok();
		});
		srv.route("register", r -> {
			String phone = r.param("telephone").trim();
			if (!checkCode(st, phone, r.param("auth_code"))) return refuse("验证码错误");
			if (st.find("users", "account", phone) != null) return refuse("该手机号已注册");
			Map<String, Object> u = map("user_id", st.nextId("users", "user_id"), "account", phone, "nickname", "车主" + phone.substring(7),
					"avatar", "", "car_type_id", "", "passwd", r.param("password"));
			st.list("users").add(u);
			return ok(oldUser(st, u));
		});
		srv.route("resetPasswd", r -> {
			String phone = r.param("telephone").trim();
			Map<String, Object> u = st.find("users", "account", phone);
			if (u == null) return refuse("该手机号未注册");
			if (!checkCode(st, phone, r.param("auth_code"))) return refuse("验证码错误");
			u.put("passwd", r.param("password"));
			return ok(oldUser(st, u));
		});
		srv.route("logout", r -> {
			Map<String, Object> u = st.user(r.userId);
			if (u != null) u.remove("im_token");
			return ok();
		});
		srv.route("getUserInfo", r -> {
			Map<String, Object> u = st.user(r.userId);
			return u == null ? refuse("用户不存在") : ok(oldUser(st, u));
		});
		srv.route("editUserInfo", r -> {
			Map<String, Object> u = st.user(r.userId);
			if (u == null) return refuse("用户不存在");
			if (!r.param("car_type_id").isEmpty() && st.find("car_types", "id", r.param("car_type_id")) == null) return refuse("车型不存在");
			for (String[] k : new String[][] {{"car_type_id", "car_type_id"}, {"mileage", "mileage"}, {"last_mileage", "last_mileage"}}) {
				if (!r.param(k[0]).isEmpty()) u.put(k[1], r.param(k[0]));
			}
			return ok();
		});
		srv.route("op/feedback", r -> feedback(st, r));
		srv.route("addFeedback", r -> feedback(st, r));

		// ---- cars ----
		srv.route("getBrandList", r -> {
			// one group per letter A-Z, in the order of the app's letter bar
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (char c : LETTERS.toCharArray()) {
				List<Map<String, Object>> brands = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> b : st.where("car_brands", "letter", String.valueOf(c))) {
					brands.add(map("brand_id", s(b, "brand_id"), "brand_name", s(b, "brand_name")));
				}
				out.add(map("type", String.valueOf(c), "list", brands));
			}
			return ok(out);
		});
		srv.route("getSeriesList", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> x : st.where("car_series", "brand_id", r.param("brand_id"))) {
				out.add(map("series_id", s(x, "id"), "series_name", s(x, "name")));
			}
			return ok(out);
		});
		srv.route("getCarTypeList", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : st.where("car_types", "series_id", r.param("series_id"))) {
				out.add(map("car_type_id", s(t, "id"), "car_type_name", s(t, "year") + " " + s(t, "name")));
			}
			return ok(out);
		});
		srv.route("getMileageList", r -> ok(pick(st.list("old_mileages"), "mileage_id", "mileage_info")));
		srv.route("getPriceList", r -> ok(pick(st.list("old_prices"), "price_id", "price_info")));

		// ---- home, news, questions ----
		srv.route("billboard", r -> ok(pick(st.list("old_billboards"), "id", "picture_url", "description", "need_login")));
		srv.routeOpen("activity", r -> {
			Map<String, Object> b = st.find("old_billboards", "id", r.param("activity_id"));
			return "<html><head><title>活动详情</title></head><body><p>" + (b == null ? "活动已结束" : s(b, "description")) + "</p></body></html>";
		});
		// the billboard list page (BillBoreListActivity appends ?user_id=), each item links to its activity page
		srv.routeOpen("billboard/page", r -> {
			StringBuilder b = new StringBuilder("<ul>");
			for (Map<String, Object> x : st.list("old_billboards")) {
				b.append("<li><a href=\"").append(st.base).append("activity?activity_id=").append(s(x, "id")).append("&amp;user_id=")
						.append(NewContentEndpoints.enc(r.param("user_id"))).append("\">").append(NewContentEndpoints.esc(s(x, "description"))).append("</a></li>");
			}
			return NewContentEndpoints.html("活动", b.append("</ul>").toString());
		});
		srv.route("getNewsList", r -> ok(pick(st.list("old_news"), "id", "url", "thumb", "title", "intro")));
		srv.route("getOnlineList", r -> {
			List<Map<String, Object>> all = r.param("user_id").isEmpty() ? st.list("old_answers") : st.where("old_answers", "user_id", r.param("user_id"));
			List<Map<String, Object>> out = pick(all, "user_id", "telephone", "question", "question_date", "answer", "answer_date", "answer_user");
			for (int i = 0; i < out.size(); i++) out.get(i).put("question_id", s(all.get(i), "id"));
			return ok(out);
		});
		srv.route("addQuestion", r -> {
			Map<String, Object> u = st.user(r.userId);
			if (u == null) return refuse("请先登录");
			if (r.param("content").trim().isEmpty()) return refuse("请输入问题");
			st.add("old_answers", map("user_id", r.userId, "telephone", s(u, "account"), "question", r.param("content"),
					"question_date", StubStore.now(), "answer", "", "answer_date", "", "answer_user", ""));
			return ok();
		});

		// ---- maintenance plans ----
		srv.route("addPreserve", r -> {
			if (st.user(r.userId) == null) return refuse("请先登录");
			if (st.find("car_types", "id", r.param("car_type_id")) == null) return refuse("请选择车型");
			if (!r.param("mileage").matches("\\d+")) return refuse("请输入行驶里程");
			Map<String, Object> p = map("preserve_id", st.nextId("old_preserves", "preserve_id"), "user_id", r.userId,
					"car_type_id", r.param("car_type_id"), "mileage", r.param("mileage"), "status", 9, "smart", 0,
					"chosen", new LinkedHashMap<String, Object>());
			st.list("old_preserves").add(p);
			return ok(plan(st, p));
		});
		srv.route("preserve", r -> {
			Map<String, Object> p = st.find("old_preserves", "preserve_id", r.param("preserve_id"));
			return p == null ? refuse("方案不存在") : ok(plan(st, p));
		});
		srv.route("myPreserve", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : st.where("old_preserves", "user_id", r.param("user_id"))) out.add(program(st, p));
			return ok(out);
		});
		srv.route("cancelPreserve", r -> {
			Map<String, Object> p = st.find("old_preserves", "preserve_id", r.param("preserve_id"));
			if (p == null || !s(p, "user_id").equals(r.param("user_id"))) return refuse("方案不存在");
			if (!"9".equals(s(p, "status"))) return refuse("方案正在处理中");
			st.remove("old_preserves", p);
			return ok();
		});
		srv.route("submitPreserve", r -> {
			Map<String, Object> p = st.find("old_preserves", "preserve_id", r.param("preserve_id"));
			if (p == null || !s(p, "user_id").equals(r.param("user_id"))) return refuse("方案不存在");
			// project_list: "itemId:productId,itemId:productId"; an item with no product sends "null"
			Map<String, Object> chosen = new LinkedHashMap<String, Object>();
			for (String pair : r.param("project_list").split(",")) {
				String[] kv = pair.split(":", 2);
				if (kv.length == 2 && !kv[0].isEmpty()) chosen.put(kv[0], "null".equals(kv[1]) ? "" : kv[1]);
			}
			if (chosen.isEmpty()) return refuse("请选择保养项目");
			p.put("chosen", chosen);
			p.put("status", 1);
			return ok();
		});
		srv.route("samePreserve", r -> {
			Map<String, Object> m = st.find("old_mileages", "mileage_id", r.param("mileage_id"));
			Map<String, Object> pr = st.find("old_prices", "price_id", r.param("price_id"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : st.list("old_preserves")) {
				Map<String, Object> car = NewContentEndpoints.car(st, s(p, "car_type_id"));
				long mileage = num(s(p, "mileage")), price = total(st, p);
				if (!r.param("brand_id").isEmpty() && (car == null || !r.param("brand_id").equals(s(car, "brand_id")))) continue;
				if (m != null && (mileage < num(s(m, "min")) || mileage >= num(s(m, "max")))) continue;
				if (pr != null && (price < num(s(pr, "min")) || price >= num(s(pr, "max")))) continue;
				out.add(program(st, p));
			}
			return ok(out);
		});
		srv.route("getProductList", r -> {
			Map<String, Object> item = st.find("old_preserve_items", "item_id", r.param("preserve_item_id"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			if (item != null) {
				for (Object id : NewContentEndpoints.list(item, "products")) out.add(product(st, String.valueOf(id)));
			}
			return ok(out);
		});

		// ---- merchants ----
		// the merchants that carry products of the program's due items, priced at those products
		srv.route("getMerchantList", r -> {
			Map<String, Object> p = st.find("old_preserves", "preserve_id", r.param("preserve_id"));
			if (p == null) return refuse("方案不存在");
			List<String> due = dueProducts(st, p);
			double[] from = lngLat(r.param("latitude"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : st.list("old_merchants")) {
				List<Object> has = new ArrayList<Object>(NewContentEndpoints.list(m, "products"));
				has.retainAll(due);
				if (!has.isEmpty()) out.add(merchant(st, m, has, from, false));
			}
			Comparator<Map<String, Object>> order;
			if ("price".equals(r.param("type"))) {
				order = Comparator.comparingLong(m -> num(s(m, "price")));
			} else if ("grade".equals(r.param("type"))) {
				order = Comparator.comparingLong(m -> -num(s(m, "star")));
			} else {
				order = Comparator.comparingDouble(m -> (Double) m.get("meters"));
			}
			out.sort(order);
			for (Map<String, Object> m : out) m.remove("meters");
			return ok(out);
		});
		srv.route("getMerchantInfo", r -> {
			Map<String, Object> m = st.find("old_merchants", "id", r.param("merchant_id"));
			if (m == null) return refuse("商家不存在");
			Map<String, Object> v = merchant(st, m, NewContentEndpoints.list(m, "products"), lngLat(r.param("latitude")), true);
			v.remove("meters");
			return ok(v);
		});
		srv.route("getMerchantCommentList", r -> {
			List<Map<String, Object>> out = pick(st.where("old_merchant_comments", "merchant_id", r.param("merchant_id")), "id", "content", "star", "created_at");
			out.sort((a, b) -> s(b, "created_at").compareTo(s(a, "created_at")));
			return ok(out);
		});
		srv.route("addMerchantComment", r -> {
			if (st.user(r.userId) == null) return refuse("请先登录");
			if (st.find("old_merchants", "id", r.param("merchant_id")) == null) return refuse("商家不存在");
			int star = r.intParam("star", 0);
			if (star < 1 || star > 5) return refuse("请选择评分");
			st.add("old_merchant_comments", map("merchant_id", r.param("merchant_id"), "user_id", r.userId, "content", r.param("content"),
					"star", star, "created_at", StubStore.now()));
			return ok();
		});

		// ---- home detection orders ----
		srv.route("orderCheck", r -> {
			if (st.user(r.userId) == null) return refuse("请先登录");
			Map<String, Object> car = NewContentEndpoints.car(st, r.param("car_type_id"));
			if (car == null) return refuse("请选择车型");
			for (String k : new String[] {"car_number", "serve_date", "address", "username", "telephone"}) {
				if (r.param(k).trim().isEmpty()) return refuse("预约信息不完整");
			}
			Map<String, Object> o = st.add("old_orders", map("order_id", st.nextId("old_orders", "order_id"), "user_id", r.userId,
					"status", 0, "car_type", s(car, "brand_name") + " " + s(car, "series_name") + " " + s(car, "type_name"),
					"car_number", r.param("car_number"), "order_time", r.param("serve_date"), "address", r.param("address"),
					"linkman", r.param("username"), "telephone", r.param("telephone"), "scheme_number", r.param("scheme_number"),
					"engineer_name", "张师傅", "engineer_mobile", "13700000000", "remark", ""));
			Map<String, Object> answer = ok(map("order_id", s(o, "order_id")));
			answer.put("message", "预约成功，客服会尽快与您联系");
			return answer;
		});
		srv.route("orderCheckList", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : st.where("old_orders", "user_id", r.param("user_id"))) {
				Map<String, Object> v = pick(o, "order_id", "car_type", "car_number", "order_time", "status");
				v.put("status_name", STATUS[(int) num(s(o, "status"))]);
				out.add(0, v);
			}
			return ok(out);
		});
		srv.route("orderCheckInfo", r -> {
			Map<String, Object> o = st.find("old_orders", "order_id", r.param("order_id"));
			if (o == null || !s(o, "user_id").equals(r.param("user_id"))) return refuse("预约不存在");
			return ok(pick(o, "order_id", "status", "car_type", "car_number", "order_time", "address", "engineer_name", "engineer_mobile", "remark"));
		});
	}

	/** Order states as ReserveDetectionDetailActivity shows them. */
	private static final String[] STATUS = {"已提交", "已确认", "检测中", "已取消", "已完成"};

	/** A refusal whose message util.request.ParserJsonUtil shows. */
	static Map<String, Object> refuse(String message) {
		return fail(1010, message);
	}

	/** The older answer page: the questions the user asked through addQuestion, newest first, with their answers. */
	static String answersPage(StubStore st, String userId) {
		StringBuilder b = new StringBuilder();
		for (Map<String, Object> a : NewEndpoints.newestFirst(st.where("old_answers", "user_id", userId), "question_date")) {
			b.append("<h2>").append(NewContentEndpoints.esc(s(a, "question"))).append("</h2><p>").append(NewContentEndpoints.esc(s(a, "question_date"))).append("</p>");
			if (!s(a, "answer").isEmpty()) b.append("<p>").append(NewContentEndpoints.esc(s(a, "answer_user") + "答：" + s(a, "answer"))).append("</p>");
		}
		return NewContentEndpoints.html("问答", b.length() == 0 ? "<p>还没有问答</p>" : b.toString());
	}

	private static Object feedback(StubStore st, StubRequest r) {
		if (r.param("content").trim().isEmpty()) return refuse("请填写反馈内容");
		st.add("feedback", map("user_id", r.param("user_id"), "content", r.param("content"), "date", StubStore.now()));
		return ok();
	}

	private static boolean checkCode(StubStore st, String phone, String code) {
		String sent = st.smsCode(phone);
		if (sent == null || !sent.equals(code.trim())) return false;
		st.takeSmsCode(phone);
		return true;
	}

	/** The user as the older screens' model.User and model.UserInfo read it (field names). */
	private static Map<String, Object> oldUser(StubStore st, Map<String, Object> u) {
		Map<String, Object> car = NewContentEndpoints.car(st, s(u, "car_type_id"));
		Map<String, Object> v = map("userId", s(u, "user_id"), "telephone", s(u, "account"), "nickName", s(u, "nickname"),
				"headUrl", s(u, "avatar"), "curMileage", s(u, "mileage"), "lastMileage", s(u, "last_mileage"), "carType", "");
		if (car != null) {
			v.put("carBrandId", s(car, "brand_id"));
			v.put("carSeriesId", s(car, "series_id"));
			v.put("carTypeId", s(car, "type_id"));
			v.put("carType", s(car, "brand_name") + " " + s(car, "series_name") + " " + s(car, "type_name"));
		}
		return v;
	}

	private static List<Map<String, Object>> pick(List<Map<String, Object>> list, String... keys) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list) out.add(pick(m, keys));
		return out;
	}

	private static Map<String, Object> pick(Map<String, Object> m, String... keys) {
		Map<String, Object> v = map();
		for (String k : keys) v.put(k, m.get(k) instanceof Boolean ? m.get(k) : s(m, k));
		return v;
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> product(StubStore st, String id) {
		return pick(st.find("old_products", "product_id", id), "product_id", "product_name", "product_price");
	}

	/**
	 * An item's state at this mileage, as ProgramDetectionExpandAdapter shows it: 1 due now (a service
	 * point passed less than a fifth of the interval ago), 4 reminder (the next point is less than a
	 * fifth away), 2 free home detection, 3 normal.
	 */
	private static int itemStatus(Map<String, Object> item, long mileage) {
		if (bool(item, "check")) return 2;
		long interval = num(s(item, "interval"));
		if (interval <= 0) return 3;
		long rest = mileage % interval;
		if (mileage >= interval && rest < interval / 5) return 1;
		if (rest >= interval - interval / 5) return 4;
		return 3;
	}

	/** The plan as CarPreserve.parserFromJson reads it: systems, categories, items. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> plan(StubStore st, Map<String, Object> p) {
		long mileage = num(s(p, "mileage"));
		Map<String, Object> chosen = p.get("chosen") instanceof Map ? (Map<String, Object>) p.get("chosen") : map();
		Map<String, Map<String, List<Map<String, Object>>>> systems = new LinkedHashMap<String, Map<String, List<Map<String, Object>>>>();
		int number = 0;
		for (Map<String, Object> item : st.list("old_preserve_items")) {
			int status = itemStatus(item, mileage);
			if (status == 1) number++;
			Map<String, Object> v = map("item_id", s(item, "item_id"), "item_name", s(item, "item_name"), "item_label", s(item, "item_label"),
					"item_remark", s(item, "item_remark"), "item_status", status);
			List<Object> products = NewContentEndpoints.list(item, "products");
			String productId = chosen.containsKey(s(item, "item_id")) ? s(chosen, s(item, "item_id")) : products.isEmpty() ? "" : String.valueOf(products.get(0));
			if (!productId.isEmpty()) {
				Map<String, Object> pr = product(st, productId);
				v.put("product", map("id", s(pr, "product_id"), "name", s(pr, "product_name"), "price", s(pr, "product_price")));
			}
			systems.computeIfAbsent(s(item, "system"), k -> new LinkedHashMap<String, List<Map<String, Object>>>())
					.computeIfAbsent(s(item, "category"), k -> new ArrayList<Map<String, Object>>()).add(v);
		}
		List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Map<String, List<Map<String, Object>>>> sys : systems.entrySet()) {
			List<Map<String, Object>> categories = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, List<Map<String, Object>>> c : sys.getValue().entrySet()) categories.add(map("name", c.getKey(), "items", c.getValue()));
			itemList.add(map("name", sys.getKey(), "items", categories));
		}
		return map("preserve_id", s(p, "preserve_id"), "car_type", carName(st, s(p, "car_type_id")), "mileage", s(p, "mileage"),
				"number", String.valueOf(number), "item_list", itemList);
	}

	/** The plan's price: the chosen (or first) product of every item due now. */
	private static long total(StubStore st, Map<String, Object> p) {
		long sum = 0;
		for (String id : dueProducts(st, p)) sum += num(s(product(st, id), "product_price"));
		return sum;
	}

	/** The ids of the chosen (or first) products of the plan's items due now. */
	@SuppressWarnings("unchecked")
	private static List<String> dueProducts(StubStore st, Map<String, Object> p) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> sys : (List<Map<String, Object>>) plan(st, p).get("item_list")) {
			for (Map<String, Object> c : (List<Map<String, Object>>) sys.get("items")) {
				for (Map<String, Object> item : (List<Map<String, Object>>) c.get("items")) {
					if ("1".equals(s(item, "item_status")) && item.get("product") != null) out.add(s((Map<String, Object>) item.get("product"), "id"));
				}
			}
		}
		return out;
	}

	/** The plan as Program.parserFromJson reads it (my plans, similar plans). */
	private static Map<String, Object> program(StubStore st, Map<String, Object> p) {
		long price = total(st, p);
		return map("preserve_id", s(p, "preserve_id"), "brand_icon", "", "car_type", carName(st, s(p, "car_type_id")),
				"mileage", s(p, "mileage"), "price", price == 0 ? "" : "￥" + price, "number", s(plan(st, p), "number"),
				"status", (int) num(s(p, "status")), "smart", (int) num(s(p, "smart")));
	}

	private static String carName(StubStore st, String typeId) {
		Map<String, Object> car = NewContentEndpoints.car(st, typeId);
		return car == null ? "" : s(car, "brand_name") + " " + s(car, "series_name") + " " + s(car, "type_name");
	}

	/** "longitude,latitude" as the older screens send it under "latitude"; null when unknown. */
	private static double[] lngLat(String v) {
		String[] p = v.split(",");
		try {
			double lng = Double.parseDouble(p[0]), lat = Double.parseDouble(p[1]);
			return lng == 0 && lat == 0 ? null : new double[] {lng, lat};
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** A merchant as Merchant / MerchantDetail read it, priced at the given products; "meters" is the sort key (removed before answering). */
	private static Map<String, Object> merchant(StubStore st, Map<String, Object> m, List<Object> priced, double[] from, boolean detail) {
		Map<String, Object> v = pick(m, "id", "icon", "name", "address", "longitude", "latitude");
		List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
		long price = 0;
		for (Object id : priced) {
			Map<String, Object> p = product(st, String.valueOf(id));
			products.add(p);
			price += num(s(p, "product_price"));
		}
		double meters = Double.MAX_VALUE;
		if (from != null) {
			double lat1 = Math.toRadians(from[1]), lat2 = Math.toRadians(Double.parseDouble(s(m, "latitude")));
			double dLng = Math.toRadians(Double.parseDouble(s(m, "longitude")) - from[0]);
			meters = 6371000 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng)));
		}
		v.put("distance", from == null ? "" : meters < 1000 ? Math.round(meters) + "m" : String.format("%.1fkm", meters / 1000));
		v.put("price", String.valueOf(price));
		v.put("insure", (int) num(s(m, "insure")));
		v.put("star", (int) num(s(m, "star")));
		v.put("comment_number", st.where("old_merchant_comments", "merchant_id", s(m, "id")).size());
		v.put("meters", meters);
		if (detail) {
			v.put("short_address", s(m, "short_address"));
			v.put("telephone", s(m, "telephone"));
			v.put("introduct", s(m, "introduct"));
			v.put("product", products);
		}
		return v;
	}
}
