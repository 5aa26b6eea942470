/*
 * Integer result codes: negative values for network and connection failures, 0 for success, and
 * four-digit values for account, password, expiry and missing-parameter errors.
 */
package com.fentenix.interfaces.paycode;

public class OpenIDRetCode {

	public static final int RETCODE_NETWORK_EXCEPTION = -1;
	public static final int RETCODE_UNNCONNECT = -2;
	public static final int RETCODE_NETWORK_EXCEPTION_NO_RESP = -99;
	
	/**
	 * 登录成功
	 */
	public static final int SUCCESS = 0;
	
	/**
	 * 用户不存在
	 */
	public static final int ACCOUNT_INVALID = 2000;
	
	/**
	 * 密码不匹配
	 */
	public static final int PASSWORD_INVALID = 2002;
	
	/**
	 * 二维码过期
	 */
	public static final int DC_EXPIRED = 2010;
	
	/**
	 * 二维码不存在与本系统
	 */
	public static final int DC_INVALID = 2010;
	
	/**
	 * 系统侧参数错误,参数缺失
	 */
	public static final int CODE_MISS_PARAMER = 2004;
}
