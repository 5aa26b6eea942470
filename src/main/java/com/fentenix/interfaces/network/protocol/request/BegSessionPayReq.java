/*
 * Builds the begin-session request for the cashier: the CP order, config version and terminal info
 * go into the body, the command id at top level, and a User object only when an account is given.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Command;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.schemas.TerminalInfo_Schema;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开收银台：上送CP订单、配置版本、终端信息，有账户时上送账户
 */
public class BegSessionPayReq extends Request {
	private String cpOrder;
	private String cfgVersion;
	private AccountBean account;

	public BegSessionPayReq(String cpOrder, String cfgVersion, AccountBean account) {
		this.cpOrder = cpOrder;
		this.cfgVersion = cfgVersion;
		this.account = account;
		// Marks the account as in use at construction time, before the request is sent and even if
		// it never is.
		AccountCacheHelper.getInstance().useAccount(account);
	}

	@Override
	protected JSONObject buildBody(JSONObject obj) throws JSONException {
		JSONObject body = new JSONObject();
		// org.json removes a key whose value is null, so a null order or version is left out of
		// the body instead of being sent as null.
		body.put("TransData", cpOrder);
		body.put("CfgVersion", cfgVersion);
		if (account != null) {
			JSONObject user = new JSONObject();
			user.put("LoginName", account.getLoginName());
			user.put("UserID", account.getUserID());
			body.put("User", user);
		}
		new TerminalInfo_Schema().writeTo(body);
		obj.put(ABSHeader.Cmd_ID, Command.BegsessionReq);
		obj.put(bodyKey, body);
		return obj;
	}

	@Override
	public String toString() {
		return "BegSessionPayReq{cpOrder=" + cpOrder + ", cfgVersion=" + cfgVersion + "}";
	}
}
