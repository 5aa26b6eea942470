/*
 * Decodes the cashier session reply's Body into order, parameter, client-config, user, view, ad,
 * recharge-type, activity and account parts, each only if its key is present. Single objects go
 * through decodeSchema and lists through decodeSchemaArray, so a malformed part becomes null
 * rather than failing the whole reply.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AD_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Param_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台会话应答；"Body"中缺少的部分保持null
 */
public class BegSessionPayRsp extends Response {
	private Order_Schema orderInfo;
	/**
	 * These public fields are read directly; only orderInfo has a getter.
	 */
	public Param_Schema ParamList[];
	public ClientCfg_Schema clientCfg;
	public User_Schema userInfo;
	public View_Schema viewInfo;
	public AD_Schema adInfo;
	public Paytype_Schema RechrTypeList[];
	public Activity_Schema activities[];
	public Account_Schema AccountInfo;

	@Override
	public void bodyReadFrom(JSONObject json) {
		if (json == null || !json.has("Body"))
			return;
		try {
			// A Body that is not an object throws here and every field stays null.
			JSONObject body = json.getJSONObject("Body");
			if (body.has("OrderInfo")) {
				// If a present key holds a non-object, getJSONObject throws and the catch ends
				// parsing, so parts decoded so far keep their values and all later ones stay null.
				orderInfo = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class, body.getJSONObject("OrderInfo"));
			}
			if (body.has("ParamList")) {
				ParamList = (Param_Schema[]) ABSIO.decodeSchemaArray(Param_Schema.class, "ParamList", body);
			}
			if (body.has("ClientCfg")) {
				clientCfg = (ClientCfg_Schema) ABSIO.decodeSchema(ClientCfg_Schema.class, body.getJSONObject("ClientCfg"));
			}
			if (body.has("User")) {
				userInfo = (User_Schema) ABSIO.decodeSchema(User_Schema.class, body.getJSONObject("User"));
			}
			if (body.has("ViewInfo")) {
				viewInfo = (View_Schema) ABSIO.decodeSchema(View_Schema.class, body.getJSONObject("ViewInfo"));
			}
			if (body.has("ADInfo")) {
				adInfo = (AD_Schema) ABSIO.decodeSchema(AD_Schema.class, body.getJSONObject("ADInfo"));
			}
			if (body.has("RechrTypeList")) {
				// decodeSchemaArray returns null when the value is not an array, and leaves a null
				// slot for each entry that is not an object.
				RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
			}
			if (body.has("ActivityList")) {
				activities = (Activity_Schema[]) ABSIO.decodeSchemaArray(Activity_Schema.class, "ActivityList", body);
			}
			if (body.has("AccountInfo")) {
				AccountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.getJSONObject("AccountInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Order_Schema getOrderInfo() {
		return orderInfo;
	}
}
