/*
 * Returns the SHA-256 of a string's UTF-8 bytes as 64 lowercase hex digits, two per byte with the
 * high nibble first.
 */
package com.fentenix.utils;

import java.security.MessageDigest;

/**
 * 报文摘要：UTF-8文本的SHA-256，小写十六进制
 */
public class DigestUtils {

	public static String digest(String str) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		byte[] hash = md.digest(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (int i = 0; i < hash.length; i++) {
			// Masking with 0xF removes sign extension from negative bytes, so byte -1 gives "ff".
			sb.append(Character.forDigit((hash[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(hash[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
