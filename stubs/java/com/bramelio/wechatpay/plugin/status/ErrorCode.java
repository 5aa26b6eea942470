package com.bramelio.wechatpay.plugin.status;

/**
 * Stand-in for the WeChat pay plugin's error codes, which can't be had here.
 */
public enum ErrorCode {
    PE007("未安装微信客户端");

    private final String errorMsg;

    ErrorCode(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
