/*
 * Encrypts a password with the configured password public key and prefixes a fixed marker; returns
 * null after logging if encryption throws.
 */
package com.fentenix.interfaces.Cryptor;

import com.fentenix.utils.LogUtils2;
import com.fentenix.utils.RSAHelper;

public class AesKeyCryptor {
	public static String encodePwd(String str) {
		String ret = "!!0001";
		String key = RSAConfig.instance().getPublicKey_pwd();
		String encodeStr;
		try {
			encodeStr = RSAHelper.encryptByPublicKey(str, key);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils2.log(e.toString());
			return null;
		}
		return ret + encodeStr;
	}
}
