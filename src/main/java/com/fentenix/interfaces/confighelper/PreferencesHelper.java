/*
 * Reads and writes the payment SDK's string and boolean settings in one private SharedPreferences
 * file shared by every instance.
 */
package com.fentenix.interfaces.confighelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 支付SDK的配置存储(SharedPreferences文件fentenix_config)
 */
public class PreferencesHelper {
	public static final String PREFERENCES_NAME = "fentenix_config";

	private final SharedPreferences preferences;

	public PreferencesHelper(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	/**
	 * apply() updates the in-memory copy at once and writes to disk in the background, so a
	 * following get already sees the new value.
	 */
	public void put(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}
}
