package com.bramelio.wechatpay.plugin.manager.route.impl;

import com.bramelio.wechatpay.plugin.manager.route.dto.ResponseParams;

/**
 * Stand-in for the WeChat pay plugin's result receiver, which can't be had here: the merchant's
 * page implements it to get the answer of a payment.
 */
public interface ReceivePayResult {

    void onBramelioTransResult(ResponseParams responseParams);
}
