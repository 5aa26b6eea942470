/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as lowercase hexadecimal.
 */
package com.fentenix.core.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
	/**
	 * MD5 of the UTF-8 bytes, as 32 lowercase hex chars.
	 */
	public static String hash(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// High nibble first: byte 0x3a becomes "3" then "a", and the masks turn the
				// negative byte -1 into "ff".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
