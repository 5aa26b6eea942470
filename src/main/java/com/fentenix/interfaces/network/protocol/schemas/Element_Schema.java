/*
 * Carries one Name/Value string pair that round-trips through readFrom and writeTo.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Element_Schema extends ABSIO {
	public String Name;
	public String Value;

	public Element_Schema() {
		super();
	}

	public Element_Schema(String pName, String pValue) {
		Name = pName;
		Value = pValue;
	}

	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return;
		}
		if (schemeObject.has("Name")) {
			Name = schemeObject.getString("Name");
		}
		if (schemeObject.has("Value")) {
			Value = schemeObject.getString("Value");
		}
	}

	/**
	 * Adds both keys to the caller's object and returns that same object; with org.json, putting a
	 * null value removes the key, so an unset Value is simply absent from the output.
	 */
	@Override
	public JSONObject writeTo(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return null;
		}
		schemeObject.put("Name", Name);
		schemeObject.put("Value", Value);
		return schemeObject;
	}

}
