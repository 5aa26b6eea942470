/*
 * Return codes for order responses, compared with the RetCode read into ABSHeader. Negative values
 * are client-side states, with -1 matching the header's default. 0 is success, and the rest are
 * server codes grouped by command. Several names share one value (1001 four times, 6707 three
 * times, 6010 three times), so a code cannot tell those cases apart, and a switch can hold only
 * one case per value.
 */
package com.fentenix.interfaces.network.protocol.payhubCode;

public class OrderRetCode {

	/**
	 * 网络连接异常
	 */
	public static final int RETCODE_NETWORK_EXCEPTION = -1;
	/**
	 * 网络连接异常，未鉴权
	 */
	public static final int RETCODE_UNNCONNECT = -2;
	/**
	 * 请求网络时异常和未获取到正常的RetCode时取该值
	 */
	public static final int RETCODE_NETWORK_EXCEPTION_NO_RESP = -99;
	/**
	 * 成功
	 */
	public static final int SUCCESS = 0;

	// *************************COMMAND-1000****************************/
	/** 数据解密验证错误 */
	public static final int DATA_DECIPHER_ERROR = 1001;
	/** 数据签名验证错误 */
	public static final int DATA_SIGN_ERROR = 1001;
	/** 消息格式校验错误 */
	public static final int COMMAND_FORMAT_ERROR = 1001;
	/** 指令不存在 */
	public static final int COMMAND_ID_DONT_EXIST = 1001;

	/** 充值秘钥不存在 */
	public static final int CHARGE_PRIVATEKEY = 1009;
	/** APPID非正常,操作频繁 */
	public static final int OPERATION_FREQUENT = 1010;
	/** 系统异常 */
	public static final int SYSTEM_ERROR = 1000;

	// **************************COMMAND-6000****************************/
	/** 网关服务异常 */
	public static final int GATEWAY_EXCEPTION = 6010;

	// **************************COMMAND-6032****************************/
	/** 面值或卡密错误 */
	public static final int CARD_DENOMINATION_OR_PASSWD_DIFFER = 6701;
	/** 不支持的卡类型或面值 */
	public static final int NONSUPPORT_CARDTYPE_OR_DENOMINATION = 6702;
	/** 卡密错误或无效卡 */
	public static final int PASSWD_OR_CARD_INVALID = 6700;
	/** 卡密重复使用，为固定值 */
	public static final int CARD_PASSWORD_REUSE_ERROR = 6703;
	/** 订单重复使用 */
	public static final int CARD_ORDER_REPEAT_ERROR = 305;
	/** 卡频繁提交 */
	public static final int CARD_COMMIT_FREQUENTLY = 6705;
	/** 一天内同一串号提交错误超过三次 */
	public static final int CARD_IN_ONE_DAY_SERIES_COMMIT_ERROR = 6706;
	/** 卡正在使用 */
	public static final int CARD_USING = 309;
	/** 卡已使用 */
	public static final int CARD_USED = 6707;
	/** 卡已冻结 */
	public static final int CARD_FREEZE = 6707;
	/** 无效充值卡 */
	public static final int CARD_INVALID = 6707;
	/** 卡类型或面值错误 */
	public static final int CARDTYPE_OR_DENOMINATION = 6708;
	/** 网关异常 */
	public static final int GATEWAY_ERROR = 6010;
	/** 预付费卡金额不足 */
	public static final int INSUFFICIENT_CARDBALANCE__PREPAID_VIRTUALACCOUNT = 6903;
	
	//**************************COMMAND-6003****************************/
	/** 不支持的充值类型 */
	public static final int DONT_SUPPORT_PAYTYPE = 6010;
	/** 充值扩展参数错误 */
	public static final int PAYPARAM_EXT_ERROR = 6000;
	
	//**************************COMMAND-6042****************************/
	/** 协议支付，卡超期 */
	public static final int BINDCARD_EXPIRE_REPAY = 6420;
	/** 协议支付，不支持再次支付 */
	public static final int BINDCARD_DONT_SUPPORT_TRUST_REPAY = 6421;
	
	/**
	 * REBUILD_TOKEN 2020 sits outside the command-grouped blocks and has no description here.
	 */
	public static final int REBUILD_TOKEN = 2020;
	
	/**
	 * ORDER_DEALING 6111 and ORDER_SUCCESS 6110 are adjacent but distinct states, so test each one
	 * exactly rather than by range.
	 */
	public static final int ORDER_DEALING = 6111;
	
	/**
	 * ORDER_DONT_EXIST here is 4101, while QueryRetCode uses the same name for 6902, so compare
	 * against the class that matches the response being handled.
	 */
	public static final int ORDER_SUCCESS= 6110;
	/**订单不存在**/
	public static final int ORDER_DONT_EXIST = 4101;

}
