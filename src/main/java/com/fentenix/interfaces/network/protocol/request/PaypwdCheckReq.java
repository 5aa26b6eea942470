/*
 * Builds the pay-password check request, sending only the transaction id in the body under the
 * PaypwdCheckReq command.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Command;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码校验
 */
public class PaypwdCheckReq extends Request {
	private String transID;

	public PaypwdCheckReq(String transID) {
		this.transID = transID;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj) throws JSONException {
		JSONObject body = new JSONObject();
		// A null id is dropped by org.json, leaving an empty body.
		body.put("TransID", transID);
		obj.put(ABSHeader.Cmd_ID, Command.PaypwdCheckReq);
		obj.put(bodyKey, body);
		return obj;
	}
}
