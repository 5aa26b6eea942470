/*
 * Connectivity helpers for an Apache HttpClient: they report whether any or several networks are
 * connected and whether the active network is Wi-Fi, and they set or clear the client's default
 * proxy to match. applyProxy builds on isWifiConnected and on the active network's extra info
 * string. All methods read ConnectivityManager afresh on each call and keep no state.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

/**
 * HttpClient支持类，判断网络状况
 */
@SuppressLint("DefaultLocale")
class ClientSupport {
	
	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
		if (networkInfos != null && networkInfos.length > 0) {
			for (int i = 0; i < networkInfos.length; ++i) {
				// Stops at the first network in CONNECTED state; a null or empty array gives
				// false.
				if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * WIFI已连接
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives false.
		if (info != null && info.isConnected()) {
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
		return false;
	}

	/**
	 * 链接网络使用的代理
	 * @param context
	 * @param client
	 */
	public static void applyProxy(Context context, HttpClient client) {
		HttpParams params = client.getParams();
		if (isWifiConnected(context)) {
			// On Wi-Fi any default proxy is removed, so requests go direct.
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		} else {
			// On a non-Wi-Fi network a proxy already set is left as it is; one is only added when
			// none exists.
			if (params.getParameter(ConnRoutePNames.DEFAULT_PROXY) == null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				String apnName = null;
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null) {
					apnName = StringUtils.trim(info.getExtraInfo());
				}
				if (!StringUtils.isBlank(apnName)) {
					apnName = apnName.toLowerCase();
					// The extra info is trimmed and lower-cased before comparison, so "CMWAP "
					// matches "cmwap" and gets a fixed HTTP proxy on port 80. A blank or unlisted
					// value leaves no proxy set.
					if (apnName.equals("cmwap")
							|| apnName.equals("uniwap")
							|| apnName.equals("3gwap")) {
						params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("10.0.0.172", 80, "http"));
					}
				}
			}
		}
	}
	
	/**
	 * 网络有多个连接（GPRS+WIFI等）
	 * @param context
	 * @return
	 */
	public static boolean hasMultipleConnections(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo[] all = connectivityManager.getAllNetworkInfo();
		int count = 0;
		for (int i = 0; i < all.length; ++i) {
			if (all[i].isConnected()) {
				++count;
			}
		}
		// True only when at least two networks report connected, e.g. mobile data plus Wi-Fi.
		return count > 1;
	}
}
