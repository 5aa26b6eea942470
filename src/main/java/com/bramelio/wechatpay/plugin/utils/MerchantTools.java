/*
 * Wraps UTF-8 URL encoding and the building of the string to be signed, recording in
 * PayStateManager that pre-signing was attempted and whether it produced a string.
 */
package com.bramelio.wechatpay.plugin.utils;

import com.bramelio.wechatpay.plugin.config.PluginConfig;
import com.bramelio.wechatpay.plugin.manager.state.PayStateManager;
import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 封装商户对于加签和解签过程所必须的数据处理工具。
 */
public class MerchantTools {
    /**
     * 将参数使用UTF-8字符集进行编码。
     *
     * @param data 需要进行URL编码的数据。
     * @return 编码后的字符串，编码失败时返回null。
     */
    public static String urlEncode(String data) {
        try {
            // URLEncoder does form encoding, so a space becomes "+" rather than "%20".
            return URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 用于获得进行签名计算的字符串。
     *
     * @param params 请求参数集，关于参数结构的定义和说明详见{@link RequestParams}的定义。
     * @return 符合请求报文规范要求的字符串。
     */
    public static String generatePreSignMessage(RequestParams params) {
        // This flag is set before building, so it stays true even if buildSignMessage throws and
        // the success flag is never updated.
        PayStateManager.getInstance().setPreSignCalled(true);
        String data = SignatureBuilder.buildSignMessage(params, PluginConfig.optionalFields);
        if (data == null) {
            PayStateManager.getInstance().setPreSignSuccess(false);
        } else {
            PayStateManager.getInstance().setPreSignSuccess(true);
        }
        return data;
    }
}
