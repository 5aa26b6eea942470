package com.fentenix.utils;

/**
 * 全局开关
 */
public class GlobalConfig {
	/**
	 * 调试模式：请求报文不做AES加密（见ABSCryptor），发布版本必须为false
	 */
	public static boolean debug = false;
}
