package com.car.slave.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's own HTTP server (Constant.host(), serviceCard(), qaUrl()), on the JDK's
 * com.sun.net.httpserver. It keeps its data in a StubStore loaded from stubs/stub-data.json and
 * answers the routes that NewEndpoints, OldEndpoints and ImEndpoints register.
 */
public class StubServer {

	/** One route: the returned Object is sent as JSON, a String as text/HTML, a byte[] as a file. */
	public interface Endpoint {
		Object handle(StubRequest r) throws Exception;
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static volatile StubServer running;

	public final StubStore store;
	private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
	private final Map<String, Boolean> signed = new LinkedHashMap<String, Boolean>();
	private HttpServer http;
	private ExecutorService pool;

	private StubServer(StubStore store) {
		this.store = store;
	}

	/** The secret that BaseRequest signs with, as Constant.clientSecret() reads it. */
	public static String secret() {
		return System.getProperty("car.secret", "car-slave-stub-secret");
	}

	/** Starts a server on the port (0 picks a free one) with fresh data from the data file. */
	public static StubServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://" + System.getProperty("car.server", "127.0.0.1") + ":" + http.getAddress().getPort() + "/";
		StubServer s;
		try {
			s = new StubServer(StubStore.load(System.getProperty("car.stub.data", "stubs/stub-data.json"), base));
		} catch (IOException | RuntimeException e) {
			http.stop(0);
			throw e;
		}
		s.http = http;
		NewEndpoints.register(s);
		OldEndpoints.register(s);
		ImEndpoints.register(s);
		http.createContext("/", s::serve);
		s.pool = Executors.newFixedThreadPool(4, task -> {
			Thread t = new Thread(task, "stub-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(s.pool);
		http.start();
		running = s;
		return s;
	}

	/** The server started last in this JVM, or null. */
	public static StubServer running() {
		return running;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		if (running == this) running = null;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Base URL ending in "/", e.g. http://127.0.0.1:18080/ */
	public String base() {
		return store.base;
	}

	/** A route whose requests must carry BaseRequest's sign. A path ending in "*" matches by prefix. */
	public void route(String path, Endpoint e) {
		routes.put(path, e);
		signed.put(path, true);
	}

	/** A route without sign check (pages, files, upload, requests that the app sends unsigned). */
	public void routeOpen(String path, Endpoint e) {
		routes.put(path, e);
		signed.put(path, false);
	}

	public List<String> paths() {
		return new ArrayList<String>(routes.keySet());
	}

	// ---- common answer shapes ----

	/** A JSON object from key, value, key, value... */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
		return m;
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 200);
		m.put("message", "");
		m.put("data", data);
		return m;
	}

	public static Map<String, Object> ok() {
		return ok(new LinkedHashMap<String, Object>());
	}

	/** Failure as the parsers read it: code != 200, text under "message" and "msg". */
	public static Map<String, Object> fail(int code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("message", message);
		m.put("msg", message);
		return m;
	}

	public static Map<String, Object> fail(String message) {
		return fail(400, message);
	}

	/** One page of a list by the request's page (from 1) and pagesize. */
	public static <T> List<T> page(List<T> all, StubRequest r, int defaultSize) {
		int size = Math.max(1, r.intParam("pagesize", defaultSize));
		int from = (Math.max(1, r.intParam("page", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
	}

	public static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** BaseRequest's sign: all params but sign, plus private_key, sorted, "k=v" joined by "&", MD5. */
	static boolean signOk(Map<String, String> params) {
		TreeMap<String, String> m = new TreeMap<String, String>(params);
		String sign = m.remove("sign");
		m.put("private_key", secret());
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : m.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return sign != null && sign.equals(md5(sb.toString()));
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private String match(String path) {
		if (routes.containsKey(path)) return path;
		String best = null;
		for (String p : routes.keySet()) {
			if (p.endsWith("*") && path.startsWith(p.substring(0, p.length() - 1)) && (best == null || p.length() > best.length())) best = p;
		}
		return best;
	}

	private void serve(HttpExchange ex) throws IOException {
		Object out;
		StubRequest r = null;
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = new LinkedHashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			r = new StubRequest(path, ex.getRequestMethod(), params, body, ex.getRequestHeaders(), store);
			String key = match(path);
			if (key == null) {
				r.status = 404;
				out = fail(404, "no such endpoint: " + path);
			} else if (signed.get(key) && !signOk(params)) {
				out = fail(401, "签名错误");
			} else {
				synchronized (store) {
					out = routes.get(key).handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (r != null) r.status = 500;
			out = fail(500, String.valueOf(e));
		}
		byte[] bytes;
		String contentType;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			contentType = r.contentType != null ? r.contentType : "application/octet-stream";
		} else if (out instanceof String) {
			bytes = ((String) out).getBytes(StandardCharsets.UTF_8);
			contentType = r != null && r.contentType != null ? r.contentType : "text/html; charset=utf-8";
		} else {
			bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
			contentType = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		if (r != null) {
			for (Map.Entry<String, String> h : r.responseHeaders.entrySet()) exactHeader(ex.getResponseHeaders(), h.getKey(), h.getValue());
		}
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(r == null ? 500 : r.status, head ? -1 : bytes.length);
		if (!head) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		}
		ex.close();
	}

	/**
	 * Sets a response header keeping the name's case. The JDK server writes names as "X-reqid", but
	 * the Qiniu SDK looks for "X-Reqid" exactly, so the name goes into the Headers' map unchanged.
	 */
	@SuppressWarnings("unchecked")
	static void exactHeader(Headers h, String name, String value) {
		try {
			Class<?> unsafe = Class.forName("sun.misc.Unsafe");
			Field f = unsafe.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			Object u = f.get(null);
			Object offset = unsafe.getMethod("objectFieldOffset", Field.class).invoke(u, Headers.class.getDeclaredField("map"));
			Map<String, List<String>> map = (Map<String, List<String>>) unsafe.getMethod("getObject", Object.class, long.class).invoke(u, h, offset);
			map.remove(name);
			h.remove(name);
			map.put(name, new ArrayList<String>(Collections.singletonList(value)));
		} catch (ReflectiveOperationException | RuntimeException e) {
			h.set(name, value);
		}
	}

	/** Starts the server on car.http.port (default 18080) and prints what it serves. */
	public static void main(String[] args) throws IOException {
		StubServer s = start(Integer.parseInt(System.getProperty("car.http.port", "18080")));
		System.out.println("stub server at " + s.base() + " (data " + System.getProperty("car.stub.data", "stubs/stub-data.json") + ")");
		for (String p : s.paths()) {
			System.out.println("  " + (s.signed.get(p) ? "signed " : "open   ") + s.base() + p);
		}
	}
}
