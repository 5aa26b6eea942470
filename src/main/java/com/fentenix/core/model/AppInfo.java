/*
 * Immutable holder for the host app's name, package, version code, first install time and channel,
 * turned into a JSON object for the statistics record.
 */
package com.fentenix.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app as the statistics records describe it.
 */
public final class AppInfo {
	public final String appName;
	public final String packageName;
	public final String versionCode;
	public final String firstInstallTime;
	public final String channelId;

	public AppInfo(String appName, String packageName, String versionCode,
			String firstInstallTime, String channelId) {
		this.appName = appName;
		this.packageName = packageName;
		this.versionCode = versionCode;
		this.firstInstallTime = firstInstallTime;
		this.channelId = channelId;
	}

	/**
	 * Keys differ from the field names: appName goes out as "name", packageName as "package" and
	 * channelId as "channel".
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", appName);
		json.put("package", packageName);
		json.put("versionCode", versionCode);
		json.put("firstInstallTime", firstInstallTime);
		json.put("channel", channelId);
		return json;
	}
}
