/*
 * Shared static state and a text digest: two process-wide string maps that any screen may fill or
 * clear, and an MD5 helper that returns fixed-width hex.
 */
package com.velvilia.tools;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 各页面共用的用户信息、商场信息
 */
public class SystemUtils {
	public static Map<String, String> userInfo = new HashMap<String, String>();
	public static Map<String, String> marketInfo = new HashMap<String, String>();

	/**
	 * doc:MD5摘要（32位小写十六进制）
	 */
	public static String hashed(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the number positive, and %032x puts back the leading zeros that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
