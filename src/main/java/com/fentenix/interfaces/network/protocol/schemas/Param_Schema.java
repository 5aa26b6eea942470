/*
 * Carries one ParamName/ParamValue string pair that round-trips through readFrom and writeTo.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Param_Schema extends ABSIO {
	public String ParamName;
	public String ParamValue;

	public Param_Schema() {
		super();
	}

	/**
	 * Lets a caller build a parameter in one step before passing it to writeTo.
	 */
	public Param_Schema(String pName, String pValue) {
		ParamName = pName;
		ParamValue = pValue;
	}

	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return;
		}
		if (schemeObject.has("ParamName")) {
			ParamName = schemeObject.getString("ParamName");
		}
		if (schemeObject.has("ParamValue")) {
			ParamValue = schemeObject.getString("ParamValue");
		}
	}

	/**
	 * Writes into and returns the caller's object; a null ParamValue removes that key under
	 * org.json rules, and a null object yields null.
	 */
	@Override
	public JSONObject writeTo(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return null;
		}
		schemeObject.put("ParamName", ParamName);
		schemeObject.put("ParamValue", ParamValue);
		return schemeObject;
	}

}
