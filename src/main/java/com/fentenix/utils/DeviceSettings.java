/*
 * Reads network details for the SDK through one shared instance, provider, and its wlanProvider.
 * Each method takes its context from DeviceInfo on every call and returns false, null or "" while
 * there is none. Permission checks only report what the app holds, while the readers catch any
 * exception, log it and return null or "".
 */
package com.fentenix.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.fentenix.DeviceInfo;

/**
 * 设备网络信息的读取设置，按应用所持权限决定读取哪些信息
 */
public class DeviceSettings {

	public static final DeviceSettings provider = new DeviceSettings();

	public final WlanProvider wlanProvider = new WlanProvider();

	private static Context context() {
		return DeviceInfo.getInstance().getContext();
	}

	private static boolean granted(Context context, String permission) {
		// checkCallingOrSelfPermission answers for the calling process or this app, whichever
		// holds the grant.
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 应用有网络权限时才读取网络地址
	 */
	public boolean isEnabled() {
		Context context = context();
		return context != null && granted(context, Manifest.permission.INTERNET);
	}

	/**
	 * 有WLAN状态权限时，地址只取WLAN管理器所报的地址
	 */
	public boolean isWlanOnly() {
		Context context = context();
		return context != null && granted(context, Manifest.permission.ACCESS_WIFI_STATE);
	}

	/**
	 * 当前活动的网络连接，无连接或无法读取时为null
	 */
	public ConnectionInfo getConnection() {
		Context context = context();
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// null means no network is active at the moment.
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null) {
				return null;
			}
			return new ConnectionInfo(info.getTypeName());
		} catch (Exception e) {
			LogUtils2.error("get connection fail " + e.toString());
			return null;
		}
	}

	/**
	 * SIM卡的IMSI，无法读取时为""
	 */
	public String getSubscriberId() {
		Context context = context();
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the IMSI needs READ_PHONE_STATE; without it the call throws and the catch
			// returns "".
			String imsi = manager.getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			LogUtils2.error("get subscriber id fail " + e.toString());
			return "";
		}
	}

	public static class WlanProvider {

		/**
		 * WLAN管理器所报的IPv4地址，未连接WLAN时为""
		 */
		public String getWlanAddress() {
			Context context = context();
			if (context == null) {
				return "";
			}
			try {
				// The application context is used to get the WifiManager.
				WifiManager manager = (WifiManager) context.getApplicationContext()
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = manager.getConnectionInfo();
				// The address int stores octets from its low byte up: 0x0101A8C0 gives
				// 192.168.1.1. Masking each shifted value with 0xff drops the sign bits that >>
				// copies in when the top octet is 128 or more.
				int ip = info == null ? 0 : info.getIpAddress();
				// 0 is the value when no WLAN address is assigned.
				if (ip == 0) {
					return "";
				}
				// The address int holds the first octet in its lowest byte.
				return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff)
						+ "." + ((ip >> 24) & 0xff);
			} catch (Exception e) {
				LogUtils2.error("get wlan address fail " + e.toString());
				return "";
			}
		}
	}

}
