/*
 * Decodes an order reply: the return code and message come from the header, already read, and the
 * Body supplies the order id, pay parameter, child pay channel, pay info string and view.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.payhubCode.OrderRetCode;
import com.fentenix.interfaces.network.protocol.schemas.OrderInfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单应答；RetCode和ErrorMsg取自应答头，未收到应答时由下单方设置
 */
public class OrderMsgResponse extends Response {
	public String OrderID;
	/**
	 * Stays at the network-exception code until a reply is decoded or setRetCode is called, so an
	 * order that never got a reply reads as a network failure.
	 */
	public int RetCode = OrderRetCode.RETCODE_NETWORK_EXCEPTION;
	public String ErrorMsg = "";
	public View_Schema view_Schema;
	private String payParam;
	private String payInfo;
	private Integer payChannel_child;

	@Override
	public void bodyReadFrom(JSONObject json) {
		// Copied before the Body check so a reply with only a header still carries its code and
		// message; decodeJson reads the header before calling this method.
		RetCode = header.RetCode;
		ErrorMsg = header.ErrMsg;
		if (json == null || !json.has("Body"))
			return;
		try {
			JSONObject body = json.getJSONObject("Body");
			if (body.has("OrderInfo")) {
				OrderInfo_Schema orderInfo = (OrderInfo_Schema) ABSIO.decodeSchema(OrderInfo_Schema.class,
						body.getJSONObject("OrderInfo"));
				// A failed OrderInfo decode leaves OrderID, payParam and payChannel_child null.
				if (orderInfo != null) {
					OrderID = orderInfo.OrderID;
					payParam = orderInfo.PayParam;
					payChannel_child = orderInfo.payChannel;
				}
			}
			if (body.has("PayInfo")) {
				payInfo = body.getString("PayInfo");
			}
			if (body.has("ViewInfo")) {
				view_Schema = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.getJSONObject("ViewInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getRetCode() {
		return RetCode;
	}

	public void setRetCode(int retCode) {
		RetCode = retCode;
	}

	public String getErrorMsg() {
		return ErrorMsg;
	}

	public String getOrderID() {
		return OrderID;
	}

	public String getPayParam() {
		return payParam;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public Integer getPayChannel_child() {
		return payChannel_child;
	}

	public View_Schema getView_Schema() {
		return view_Schema;
	}
}
