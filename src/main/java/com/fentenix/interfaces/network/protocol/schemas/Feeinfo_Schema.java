/*
 * Holds one billing point: a fee code, a numeric fee type, an integer price and a tip, each copied
 * from its same-named key when present.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Feeinfo_Schema extends ABSIO{
	//计费代码
	public String FeeID;
	public int FeeType;
	public int Price;
	//计费点信息
	public String FeeTip;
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
		if (schemeObject.has("FeeID")) {
			FeeID = schemeObject.getString("FeeID");
		}
		if (schemeObject.has("FeeType")) {
			FeeType = schemeObject.getInt("FeeType");
		}
		// Price is kept as an int exactly as sent; no unit conversion is applied here.
		if (schemeObject.has("Price")) {
			Price = schemeObject.getInt("Price");
		}
		if (schemeObject.has("FeeTip")) {
			FeeTip = schemeObject.getString("FeeTip");
		}
	}

}
