package com.bramelio.wechatpay.plugin.config;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the WeChat pay plugin's settings, which can't be had here: the names of the fields
 * that may be left out of a request and of the text to sign when they are blank. Every other field
 * of RequestParams is required (as WeChatPayApi checks).
 */
public final class PluginConfig {

    public static final List<String> optionalFields = Arrays.asList("payChannelType");
}
