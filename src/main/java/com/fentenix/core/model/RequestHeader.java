/*
 * Immutable set of request header values, written as JSON under capitalized protocol keys such as
 * TerminalID for deviceId and PlatID for platId.
 */
package com.fentenix.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The request header fields that the statistics records carry.
 */
public final class RequestHeader {
	public final String version;
	public final String sdkVersion;
	public final String deviceId;
	public final String appId;
	public final String deviceType;
	/**
	 * The only numeric field; it goes into the JSON as a number, while the other fields go in as
	 * strings.
	 */
	public final int platId;

	public RequestHeader(String version, String sdkVersion, String deviceId, String appId,
			String deviceType, int platId) {
		this.version = version;
		this.sdkVersion = sdkVersion;
		this.deviceId = deviceId;
		this.appId = appId;
		this.deviceType = deviceType;
		this.platId = platId;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("Version", version);
		json.put("Version_SDK", sdkVersion);
		json.put("TerminalID", deviceId);
		json.put("AppID", appId);
		json.put("DeviceType", deviceType);
		json.put("PlatID", platId);
		return json;
	}
}
