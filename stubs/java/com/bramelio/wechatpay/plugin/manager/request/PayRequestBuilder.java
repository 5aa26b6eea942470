package com.bramelio.wechatpay.plugin.manager.request;

import com.bramelio.wechatpay.plugin.device.info.PayRequestInfo;
import com.bramelio.wechatpay.plugin.device.request.RequestInfo;

/**
 * Stand-in for the WeChat pay plugin's request builder, which can't be had here.
 */
public final class PayRequestBuilder {

    public static RequestInfo build(String appId, String payChannelType, PayRequestInfo payRequestInfo) {
        RequestInfo requestInfo = new RequestInfo();
        requestInfo.appId = appId;
        requestInfo.payChannelType = payChannelType;
        requestInfo.deviceInfo = payRequestInfo;
        return requestInfo;
    }
}
