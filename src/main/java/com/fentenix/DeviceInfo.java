/*
 * Holds one process-wide device descriptor, reached through getInstance, that reads device facts
 * on first use and keeps them: the telephony device id, the IPv4 address of the wlan0 interface,
 * the model and the OS release. setContext must be called first, because every context-backed call
 * goes through the stored context. Until then registerReceiver and getSystemService return null,
 * and getAndroidId returns an empty string. IP and network-type queries defer to
 * DeviceSettings.provider. A cached field is filled on its first non-null read and never reset, so
 * later device changes are not seen.
 */
package com.fentenix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fentenix.utils.ConnectionInfo;
import com.fentenix.utils.DeviceSettings;
import com.fentenix.utils.LogUtils2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;

public class DeviceInfo {
	public static final String TAG = DeviceInfo.class.getSimpleName();
	private static volatile DeviceInfo instance;
	private String deviceId;
	private String wlanIp;
	private Context context;
	/**
	 * The public fields start as 0 or empty strings rather than null, and outside code writes them
	 * directly.
	 */
	public int state;
	public String token;
	public String networkType;
	public String appId;
	private String model;
	private String osVersion;
	private String cachedValue;

	public DeviceInfo() {
		this.state = 0;
		this.token = "";
		this.networkType = "";
		this.appId = "";
		this.cachedValue = null;
	}

	/**
	 * Double-checked creation under the class lock, on a volatile field.
	 */
	public static DeviceInfo getInstance() {
		if (DeviceInfo.instance == null) {
			synchronized (DeviceInfo.class) {
				if (DeviceInfo.instance == null) {
					DeviceInfo.instance = new DeviceInfo();
				}
			}
		}
		return DeviceInfo.instance;
	}

	public final Context getContext() {
		return this.context;
	}

	public final void setContext(final Context context) {
		// Only the application context is kept, so an Activity passed in is not held by this
		// singleton for the life of the process.
		this.context = context.getApplicationContext();
	}

	public final Intent registerReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
		if (this.context != null) {
			return this.context.registerReceiver(receiver, filter);
		}
		return null;
	}

	public final Object getSystemService(final String name) {
		if (this.context != null) {
			return this.context.getSystemService(name);
		}
		return null;
	}

	public final String getDeviceId() {
		if (this.deviceId != null) {
			return this.deviceId;
		}
		// With no context set, this cast yields null, and the next line throws inside the try.
		TelephonyManager systemService = (TelephonyManager) this.getSystemService("phone");
		try {
			this.deviceId = systemService.getDeviceId();
			return this.deviceId;
		} catch (Exception ex) {
			// "N/A" is cached like a real id, so a failed lookup is never retried. A null id from
			// the service is not cached, so that case is retried on the next call.
			this.deviceId = "N/A";
			LogUtils2.error(new StringBuilder().append("get device id fail").append(ex.toString()).toString());
			return this.deviceId;
		}
	}

	/**
	 * Returns the first IPv4 address on the interface whose display name is wlan0, skipping IPv6
	 * addresses, and caches it. It returns null without caching when there is no such interface or
	 * address or enumeration throws, so the next call scans again.
	 */
	private String getWlanIp() {
		if (this.wlanIp != null) {
			return this.wlanIp;
		}
		try {
			for (final NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.getDisplayName().equals("wlan0")) {
					final Iterator<InetAddress> addressIterator = Collections.list(networkInterface.getInetAddresses()).iterator();
					while (addressIterator.hasNext()) {
						final InetAddress inetAddress;
						if (!((inetAddress = addressIterator.next()) instanceof Inet4Address)) {
							continue;
						}
						return this.wlanIp = inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(DeviceInfo.TAG, "getHardwareAddress fail", ex);
		}
		return null;
	}

	public final String getIpAddress() {
		// Gives an empty string when the provider is disabled. In wlan-only mode it asks the
		// provider's wlanProvider; otherwise it scans the interfaces itself.
		if (DeviceSettings.provider.isEnabled()) {
			if (!DeviceSettings.provider.isWlanOnly()) {
				return this.getWlanIp();
			}
			return DeviceSettings.provider.wlanProvider.getWlanAddress();
		} else {
			return "";
		}
	}

	public static String getNetworkTypeName() {
		final ConnectionInfo connection;
		// Returns the name from the current connection's details, or an empty string when the
		// provider reports no connection.
		if ((connection = DeviceSettings.provider.getConnection()) != null) {
			return connection.getDetails().getName();
		}
		return "";
	}

	public static String getSubscriberId() {
		return DeviceSettings.provider.getSubscriberId();
	}

	public final String getModel() {
		if (this.model != null) {
			return this.model;
		}
		return this.model = Build.MODEL;
	}

	public final String getOsVersion() {
		if (this.osVersion != null) {
			return this.osVersion;
		}
		return this.osVersion = Build.VERSION.RELEASE;
	}

	public final String getAndroidId() {
		if (this.context != null) {
			final String androidId;
			// Reads android_id from Settings.System on every call without caching. A missing
			// setting and a missing context both give an empty string.
			if ((androidId = Settings.System.getString(this.context.getContentResolver(), "android_id")) == null) {
				return "";
			}
			return androidId;
		} else {
			return "";
		}
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final String getToken() {
		return this.token;
	}
}
