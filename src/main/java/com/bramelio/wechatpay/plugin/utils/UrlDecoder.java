/*
 * Decodes one URL-encoded value as UTF-8, logging and returning "" if the charset is unsupported;
 * a malformed escape throws IllegalArgumentException to the caller.
 */
package com.bramelio.wechatpay.plugin.utils;

import com.bramelio.wechatpay.plugin.log.PluginLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 请求参数url解码辅助类
 */
public final class UrlDecoder {

    public static String decodeValue(String value) {
        String valStr = "";
        try {
            valStr = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            PluginLog.d("URL解码失败");
        }
        return valStr;
    }
}
