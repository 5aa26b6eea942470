package com.fentenix.interfaces.callback;

/**
 * 支付结果回调
 */
public interface IPayResultCallback {
	/**
	 * @param resultCode 支付结果码，0为成功
	 * @param signValue 成功时为待验签的支付结果数据
	 * @param resultInfo 结果说明
	 */
	public void onPayResult(int resultCode, String signValue, String resultInfo);
}
