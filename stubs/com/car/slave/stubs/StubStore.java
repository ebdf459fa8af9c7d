package com.car.slave.stubs;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-memory data of the replacement of the app's server, shared by all endpoint classes. Loaded
 * from the data file (JSON object of named lists; "{host}" in it stands for the server's base URL);
 * each named list holds maps of string values. Also keeps what runs produce: SMS codes and
 * uploaded files.
 */
public class StubStore {

	public final String base;
	private final Map<String, Object> data;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Uploaded files by key, served under files/KEY. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private StubStore(Map<String, Object> data, String base) {
		this.data = data;
		this.base = base;
	}

	public static StubStore load(String path, String base) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).replace("{host}", base);
		Map<String, Object> data = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
				.fromJson(text, new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
		return new StubStore(data, base);
	}

	/** The named list, made empty when the data file has none. */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String name) {
		Object l = data.get(name);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			data.put(name, l);
		}
		return (List<Map<String, Object>>) l;
	}

	/** First item whose key equals value (compared as text), or null. */
	public synchronized Map<String, Object> find(String list, String key, Object value) {
		for (Map<String, Object> m : list(list)) {
			if (str(m.get(key)).equals(str(value))) return m;
		}
		return null;
	}

	public synchronized List<Map<String, Object>> where(String list, String key, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : list(list)) {
			if (str(m.get(key)).equals(str(value))) out.add(m);
		}
		return out;
	}

	/** One more than the largest numeric value under key in the list. */
	public synchronized String nextId(String list, String key) {
		long max = 0;
		for (Map<String, Object> m : list(list)) {
			try {
				max = Math.max(max, Long.parseLong(str(m.get(key))));
			} catch (NumberFormatException e) {
				// ids that are not numbers don't count
			}
		}
		return String.valueOf(max + 1);
	}

	/** Adds the item, giving it the next numeric "id" when it has none. */
	public synchronized Map<String, Object> add(String list, Map<String, Object> item) {
		if (!item.containsKey("id")) item.put("id", nextId(list, "id"));
		list(list).add(item);
		return item;
	}

	public synchronized boolean remove(String list, Map<String, Object> item) {
		return list(list).remove(item);
	}

	public Map<String, Object> user(String userId) {
		return userId == null || userId.isEmpty() ? null : find("users", "user_id", userId);
	}

	/** The user holding this login token, or null (logout ends the token). */
	public Map<String, Object> userByToken(String token) {
		return token == null || token.isEmpty() ? null : find("users", "im_token", token);
	}

	public synchronized void putSmsCode(String phone, String code) {
		smsCodes.put(phone, code);
	}

	/** The SMS code last sent to the phone and not yet used, or null. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	synchronized String takeSmsCode(String phone) {
		return smsCodes.remove(phone);
	}

	public static String str(Object o) {
		if (o == null) return "";
		if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
		return String.valueOf(o);
	}

	public static String s(Map<String, Object> m, String key) {
		return m == null ? "" : str(m.get(key));
	}

	public static boolean bool(Map<String, Object> m, String key) {
		Object o = m.get(key);
		return o instanceof Boolean ? (Boolean) o : "1".equals(str(o)) || "true".equals(str(o));
	}

	private static SimpleDateFormat format() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm");
	}

	/** Now as the dates in the data are written, "yyyy-MM-dd HH:mm". */
	public static String now() {
		return format().format(new Date());
	}

	/** When an item happened: its "time" (epoch ms) if set, else its date under dateKey. */
	public static long when(Map<String, Object> m, String dateKey) {
		String t = s(m, "time");
		return t.isEmpty() ? time(s(m, dateKey)) : Long.parseLong(t);
	}

	/** A data date in epoch milliseconds, 0 when it can't be read. */
	public static long time(String date) {
		try {
			return format().parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
