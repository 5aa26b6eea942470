package com.bramelio.wechatpay.plugin.core.env;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the WeChat pay plugin's environment check, which can't be had here: whether the app
 * holds the permissions the plugin needs, and whether the WeChat app is installed (no WeChat app is
 * here, so it never is unless a test installs the package com.tencent.mm).
 */
public final class EnvironmentChecker {

    private static final String[] PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE"};
    private static final EnvironmentChecker instance = new EnvironmentChecker();

    public static EnvironmentChecker getInstance() {
        return instance;
    }

    public boolean hasPermissions(Context context) {
        for (String permission : PERMISSIONS) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isClientAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
