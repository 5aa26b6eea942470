package com.bramelio.wechatpay.plugin.core.pay.result;

/**
 * Stand-in for the WeChat pay plugin's payment result, which can't be had here. Only the type is
 * named (by PayResultListener); none of its members are used.
 */
public class PayResult {
}
