package com.bramelio.wechatpay.plugin.device.request;

import com.bramelio.wechatpay.plugin.device.info.PayRequestInfo;

import java.io.Serializable;

/**
 * Stand-in for the WeChat pay plugin's payment request, which can't be had here: the merchant's app
 * ID and channel type with the device data, as PayRequestBuilder puts them together.
 */
public class RequestInfo implements Serializable {

    public String appId;
    public String payChannelType;
    public PayRequestInfo deviceInfo;
}
