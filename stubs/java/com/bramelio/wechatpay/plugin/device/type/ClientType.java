package com.bramelio.wechatpay.plugin.device.type;

/**
 * Stand-in for the WeChat pay plugin's client types, which can't be had here.
 */
public enum ClientType {
    ANDROID
}
