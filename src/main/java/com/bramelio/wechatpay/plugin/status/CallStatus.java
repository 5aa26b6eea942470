/*
 * Four call outcomes (success, fail, cancel, unknown), each with a label and a two-digit code from
 * "00" to "03".
 */
package com.bramelio.wechatpay.plugin.status;

public enum CallStatus {
    CALL_MHT_SUCCESS("交易成功", "00"),
    CALL_MHT_FAIL("交易失败", "01"),
    CALL_MHT_CANCEL("交易取消", "02"),
    CALL_MHT_UNKNOWN("交易未知", "03");
    private String name = null;
    private String code = null;
    CallStatus(String name, String code){
        this.code = code;
        this.name = name;
    }

    public final String getCode() {
        return code;
    }
}
