/*
 * Parses one bound-card resource string: throws JSONException unless it is a JSON object, keeps
 * bindid as "" when absent, and decodes the bank fields from the same object, null if that fails.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.protocol.schemas.BankSheme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已绑定的银行卡，来自账户资源(ResrcType 2)的ResrcInfo：{"bindid", "BankName", "BankID", "CardType"}
 */
public class PaySchemaBean {
	public String bindId;
	public BankSheme bank;

	public PaySchemaBean(String resrcInfo) throws JSONException {
		JSONObject json = new JSONObject(resrcInfo);
		bindId = json.optString("bindid");
		bank = (BankSheme) ABSIO.decodeSchema(BankSheme.class, json);
	}
}
