/*
 * Decodes the recharge-centre reply's Body into client config, user, view, ad, recharge types,
 * activities and account info, each kept only when its key is present, and exposes them through
 * getters. The lookup order matters because one malformed part aborts every part after it.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.AD_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Activity_Schema;
import com.fentenix.interfaces.network.protocol.schemas.ClientCfg_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;
import com.fentenix.interfaces.network.protocol.schemas.View_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值中心应答；"Body"中缺少的部分保持null
 */
public class GetRecrchTypeListRsp extends Response {
	private ClientCfg_Schema clientCfg;
	private User_Schema userInfo;
	private View_Schema viewInfo;
	private AD_Schema adInfo;
	private Paytype_Schema rechrTypeList[];
	private Activity_Schema activities[];
	private Account_Schema accountInfo;

	@Override
	public void bodyReadFrom(JSONObject json) {
		if (json == null || !json.has("Body"))
			return;
		try {
			// If Body is not an object, parsing stops here and every getter returns null.
			JSONObject body = json.getJSONObject("Body");
			if (body.has("ClientCfg")) {
				// A present key holding a non-object throws and the catch ends parsing: with a bad
				// ViewInfo, for example, clientCfg and userInfo are set while adInfo, both lists
				// and accountInfo stay null.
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
				// Null when the value is not an array; an entry that is not an object leaves a
				// null element at its index.
				rechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(Paytype_Schema.class, "RechrTypeList", body);
			}
			if (body.has("ActivityList")) {
				activities = (Activity_Schema[]) ABSIO.decodeSchemaArray(Activity_Schema.class, "ActivityList", body);
			}
			if (body.has("AccountInfo")) {
				accountInfo = (Account_Schema) ABSIO.decodeSchema(Account_Schema.class, body.getJSONObject("AccountInfo"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ClientCfg_Schema getClientCfg() {
		return clientCfg;
	}

	public User_Schema getUserInfo() {
		return userInfo;
	}

	public View_Schema getViewInfo() {
		return viewInfo;
	}

	public AD_Schema getAdInfo() {
		return adInfo;
	}

	/**
	 * Returns the stored array itself, so a change made by one caller is seen by every later
	 * caller.
	 */
	public Paytype_Schema[] getRechrTypeList() {
		return rechrTypeList;
	}

	public Activity_Schema[] getActivities() {
		return activities;
	}

	public Account_Schema getAccountInfo() {
		return accountInfo;
	}
}
