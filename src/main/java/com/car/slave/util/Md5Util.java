/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 hex digits.
 */
package com.car.slave.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 */
public class Md5Util {

	/**
	 * 字符串UTF-8字节的MD5，小写十六进制
	 */
	public static String getMD5LowerCase(String val) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(val.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff widens the signed byte to 0 to 255, and %02x pads it to two digits, so
				// 10 prints 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
