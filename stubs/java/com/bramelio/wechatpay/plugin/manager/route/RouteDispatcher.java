package com.bramelio.wechatpay.plugin.manager.route;

import com.bramelio.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.bramelio.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.wechatpay.plugin.status.CallStatus;

/**
 * Stand-in for the WeChat pay plugin's result route, which can't be had here. It hands each answer
 * to the receiver set through WechatPayPlugin.setCallResultReceiver. With no response (the plugin
 * failed before reaching WeChat) the answer is a failure carrying the error code and message.
 */
public final class RouteDispatcher {

    private static final RouteDispatcher instance = new RouteDispatcher();

    private ReceivePayResult receiver;

    public static RouteDispatcher getInstance() {
        return instance;
    }

    public void setReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
    }

    public void notifyResult(ResponseParams response, String errorCode, String errorMsg) {
        if (response == null) {
            response = new ResponseParams();
            response.respCode = CallStatus.CALL_MHT_FAIL.getCode();
            response.errorCode = errorCode;
            response.respMsg = errorMsg;
        }
        if (receiver != null) {
            receiver.onBramelioTransResult(response);
        }
    }
}
