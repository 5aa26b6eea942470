/*
 * Lazily creates one shared instance that holds the application context. Each getChannel call
 * reads the SELROVAN_CHANNEL meta-data from the app's own manifest again.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The channel the app itself declares: meta-data SELROVAN_CHANNEL in its manifest.
 */
class ChannelProvider {
    private static ChannelProvider instance;
    private Context context;

    private ChannelProvider(Context context) {
        // The application context is kept instead of the caller's, so the singleton holds no
        // activity.
        this.context = context.getApplicationContext();
    }

    static synchronized ChannelProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelProvider(context);
        }
        return instance;
    }

    /**
     * Null when the manifest declares no channel.
     */
    String getChannel() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Missing meta-data and a missing key both give null.
            if (metaData == null || metaData.get("SELROVAN_CHANNEL") == null) {
                return null;
            }
            // String.valueOf also turns a number-typed meta-data value into text, e.g. a channel
            // declared as 1001 comes back as "1001".
            return String.valueOf(metaData.get("SELROVAN_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A failed package lookup is printed and reported as no channel.
            return null;
        }
    }
}
