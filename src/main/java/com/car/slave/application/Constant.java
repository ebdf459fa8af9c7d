/*
 * Builds server endpoints from JVM system properties, falling back to defaults for any property
 * that is unset. Each call rereads the properties, so a property set before a call takes effect
 * for that call.
 */
package com.car.slave.application;

/**
 * 服务器地址等常量。地址、端口和密钥来自系统属性，默认指向本机。
 */
public class Constant {

	private static String setting(String key, String def) {
		return System.getProperty(key, def);
	}

	private static String server() {
		// With no properties set, this yields the scheme, the default host, port 18080 and a
		// trailing slash; the other paths are appended after that slash.
		return "http://" + setting("car.server", "127.0.0.1") + ":" + setting("car.http.port", "18080") + "/";
	}

	/** 接口地址 */
	public static String host() {
		return server();
	}

	/** 客服名片接口地址 */
	public static String serviceCard() {
		return server() + "service/";
	}

	/** 问答页面地址 */
	public static String qaUrl() {
		return server() + "qa/page";
	}

	/** 即时通讯服务器 */
	public static String im() {
		return setting("car.server", "127.0.0.1");
	}

	public static int imPort() {
		// Throws NumberFormatException if car.im.port holds a non-numeric value.
		return Integer.parseInt(setting("car.im.port", "18081"));
	}

	/** 接口签名密钥 */
	public static String clientSecret() {
		return setting("car.secret", "car-slave-stub-secret");
	}

	public static String getMeiChatKey() {
		return setting("car.meichat.key", "");
	}
}
