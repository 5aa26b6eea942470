/*
 * Holds a title and a URL read from the Title and Url keys of one JSON object; a null object or an
 * absent key leaves the matching field null.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Schema extends ABSIO {
	public String Title;
	public String Url;

	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return;
		}
		if (schemeObject.has("Title")) {
			Title = schemeObject.getString("Title");
		}
		if (schemeObject.has("Url")) {
			Url = schemeObject.getString("Url");
		}
	}

	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		if (schemeObject == null)
			return null;
		return null;
	}

}
