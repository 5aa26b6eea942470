/*
 * Callback for callers, where onPayResult delivers a PayResult and onPayCancel signals a cancelled
 * payment.
 */
package com.bramelio.wechatpay.plugin.listener;

import com.bramelio.wechatpay.plugin.core.pay.result.PayResult;

/**
 * 支付结果监听器，实现此接口获取支付结果{@link PayResult}
 */
public interface PayResultListener {

    public void onPayResult(PayResult payResult);

    /**
     * 支付取消回调
     */
    public void onPayCancel();
}
