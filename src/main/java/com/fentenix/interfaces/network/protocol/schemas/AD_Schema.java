/*
 * Holds one advertisement image address, copied from the IMGurl key when present and left null
 * otherwise.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class AD_Schema extends ABSIO {
	public String ad_img_url; //广告图片

	@Override
	public void readFrom(JSONObject json) throws JSONException {
		if (json.has("IMGurl"))
			ad_img_url = json.getString("IMGurl");
	}

	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		return null;
	}

}
