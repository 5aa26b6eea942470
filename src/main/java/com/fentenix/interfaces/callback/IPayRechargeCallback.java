package com.fentenix.interfaces.callback;

/**
 * 充值结果回调
 */
public interface IPayRechargeCallback {
	/**
	 * @param resultCode 充值结果码，0为成功
	 * @param signValue 成功时为充值后的应用豆余额
	 * @param resultInfo 结果说明
	 */
	public void onRechargeResult(int resultCode, String signValue, String resultInfo);
}
