package com.car.slave.stubs;

import com.sun.net.httpserver.Headers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the replacement of the app's server: path, method, params (query string and
 * form body), raw body, the caller's user id, and what the answer should carry besides its body.
 */
public class StubRequest {

	/** Path without the leading "/", e.g. "user/login". */
	public final String path;
	public final String method;
	public final Map<String, String> params;
	public final byte[] body;
	public final Headers headers;
	/** The user_id param when it names a known user (the app sends user_id with its requests), else null. */
	public final String userId;

	/** HTTP status, headers and content type of the answer (a String defaults to HTML, a byte[] to binary). */
	public int status = 200;
	public final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
	public String contentType;

	public StubRequest(String path, String method, Map<String, String> params, byte[] body, Headers headers, StubStore store) {
		this.path = path;
		this.method = method;
		this.params = params;
		this.body = body;
		this.headers = headers;
		String uid = params.get("user_id");
		this.userId = uid != null && store.user(uid) != null ? uid : null;
	}

	/** The param's value, "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(param(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public String header(String name) {
		return headers == null ? null : headers.getFirst(name);
	}
}
