/*
 * Decodes an account-change reply's Body into the account info and the recharge-type list, leaving
 * missing parts null.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账户应答
 */
public class AccountChangeRsp extends Response {
	private Account_Schema accountInfo;
	/**
	 * Public and read directly; there is no getter for it.
	 */
	public Paytype_Schema RechrTypeList[];

	@Override
	public void bodyReadFrom(JSONObject json) {
		if (json == null || !json.has("Body"))
			return;
		try {
			JSONObject body = json.getJSONObject("Body");
			if (body.has("AccountInfo")) {
				// A present but non-object value throws here and the catch stops parsing, so
				// RechrTypeList is then never read.
				accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.getJSONObject("AccountInfo"));
			}
			if (body.has("RechrTypeList")) {
				RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Account_Schema getAccountInfo() {
		return accountInfo;
	}
}
