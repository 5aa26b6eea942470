/*
 * Checks and then launches a WeChat payment. validatePayment runs a fixed chain of checks against
 * the shared PayStateManager singleton and returns false at the first failure, mostly after
 * showing a toast. On success it leaves the parsed RequestParams in this instance's field.
 * startNotifyActivity reads that field, so it must follow a true result from validatePayment on
 * the same instance. Several checks record a pass in a PayStateManager flag, and once that flag is
 * true, later calls skip the check.
 */
package com.bramelio.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.bramelio.wechatpay.plugin.base.BasePayPlugin;
import com.bramelio.wechatpay.plugin.core.env.EnvironmentChecker;
import com.bramelio.wechatpay.plugin.device.info.PayRequestInfo;
import com.bramelio.wechatpay.plugin.device.type.ClientType;
import com.bramelio.wechatpay.plugin.device.util.DeviceInfoUtil;
import com.bramelio.wechatpay.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity;
import com.bramelio.wechatpay.plugin.log.PluginLog;
import com.bramelio.wechatpay.plugin.manager.loader.DynamicLibLoader;
import com.bramelio.wechatpay.plugin.manager.request.PayRequestBuilder;
import com.bramelio.wechatpay.plugin.manager.route.RouteDispatcher;
import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;
import com.bramelio.wechatpay.plugin.manager.state.PayStateManager;
import com.bramelio.wechatpay.plugin.status.ErrorCode;
import com.bramelio.wechatpay.plugin.utils.QueryParser;
import com.bramelio.wechatpay.plugin.utils.RequestParamsParser;
import com.bramelio.wechatpay.plugin.view.ToastBuilder;

/**
 * 微信支付API
 */
public final class WeChatPayApi extends BasePayPlugin {
    /**
     * Set by validatePayment and read by startNotifyActivity. It is never cleared, so if para is
     * neither a String nor a RequestParams, the value left by an earlier call is used.
     */
    private RequestParams requestParams;

    /**
     * 校验前置条件
     */
    public final boolean validatePayment(Context context, Object para) {
        PayStateManager payStateManager = PayStateManager.getInstance();
        EnvironmentChecker environmentChecker = EnvironmentChecker.getInstance();
        //=================================判断是否对插件进行初始化=============================
        if (!payStateManager.isInitialized()) {

            new ToastBuilder(payStateManager.getContext()).setText("请先调用插件初始化方法").setDefaultStyle().create().show();

            return false;
        }
        // Passes when the current thread's name equals "main", ignoring case. After the first pass
        // the flag is set, so later calls skip the name test.
        if (!payStateManager.isMainThreadChecked() && !Thread.currentThread().getName().equalsIgnoreCase("main")) {
            new ToastBuilder(payStateManager.getContext()).setText("请在主线程调用插件").setDefaultStyle().create().show();
            payStateManager.setMainThreadChecked(false);
            return false;
        }
        payStateManager.setMainThreadChecked(true);
        //=================================判断是否添加所需权限=============================
        if (!payStateManager.isPermissionChecked() && !environmentChecker.hasPermissions(payStateManager.getContext())) {
            new ToastBuilder(payStateManager.getContext()).setText("请在AndroidManifest中添加所需权限").setDefaultStyle().create().show();
            payStateManager.setPermissionChecked(false);
            return false;
        }

        payStateManager.setPermissionChecked(true);

        // With preset params, the state manager's own required-param check applies here and the
        // per-field blank check below is skipped. Without preset params, only the per-field check
        // applies.
        if (payStateManager.isPresetParams() && !payStateManager.hasRequiredParams()) {
            new ToastBuilder(payStateManager.getContext()).setText("请传入必传参数后重试").setDefaultStyle().create().show();
            return false;
        }
        //=================================解析支付信息=============================
        //判断传入支付类型如果是String类型的则进行解析
        if (para instanceof String) {
            // A string the parser cannot turn into RequestParams yields null and fails at once
            // with its own message, instead of reaching the generic failure below.
            requestParams = RequestParamsParser.parseParams(String.valueOf(para));
            if (requestParams == null) {
                new ToastBuilder(payStateManager.getContext()).setText("支付信息解析失败").setDefaultStyle().create().show();
                return false;
            }
        }
        //如果直接是RequestParams类型的则直接赋值
        if (para instanceof RequestParams) {
            requestParams = (RequestParams) para;
        }
        // Null here means no earlier call left a value and para was neither a String nor a
        // RequestParams, for example null.
        if (requestParams == null) {
            new ToastBuilder(payStateManager.getContext()).setText("插件调起失败").setDefaultStyle().create().show();
            return false;
        }
        //校验必传参数，任一为空则失败
        if (!payStateManager.isPresetParams() && (QueryParser.isBlank(requestParams.appId) || QueryParser.isBlank(requestParams.mhtOrderNo) || QueryParser.isBlank(requestParams.mhtOrderName) ||
                QueryParser.isBlank(requestParams.mhtOrderType) || QueryParser.isBlank(requestParams.mhtCurrencyType) ||
                QueryParser.isBlank(requestParams.mhtOrderAmt) || QueryParser.isBlank(requestParams.mhtOrderDetail) ||
                QueryParser.isBlank(requestParams.mhtOrderStartTime) || QueryParser.isBlank(requestParams.notifyUrl) ||
                QueryParser.isBlank(requestParams.mhtCharset))) {
            // Each listed field must pass QueryParser.isBlank as not blank, so a single missing
            // field such as notifyUrl rejects the payment.
            new ToastBuilder(payStateManager.getContext()).setText("请传入必传参数后重试").setDefaultStyle().create().show();
            return false;
        }

        //采集设备信息并生成请求数据
        if (payStateManager.getPayRequest() == null) {
            // Runs only while no pay request is stored, so later payments reuse the request built
            // from the appId and payChannelType of the first call that reached this point.
            String appId = requestParams.appId;
            String payChannelType = requestParams.payChannelType;
            Context appContext = payStateManager.getContext();
            PayRequestInfo payRequestInfo = new PayRequestInfo();
            payRequestInfo.setClientType(ClientType.ANDROID);
            // In this branch an activity is asked for the permission; request code 123 identifies
            // the permission result.
            if (appContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // On API 23 or later without READ_PHONE_STATE, the imei field gets the device id
                // value instead of getImei's result.
                payRequestInfo.setImei(DeviceInfoUtil.getDeviceId(appContext));
                if (appContext instanceof Activity) {
                    ((Activity) appContext).requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 123);
                }
            } else {
                payRequestInfo.setImei(DeviceInfoUtil.getImei(appContext));
            }
            payRequestInfo.setDeviceId(DeviceInfoUtil.getDeviceId(appContext));
            // Manufacturer and model are joined with a pipe, as "Maker|Model".
            payRequestInfo.setDeviceModel(Build.MANUFACTURER + "|" + Build.MODEL);
            payRequestInfo.setOsVersion(Build.VERSION.RELEASE);
            payRequestInfo.setMacAddress(DeviceInfoUtil.getMacAddress(appContext));
            payRequestInfo.setNetworkType(DeviceInfoUtil.getNetworkType(appContext));
            payRequestInfo.setOperator(DeviceInfoUtil.getOperator(appContext));
            payRequestInfo.setScreenDensity(DeviceInfoUtil.getScreenDensity(appContext));
            payRequestInfo.setRooted(DeviceInfoUtil.isRooted());
            payRequestInfo.setAppVersion(DeviceInfoUtil.getAppVersion(appContext));
            payRequestInfo.setPackageName(DeviceInfoUtil.getPackageName(appContext));
            payRequestInfo.setAppName(DeviceInfoUtil.getAppName(appContext));
            payRequestInfo.setIpAddress(DeviceInfoUtil.getIpAddress(appContext));
            payRequestInfo.setLocation(DeviceInfoUtil.getLocation(appContext));
            // Storing the request in shared state makes the null check above skip this block on
            // every later call.
            payStateManager.setPayRequest(PayRequestBuilder.build(appId, payChannelType, payRequestInfo));
        }
        // Only payChannelType "13" passes; any other value, including null, is rejected, on each payment.
        if (!("13".equals(requestParams.payChannelType))) {
            new ToastBuilder(payStateManager.getContext()).setText("请填写支持的交易类型").setDefaultStyle().create().show();
            payStateManager.setChannelTypeChecked(false);
            return false;
        }
        payStateManager.setChannelTypeChecked(true);
        // Unlike the other checks, a missing client is reported through RouteDispatcher with error
        // PE007 rather than a toast.
        if (!payStateManager.isClientChecked() && !EnvironmentChecker.isClientAvailable(payStateManager.getContext())) {
            RouteDispatcher.getInstance().notifyResult(null, ErrorCode.PE007.name(), ErrorCode.PE007.getErrorMsg());
            payStateManager.setClientChecked(false);
            return false;
        }
        payStateManager.setClientChecked(true);
        //=================================加载动态库=============================
        if (!payStateManager.isLibraryLoaded() && !DynamicLibLoader.getInstance().setContext(payStateManager.getContext()).load()) {
            new ToastBuilder(payStateManager.getContext()).setText("加载动态库失败").setDefaultStyle().create().show();
            payStateManager.setLibraryLoaded(false);
            return false;
        }
        // Marked loaded so later payments skip DynamicLibLoader.load. A failed load leaves the
        // flag false, so the load is tried again on the next call.
        payStateManager.setLibraryLoaded(true);
        PluginLog.log("校验通过");
        PluginLog.logRequestParams(requestParams);
        return true;
    }

    /**
     * 启动通知页
     */
    public final void startNotifyActivity() {
        // requestParams is read without a null check, so calling this before a successful
        // validatePayment throws NullPointerException.
        PayStateManager.getInstance().setMhtOrderNo(requestParams.mhtOrderNo);

        PayStateManager payStateManager = PayStateManager.getInstance();

        Intent intent = new Intent(payStateManager.getContext(), WeChatNotifyActivity.class);
        Bundle bundle = new Bundle();
        // The whole RequestParams goes to WeChatNotifyActivity under the key "requestParams",
        // which putSerializable allows only because it is Serializable.
        bundle.putSerializable("requestParams", requestParams);
        intent.putExtras(bundle);

        // With an activity held, the result comes back to it under request code 0. Otherwise the
        // page is started from the plain context, in a new task, and no result is returned.
        if (payStateManager.getActivity() != null) {
            payStateManager.getActivity().startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            payStateManager.getContext().startActivity(intent);
        }
        // The paying flag is cleared as soon as the page is launched, not when a result arrives.
        PayStateManager.getInstance().setPaying(false);
    }
}
