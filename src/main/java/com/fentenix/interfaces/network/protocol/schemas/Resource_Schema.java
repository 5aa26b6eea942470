/*
 * Holds one resource entry: a type number, and URL-encoded text that readFrom decodes into
 * ResrcInfo.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import android.text.TextUtils;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Resource_Schema extends ABSIO {

	public int ResrcType;
	public String ResrcInfo;

	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		if (schemeObject == null) {
			return null;
		}
		return null;
	}

	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return;
		}
		if (schemeObject.has("ResrcType")) {
			ResrcType = schemeObject.getInt("ResrcType");
		}
		if (schemeObject.has("ResrcInfo")) {
			String encodedInfo = schemeObject.getString("ResrcInfo");
			// An empty string returns early, leaving ResrcInfo null rather than empty; ResrcType
			// has already been read by then.
			if (TextUtils.isEmpty(encodedInfo))
				return;
			try {
				// Decodes percent escapes and plus signs, so 100%25+off becomes 100% off; the
				// fallback uses the platform default charset.
				ResrcInfo = URLDecoder.decode(encodedInfo, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				ResrcInfo = URLDecoder.decode(encodedInfo);
			}
		}
	}

}
