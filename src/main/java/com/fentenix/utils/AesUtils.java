/*
 * AES-128 in CBC mode with PKCS5 padding, plus a per-process session key. generateKey builds a
 * 16-character key once and keeps returning it. encrypt prepends a fresh random 16-byte IV to the
 * ciphertext, and decrypt expects that same layout.
 */
package com.fentenix.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5Padding; the random IV is written in front of the ciphertext.
 */
public class AesUtils {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * The key uses 16 characters from KEY_CHARS, all ASCII, so it yields 16 bytes when encoded,
	 * the size AES-128 needs.
	 */
	private static final int KEY_LENGTH = 16;
	private static final int IV_LENGTH = 16;
	private static final SecureRandom random = new SecureRandom();

	private static String sessionKey;

	/**
	 * 生成会话秘钥：进程内只生成一次，之后每次返回同一个，服务器用它加密应答
	 */
	public static synchronized String generateKey() {
		// The key is built lazily under the class lock, so concurrent first calls still get one
		// and the same key.
		if (sessionKey == null) {
			StringBuilder sb = new StringBuilder(KEY_LENGTH);
			for (int i = 0; i < KEY_LENGTH; i++) {
				sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
			}
			sessionKey = sb.toString();
		}
		return sessionKey;
	}

	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new random IV on each call makes equal inputs encrypt to different outputs.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		// For example, 20 bytes of data pad to 32 bytes of ciphertext, and the result is 16 + 32 =
		// 48 bytes.
		byte[] result = new byte[IV_LENGTH + body.length];
		System.arraycopy(iv, 0, result, 0, IV_LENGTH);
		System.arraycopy(body, 0, result, IV_LENGTH, body.length);
		return result;
	}

	public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The first 16 bytes are read as the IV, so data must be at least that long.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
				new IvParameterSpec(data, 0, IV_LENGTH));
		// Only the bytes after the IV are decrypted, and a wrong key or padding makes doFinal
		// throw.
		return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
	}
}
