/*
 * getRequestGetUrl and getRequestPostParams both start from the new sorted map of getSignedParams
 * and differ only in output: an encoded query string, or the form map itself.
 */
package com.car.slave.util.request;

import com.car.slave.application.Constant;
import com.car.slave.util.LogUtil;
import com.car.slave.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 接口参数签名：参数连同private_key按键名排序拼成"k=v&k=v"，取MD5小写作为sign，private_key不发送
 */
public class RequestUtil {

	/**
	 * GET地址：url + "?" + 签名后的参数
	 */
	public static String getRequestGetUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		try {
			for (Map.Entry<String, String> entry : getSignedParams(params).entrySet()) {
				// The first entry gets ? and later ones get &; keys and values are URL-encoded
				// here, while the sign was taken over the raw values.
				sb.append(sb.length() == url.length() ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append("=").append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		LogUtil.v("GET %s", sb);
		return sb.toString();
	}

	/**
	 * POST表单参数：签名后的参数
	 */
	public static TreeMap<String, String> getRequestPostParams(String url, Map<String, String> params) {
		TreeMap<String, String> signed = getSignedParams(params);
		LogUtil.v("POST %s %s", url, signed);
		return signed;
	}

	private static TreeMap<String, String> getSignedParams(Map<String, String> params) {
		TreeMap<String, String> map = new TreeMap<String, String>();
		if (params != null) {
			map.putAll(params);
		}
		// TreeMap order means the same params give the same sign, whatever order the caller added
		// them in.
		map.put("private_key", Constant.clientSecret());
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
		}
		// Drops the last &; the text is never empty here because private_key was just added.
		sb.delete(sb.length() - 1, sb.length());
		map.put("sign", Md5Util.getMD5LowerCase(sb.toString()));
		map.remove("private_key");
		return map;
	}
}
