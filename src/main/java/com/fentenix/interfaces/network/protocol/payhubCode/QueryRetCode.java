/*
 * Return codes for query responses, sharing most names and values with OrderRetCode, including the
 * duplicated 1001, 6707 and 6010 values. It adds payment-state codes from 6900 to 6904. Per their
 * comments, 6900 and 6904 keep the cashier open, while 6901 closes it.
 */
package com.fentenix.interfaces.network.protocol.payhubCode;

/**
 * ORDER_DONT_EXIST is 6902 here but 4101 in OrderRetCode. Names such as SYSTEM_ERROR,
 * DONT_SUPPORT_PAYTYPE and ORDER_SUCCESS exist only there, so code moving between the two classes
 * must not assume the same constants or values. The 6900 to 6904 block is contiguous, with 6903
 * being the prepaid balance code declared earlier.
 */
public class QueryRetCode {
	// ***********************************系统异常*****************************/
	/** 网络异常 **/
	public static final int RETCODE_NETWORK_EXCEPTION = -1;
	/**
	 * 网络连接异常，未鉴权
	 */
	public static final int RETCODE_UNNCONNECT = -2;
	/**
	 * 请求网络时异常和未获取到正常的RetCode时取该值
	 */
	public static final int RETCODE_NETWORK_EXCEPTION_NO_RESP = -99;
	/** 成功 **/
	public static final int SUCCESS = 0;
	/** 数据解密验证错误 **/
	public static final int DATA_DECIPHER_ERROR = 1001;
	/** 数据签名验证错误 **/
	public static final int DATA_SIGN_ERROR = 1001;
	/** 消息格式校验错误 **/
	public static final int COMMAND_FORMAT_ERROR = 1001;
	/** 指令不存在 **/
	public static final int COMMAND_ID_DONT_EXIST = 1001;
	/** 充值秘钥不存在 **/
	public static final int CHARGE_PRIVATEKEY = 1009;
	/** APPID非正常,操作频繁 **/
	public static final int OPERATION_FREQUENT = 1010;
	
	// **************************COMMAND-6000****************************/
	/** 网关服务异常 **/
	public static final int GATEWAY_EXCEPTION = 6010;

	// **************************COMMAND-6032****************************/
	/** 面值或卡密错误 **/
	public static final int CARD_DENOMINATION_OR_PASSWD_DIFFER = 6701;
	/** 不支持的卡类型或面值 **/
	public static final int NONSUPPORT_CARDTYPE_OR_DENOMINATION = 6702;
	/** 卡密错误或无效卡 **/
	public static final int PASSWD_OR_CARD_INVALID = 6700;
	/** 卡密重复使用，为固定值 **/
	public static final int CARD_PASSWORD_REUSE_ERROR = 6703;
	/** 订单重复使用 **/
	public static final int CARD_ORDER_REPEAT_ERROR = 305;
	/** 卡频繁提交 **/
	public static final int CARD_COMMIT_FREQUENTLY = 6705;
	/** 一天内同一串号提交错误超过三次 **/
	public static final int CARD_IN_ONE_DAY_SERIES_COMMIT_ERROR = 6706;
	/** 卡正在使用 **/
	public static final int CARD_USING = 309;
	/** 卡已使用 **/
	public static final int CARD_USED = 6707;
	/** 卡已冻结 **/
	public static final int CARD_FREEZE = 6707;
	/** 无效充值卡 **/
	public static final int CARD_INVALID = 6707;
	/** 卡类型或面值错误 **/
	public static final int CARDTYPE_OR_DENOMINATION = 6708;
	/** 网关异常 **/
	public static final int GATEWAY_ERROR = 6010;
	/** 预付费卡金额不足 **/
	public static final int INSUFFICIENT_CARDBALANCE__PREPAID_VIRTUALACCOUNT = 6903;
	/** 扣费失败,不用关闭收银台，可继续充值 **/
	public final static int Code_NoPay = 6904;
	//**************************COMMAND-6042****************************/
	/** 协议支付，卡超期 */
	public static final int BINDCARD_EXPIRE_REPAY = 6420;
	/** 扣费中，不用关闭收银台，应提示位状态获取中 **/
	public final static int PAY_DEALING = 6900;
	/** 扣费异常,关闭收银台，重新登录 **/
	public final static int PAYEXECEPTION_EXIT_APP = 6901;
	/** 该笔订单号不存在 **/
	public final static int ORDER_DONT_EXIST = 6902;
	
}
