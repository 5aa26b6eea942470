/*
 * Chooses the device id once per process and caches it in a static field. The order is
 * DeviceInfo's device id, then ANDROID_ID, then a UUID kept in the fentenix_config preferences.
 * reset clears only the cache.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.fentenix.DeviceInfo;

import java.util.UUID;

/**
 * 终端ID：优先取IMEI，其次Android ID，都取不到时用生成并保存的UUID
 */
public class DeviceIdUtils {

	private static final String PREFS_NAME = "fentenix_config";
	private static final String KEY_DEVICE_UUID = "device_uuid";

	private static String deviceId;

	public static String getDeviceId() {
		return getDeviceId(DeviceInfo.getInstance().getContext());
	}

	public static synchronized String getDeviceId(Context context) {
		// Once cached, the id is returned for any context, including null.
		if (deviceId != null) {
			return deviceId;
		}
		// Without a context, "" is returned but not cached, so a later call with a context still
		// resolves the id.
		if (context == null) {
			return "";
		}
		String id = DeviceInfo.getInstance().getDeviceId();
		// "N/A" is treated the same as a missing id.
		if (TextUtils.isEmpty(id) || "N/A".equals(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			id = prefs.getString(KEY_DEVICE_UUID, null);
			if (TextUtils.isEmpty(id)) {
				// Dashes are removed, which leaves 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_DEVICE_UUID, id).commit();
			}
		}
		deviceId = id;
		return deviceId;
	}

	/**
	 * 清除缓存的终端ID，下次取用时重新读取
	 */
	public static synchronized void reset() {
		// The stored UUID is kept, so when the UUID is the chosen source, the same id comes back
		// after a reset.
		deviceId = null;
	}

}
