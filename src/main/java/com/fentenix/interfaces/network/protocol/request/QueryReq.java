/*
 * Builds the order-result query, with the order id as the only body field under the QueryResultReq
 * command.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Command;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询订单结果
 */
public class QueryReq extends Request {
	private String orderID;

	public QueryReq(String orderID) {
		this.orderID = orderID;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj) throws JSONException {
		JSONObject body = new JSONObject();
		// A null order id leaves the body empty, since org.json drops null values.
		body.put("OrderID", orderID);
		obj.put(ABSHeader.Cmd_ID, Command.QueryResultReq);
		obj.put(bodyKey, body);
		return obj;
	}
}
