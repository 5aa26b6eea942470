/*
 * Keeps one shared instance holding the page passed to init (also used as its Context), the pay
 * request, the order number and flags that callers set and read. isPresetParams and
 * hasRequiredParams always give false here.
 */
package com.bramelio.wechatpay.plugin.manager.state;

import android.app.Activity;
import android.content.Context;

import com.bramelio.wechatpay.plugin.device.request.RequestInfo;

/**
 * Stand-in for the WeChat pay plugin's state, which can't be had here: the page the plugin was
 * started from (set by WechatPayPlugin.init), the request built from the device data, and the flags
 * WeChatPayApi and MerchantTools keep.
 */
public final class PayStateManager {

    private static final PayStateManager instance = new PayStateManager();

    private Context context;
    private Activity activity;
    private boolean initialized;
    private boolean mainThreadChecked;
    private boolean permissionChecked;
    private boolean channelTypeChecked;
    private boolean clientChecked;
    private boolean libraryLoaded;
    private boolean paying;
    private boolean preSignCalled;
    private boolean preSignSuccess;
    private RequestInfo payRequest;
    private String mhtOrderNo;

    public static PayStateManager getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
        this.context = activity;
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The plugin's preset mode (parameters handed over before pay) is not part of this stand-in:
     * the parameters always come with pay.
     */
    public boolean isPresetParams() {
        return false;
    }

    public boolean hasRequiredParams() {
        return false;
    }

    public boolean isMainThreadChecked() {
        return mainThreadChecked;
    }

    public void setMainThreadChecked(boolean mainThreadChecked) {
        this.mainThreadChecked = mainThreadChecked;
    }

    public boolean isPermissionChecked() {
        return permissionChecked;
    }

    public void setPermissionChecked(boolean permissionChecked) {
        this.permissionChecked = permissionChecked;
    }

    public void setChannelTypeChecked(boolean channelTypeChecked) {
        this.channelTypeChecked = channelTypeChecked;
    }

    public boolean isClientChecked() {
        return clientChecked;
    }

    public void setClientChecked(boolean clientChecked) {
        this.clientChecked = clientChecked;
    }

    public boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public void setLibraryLoaded(boolean libraryLoaded) {
        this.libraryLoaded = libraryLoaded;
    }

    public RequestInfo getPayRequest() {
        return payRequest;
    }

    public void setPayRequest(RequestInfo payRequest) {
        this.payRequest = payRequest;
    }

    public void setMhtOrderNo(String mhtOrderNo) {
        this.mhtOrderNo = mhtOrderNo;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    public void setPreSignCalled(boolean preSignCalled) {
        this.preSignCalled = preSignCalled;
    }

    public void setPreSignSuccess(boolean preSignSuccess) {
        this.preSignSuccess = preSignSuccess;
    }
}
