package com.bramelio.wechatpay.plugin.api;

import android.app.Activity;

import com.bramelio.wechatpay.plugin.manager.route.RouteDispatcher;
import com.bramelio.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.wechatpay.plugin.manager.state.PayStateManager;

/**
 * Stand-in for the WeChat pay plugin's entry point, which can't be had here (the plugin needs the
 * WeChat app). It drives the plugin's own WeChatPayApi: pay checks the payment and, when it
 * passes, opens the notify page; every answer reaches the receiver through RouteDispatcher.
 */
public class WechatPayPlugin {

    private static final WechatPayPlugin instance = new WechatPayPlugin();

    private final WeChatPayApi payApi = new WeChatPayApi();

    public static WechatPayPlugin getInstance() {
        return instance;
    }

    public WechatPayPlugin init(Activity activity) {
        PayStateManager.getInstance().init(activity);
        return this;
    }

    public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
        RouteDispatcher.getInstance().setReceiver(receiver);
        return this;
    }

    public void pay(String payParam) {
        if (payApi.validatePayment(PayStateManager.getInstance().getContext(), payParam)) {
            payApi.startNotifyActivity();
        }
    }
}
