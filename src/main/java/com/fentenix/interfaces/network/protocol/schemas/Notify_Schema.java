/*
 * Holds a notification address copied from the lower-case url key; a missing key leaves it null.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Notify_Schema extends ABSIO {
	public String notifyUrl;// 通知地址
	@Override
	public void readFrom(JSONObject json) throws JSONException {
		if(json.has("url")){
			notifyUrl =json.getString("url");
		}
	}

	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		return null;
	}

}
