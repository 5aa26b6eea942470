/*
 * Logs under one tag only while CallConfig.debugEnabled is on; requests are dumped field by field
 * through reflection.
 */
package com.bramelio.wechatpay.plugin.log;

import android.util.Log;

import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;
import com.bramelio.wechatpay.plugin.status.CallConfig;

import java.lang.reflect.Field;

/**
 * Stand-in for the WeChat pay plugin's log, which can't be had here. It writes to logcat while
 * CallConfig.debugEnabled is on.
 */
public final class PluginLog {

    private static final String TAG = "WechatPayPlugin";

    public static void log(String msg) {
        if (CallConfig.debugEnabled) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (CallConfig.debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void logRequestParams(RequestParams params) {
        if (!CallConfig.debugEnabled) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Field field : params.getClass().getDeclaredFields()) {
                sb.append(field.getName()).append('=').append(field.get(params)).append(' ');
            }
        } catch (IllegalAccessException e) {
            return;
        }
        Log.i(TAG, sb.toString());
    }
}
