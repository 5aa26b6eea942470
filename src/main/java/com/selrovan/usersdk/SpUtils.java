/*
 * Reads and writes string and boolean values in the private yyh_usersdk preferences, opening the
 * file through the given context on each call.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, one private file for every key.
 */
class SpUtils {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("yyh_usersdk", Context.MODE_PRIVATE);
    }

    static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    static void putString(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is stored;
        // putBoolean does the same.
        getPreferences(context).edit().putString(key, value).commit();
    }

    static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
