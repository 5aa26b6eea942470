package com.bramelio.wechatpay.plugin.manager.loader;

import android.content.Context;

/**
 * Stand-in for the WeChat pay plugin's loader of its native library, which can't be had here. The
 * library (behind PluginTools.getConstant) is not here and nothing here calls into it, so there is
 * nothing to load: load succeeds once a context is set.
 */
public final class DynamicLibLoader {

    private static final DynamicLibLoader instance = new DynamicLibLoader();

    private Context context;

    public static DynamicLibLoader getInstance() {
        return instance;
    }

    public DynamicLibLoader setContext(Context context) {
        this.context = context;
        return this;
    }

    public boolean load() {
        return context != null;
    }
}
