package com.bramelio.wechatpay.plugin.base;

/**
 * Stand-in for the WeChat pay plugin's base of its pay APIs, which can't be had here. WeChatPayApi
 * extends it; nothing of it is called.
 */
public abstract class BasePayPlugin {
}
