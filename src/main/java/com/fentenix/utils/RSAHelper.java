/*
 * RSA helpers for encryption, signing and verifying. Keys arrive as Base64 strings and are parsed
 * on every call, X.509 for public keys and PKCS#8 for private ones. Outputs are Base64 without
 * line breaks. Text is always turned into bytes as UTF-8 before any RSA step.
 */
package com.fentenix.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA工具：公钥为Base64的X.509格式，私钥为Base64的PKCS#8格式
 */
public class RSAHelper {
	private static final String ALGORITHM = "RSA";
	/**
	 * With PKCS#1 padding, one block holds at most the key size minus 11 bytes, which is 245 bytes
	 * for a 2048-bit key. Longer data makes doFinal throw.
	 */
	private static final String CIPHER = "RSA/ECB/PKCS1Padding";
	private static final String SIGN_ALGORITHM = "SHA256withRSA";
	private static final String CHARSET = "UTF-8";

	/**
	 * 公钥加密，返回Base64密文
	 */
	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		Cipher cipher = Cipher.getInstance(CIPHER);
		cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(publicKey));
		// NO_WRAP keeps the ciphertext on one line without a trailing newline.
		return Base64.encodeToString(cipher.doFinal(data.getBytes(CHARSET)), Base64.NO_WRAP);
	}

	/**
	 * 私钥签名(PKCS#1 v1.5)，返回Base64签名
	 */
	public static String signForPKCS1(String content, String privateKey) throws Exception {
		// The key is decoded with Base64.DEFAULT, which also accepts keys that contain line
		// breaks.
		PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initSign(key);
		signature.update(content.getBytes(CHARSET));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	/**
	 * 公钥验签
	 */
	public static boolean verify(String content, String publicKey, String sign) throws Exception {
		Signature signature = Signature.getInstance(SIGN_ALGORITHM);
		signature.initVerify(getPublicKey(publicKey));
		signature.update(content.getBytes(CHARSET));
		// A signature that does not match returns false. Text that is not valid Base64 makes
		// Base64.decode throw instead.
		return signature.verify(Base64.decode(sign, Base64.DEFAULT));
	}

	/**
	 * The key is parsed again on every call, and nothing is cached between calls.
	 */
	private static PublicKey getPublicKey(String publicKey) throws Exception {
		return KeyFactory.getInstance(ALGORITHM).generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
	}
}
