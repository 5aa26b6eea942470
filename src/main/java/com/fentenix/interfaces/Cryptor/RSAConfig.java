/*
 * Holds the RSA public keys and key sequence number the cryptors use, starting from built-in
 * defaults that values stored in the PUBLIC_KEY_FILE preferences override. The single instance
 * registers itself as a change listener and reads each stored value in its constructor, so later
 * writes to those preferences update the volatile fields in place. Getters return whatever value
 * is current when called, and the modulus, exponent and repeat count are only stored and returned
 * here.
 */
package com.fentenix.interfaces.Cryptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;

/**
 * 公钥配置，从SharedPreferences读取并监听变化
 */
public class RSAConfig implements OnSharedPreferenceChangeListener {
	private volatile String publicModulus = "";// 公模
	private volatile String publicExponent = "";// 公指数
	private volatile String publicKeyAbs = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCmpIVZxolaMuPQwsgFCZhLBEzK0+S/TysP8fuOqWl7mo4KmN7ovcnP8jHAFZhEDJvHhiKKsoWPdK1Mweo8jny8dWPFWYmuVOaUMeKEn5mwNj1xpzHsptFAJJ71IOzXczraXLtHmsfJcnYfCjoDrn9WCp1kDqrg/AYuzBflKNVHSwIDAQAB";
	private volatile String publicKeyPwd = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDQO7t4PPuu984gJ55Pm11Bh3+4iC+S/QqZJmXhCvRGVq9IYWzD4MCwKhHn/Qdx9i2z5YqPNqeGXLHsXUirkZ7YDeZItOSt80HjqOkYcuphUnpX5kQkOauj5O38oBTVO4PO5UjakCDuGdem9DqMUBBQND0aDrfvuqWrXaj05b0ggQIDAQAB";

	public static String PUBLIC_KEY_FILE = "PUBLIC_KEY_FILE";
	public static String PUBLIC_MODULUS = "PUBLIC_MODULUS";
	public static String PUBLIC_EXPONENT = "PUBLIC_EXPONENT";

	public static String PUBLIC_KEY_abs = "AbsPublicKey";
	public static String PUBLIC_KEY_pwd = "PwdPublicKey";
	public static String PUBLIC_KEY_NUM = "KeySeq";

	String protocolVer = "001";

	/**
	 * Kept as text so getPublicKeyNum can left-pad it; a stored value replaces the default "3".
	 */
	volatile String publicKeyNum = "3";// 当前公钥号码

	private int repeatTimes = 1;

	private static RSAConfig instance = null;

	/**
	 * Created on first call; the constructor opens preferences at once, so DeviceInfo must already
	 * return a context by then.
	 */
	public static RSAConfig instance() {
		if (instance == null) {
			instance = new RSAConfig();
		}
		return instance;
	}

	private RSAConfig() {
		SharedPreferences sp = DeviceInfo.getInstance().getContext()
				.getSharedPreferences(PUBLIC_KEY_FILE, Context.MODE_PRIVATE);
		sp.registerOnSharedPreferenceChangeListener(this);
		// Each read falls back to the field's current value, so a key missing from the file keeps
		// the built-in default.
		publicModulus = sp.getString(PUBLIC_MODULUS, publicModulus);
		publicExponent = sp.getString(PUBLIC_EXPONENT, publicExponent);
		publicKeyAbs = sp.getString(PUBLIC_KEY_abs, publicKeyAbs);
		publicKeyPwd = sp.getString(PUBLIC_KEY_pwd, publicKeyPwd);
		publicKeyNum = sp.getString(PUBLIC_KEY_NUM, publicKeyNum);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equalsIgnoreCase(PUBLIC_MODULUS)) {
			publicModulus = sharedPreferences.getString(key, publicModulus);
		} else if (key.equalsIgnoreCase(PUBLIC_EXPONENT)) {
			publicExponent = sharedPreferences.getString(PUBLIC_EXPONENT, publicExponent);
		} else if (key.equalsIgnoreCase(PUBLIC_KEY_abs)) {
			publicKeyAbs = sharedPreferences.getString(PUBLIC_KEY_abs, publicKeyAbs);
		} else if (key.equalsIgnoreCase(PUBLIC_KEY_NUM)) {
			publicKeyNum = sharedPreferences.getString(PUBLIC_KEY_NUM, publicKeyNum);
		} else if (key.equalsIgnoreCase(PUBLIC_KEY_pwd)) {
			publicKeyPwd = sharedPreferences.getString(PUBLIC_KEY_pwd, publicKeyPwd);
		}
	}

	public String getPublicMudulus() {
		return publicModulus;
	}

	public String getPublicExponent() {
		return publicExponent;
	}

	public String getPublicKey_abs() {
		return publicKeyAbs;
	}
	public String getPublicKey_pwd(){
		return publicKeyPwd;
	}

	public String getProtocolVer() {
		return protocolVer;
	}

	/**
	 * Returns the sequence number left-padded with zeros to length; a longer value comes back
	 * unchanged. Example: "3" with length 4 gives "0003", and "12345" with length 4 stays "12345".
	 */
	public String getPublicKeyNum(int length) {
		if (publicKeyNum.length() == length) { return publicKeyNum; }
		return padLeft(new String(publicKeyNum), length);
	}

	/**
	 * Prepends one zero per missing character; empty input yields "" whatever the length.
	 */
	private static String padLeft(String str, int length) {
		if (TextUtils.isEmpty(str)) return "";
		int len = length - str.length();
		while (len > 0) {
			str = "0" + str;
			len--;
		}
		return str;
	}

	public int getRepeatTimes() {
		return repeatTimes;
	}

	public void setRepeatTimes(int times) {
		this.repeatTimes = times;
	}

}
