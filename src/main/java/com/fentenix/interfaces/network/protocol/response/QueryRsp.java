/*
 * Decodes an order-query reply's Body into resources, view, order info, recharge types, the app
 * response signature, notify entries and account info, each only if its key exists; all but
 * RechrTypeList are read through getters.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Notify_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Resource_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单查询应答
 */
public class QueryRsp extends Response {
	private Resource_Schema resrcList[];
	private View_Schema viewSchema;
	private Order_Schema orderInfo;
	public Paytype_Schema RechrTypeList[];
	private String appRespSign;
	private Notify_Schema notifyUrl[];
	private Account_Schema accountInfo;

	@Override
	public void bodyReadFrom(JSONObject json) {
		if (json == null || !json.has("Body"))
			return;
		try {
			// A Body that is not an object stops parsing, so every part stays null.
			JSONObject body = json.getJSONObject("Body");
			if (body.has("ResrcList")) {
				resrcList = (Resource_Schema[]) ABSIO.decodeSchemaArray(Resource_Schema.class, "ResrcList", body);
			}
			if (body.has("ViewInfo")) {
				// A present key with a non-object value throws and the catch ends parsing, so the
				// parts after it stay null while earlier ones keep their values.
				viewSchema = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.getJSONObject("ViewInfo"));
			}
			if (body.has("OrderInfo")) {
				orderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class, body.getJSONObject("OrderInfo"));
			}
			if (body.has("RechrTypeList")) {
				RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
			}
			if (body.has("AppRespSign")) {
				// Kept as the raw string; it is neither checked nor decoded here.
				appRespSign = body.getString("AppRespSign");
			}
			if (body.has("NotifyList")) {
				// Null when NotifyList is not an array; entries that are not objects become null
				// elements.
				notifyUrl = (Notify_Schema[]) ABSIO.decodeSchemaArray(Notify_Schema.class, "NotifyList", body);
			}
			if (body.has("AccountInfo")) {
				accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.getJSONObject("AccountInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public Resource_Schema[] getResrcList() {
		return resrcList;
	}

	public View_Schema getViewSchema() {
		return viewSchema;
	}

	public Order_Schema getOrderInfo() {
		return orderInfo;
	}

	public String getAppRespSign() {
		return appRespSign;
	}

	public Notify_Schema[] getNotifyUrl() {
		return notifyUrl;
	}

	public Account_Schema getAccountInfo() {
		return accountInfo;
	}
}
