/*
 * Builds a two-part encrypted envelope: the message, prefixed with its digest and '#', is
 * AES-encrypted with the key from AesUtils.generateKey, and that key is RSA-encrypted with the
 * configured public key. decrypt undoes only the AES layer, and both methods print exceptions and
 * return null.
 */
package com.fentenix.interfaces.Cryptor;

import android.util.Base64;

import com.fentenix.utils.AesUtils;
import com.fentenix.utils.DigestUtils;
import com.fentenix.utils.GlobalConfig;
import com.fentenix.utils.RSAHelper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ABSCryptor implements Cryptor {
	public final static String AES_DATA = "AES_DATA";
	public final static String RSA_DATA = "RSA_DATA";

	public final static char SPLIT = '#';
	public final static String DEFAULT_CHAR_SET = "UTF-8";

	/**
	 * Returns a map with AES_DATA and RSA_DATA, or null if any step throws. For "abc" the AES
	 * input is digest("abc") + "#abc".
	 */
	public Map encrypt(String str) {
		try {
			// 对data参数进行摘要,再以#拼接
			String strHash = DigestUtils.digest(str) + SPLIT + str;
			// 生成秘钥
			String strKey = AesUtils.generateKey();
			// AES算法Base64
			String strAES = Base64.encodeToString(AesUtils.encrypt(strHash.getBytes(),
					strKey.getBytes()), Base64.NO_WRAP);
			// 以RSA公钥加密秘钥
			String strRSA = RSAHelper.encryptByPublicKey(strKey, RSAConfig.instance()
					.getPublicKey_abs());
			Map map = new HashMap();
			// In debug mode AES_DATA carries the digest-prefixed text itself instead of its Base64
			// ciphertext.
			if (GlobalConfig.debug) {
				map.put(AES_DATA, strHash);
			} else {
				map.put(AES_DATA, strAES);
			}
			map.put(RSA_DATA, strRSA);
			return map;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Takes no-wrap Base64 ciphertext and returns the plaintext decoded with the platform default
	 * charset.
	 */
	public String decrypt(String strAES) {
		// generateKey() returns the same session key on every call, so this is the key encrypt()
		// sent and the server encrypted its reply with.
		String strKey = AesUtils.generateKey();
		byte[] bytAES = Base64.decode(strAES, Base64.NO_WRAP);
		try {
			return new String(AesUtils.decrypt(bytAES, strKey.getBytes()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
