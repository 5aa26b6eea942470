/*
 * Reports a payment's outcome, success or failure, with code and message.
 */
package com.telmevia.sdk;

/**
 * 支付结果回调
 *
 */
public interface PayResultCallback {

	/**
	 * 支付成功
	 */
	public void onPaySuccess(int resultCode,String message);

	public void onPayFaild(int resultCode,String message);
}
