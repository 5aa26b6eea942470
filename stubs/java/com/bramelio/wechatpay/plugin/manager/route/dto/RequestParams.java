package com.bramelio.wechatpay.plugin.manager.route.dto;

import java.io.Serializable;

/**
 * Stand-in for the WeChat pay plugin's payment parameters, which can't be had here: the fields the
 * plugin's own code reads. RequestParamsParser fills them by name from the pay parameter text, so
 * each is a String.
 */
public class RequestParams implements Serializable {

    public String appId;
    public String mhtOrderNo;
    public String mhtOrderName;
    public String mhtOrderType;
    public String mhtCurrencyType;
    public String mhtOrderAmt;
    public String mhtOrderDetail;
    public String mhtOrderStartTime;
    public String notifyUrl;
    public String mhtCharset;
    public String payChannelType;
}
