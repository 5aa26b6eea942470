/*
 * Integer return codes for payment and recharge results. Values from -100 down mark general
 * outcomes such as failure, early close, staying on the current screen, an unsupported pay type or
 * a plugin update, 0 is success, and the rest are card, limit and order codes. Several names share
 * one value, so a comparison cannot tell them apart and a Java switch cannot list them as separate
 * cases.
 */
package com.fentenix.interfaces.paycode;

public class PayRetCode {
	/**
	 * 异常通用
	 */
	public static final int PAY_FAIL = -100; // 支付失败
	public static final int PAY_CANCEL = -101; // 提前关闭支付
	/**
	 * CancelQueryListener reports this code when the user stops querying from the retry dialog.
	 */
	public static final int PAY_CANCEL_QUERY = -1010; // 提前关闭查询
	public static final int STAY_CURRENT_UI = -102; // 留在当前界面
	public static final int STAY_CURRENT_UI1 = -112; // 停留在当前界面
	public static final int USER_SHOW_CONFIRMDLG = -103; // 用户显示确认提示框
	public static final int DONT_SUPPORT_PAYTYPE = -104; // 不支持支付的类型
	public static final int PLUGIN_UPDATE = -105; // 插件更新

	/**
	 * 支付返回码
	 */
	public static final int PAY_SUCCEED = 0; //充值成功

	public static final int OVERDUE_BINDED_CARD_320 = 6420;
	public static final int CANT_DEDUCT_FROM_CARD_321 = 6421;
	public static final int ORDER_IN_BUSSINESS_322 = 6900; // 订单处理中

	public static final int UNENOUGH_BALANCE_IN_CARD_317 = 6903;
	public static final int OVERFLOW_LIMIT_OF_BANK_123 = 123;

	/**
	 * Same value as ORDER_IN_BUSSINESS_322, so either name matches that code.
	 */
	public static final int CODE_6900 = 6900;

	/**
	 * The three card-status names below share 6999.
	 */
	public static final int OVERDUE_OF_CARD_330 = 6999;
	public static final int ILLEAL_STATUS_OF_CARD_331 = 6999;
	public static final int UNSPPORT_NETWORK_PAYMENT_332 = 6999; // 无法支付
	public static final int OVERFLOW_BINDING_CARD_LIMIT_333 = 6251;
	public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_TODAY_334 = 6254;
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_TODAY_335 = 6252;
	public static final int OVERFLOW_TIMES_LIMIT_OF_THIS_CARD_MONTH_336 = 6255;
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_MONTH_337 = 6253;
	public static final int OVERFLOW_PAYMENT_LIMIT_OF_THIS_CARD_IN_BANK_338 = 338;
	public static final int PHONENUM_OF_BINDED_CARD_HAS_CHANGED_339 = 339;

	/**
	 * The _34x limit names repeat the values of the _33x card-limit names above, pair by pair:
	 * 6251, 6254, 6252, 6255 and 6253.
	 */
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_PAY_340 = 6251; // 单笔支付超限
	public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_DAY_341 = 6254;
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_DAY_342 = 6252; // 单日支付超限
	public static final int OVERFLOW_TIMES_LIMIT_IN_ONE_MONTH_343 = 6255; // 单月支付次数超限
	public static final int OVERFLOW_PAYMENT_LIMIT_IN_ONE_MONTH_344 = 6253; //单月支付超限
	public static final int OVERFLOW_PAYMENT_AND_AUTH_PWD_350 = 6410;
	public static final int PASSWORD_AUTHED_FAILED_351 = 6411; //支付超限密码验证失败

	public static final int PAY_OR_CHARGE = 9876; // interfaces已调支付或内充接口
}
