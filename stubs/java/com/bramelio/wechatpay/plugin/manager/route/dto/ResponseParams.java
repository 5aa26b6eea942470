package com.bramelio.wechatpay.plugin.manager.route.dto;

import java.io.Serializable;

/**
 * Stand-in for the WeChat pay plugin's answer to the merchant, which can't be had here. respCode
 * holds a CallStatus code ("00" paid, "01" failed, "02" cancelled, "03" unknown).
 */
public class ResponseParams implements Serializable {

    public String respCode;
    public String respMsg;
    public String errorCode;
}
