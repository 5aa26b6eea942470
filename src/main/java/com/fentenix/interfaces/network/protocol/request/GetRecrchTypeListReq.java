/*
 * Builds the request for the recharge-type list, carrying the config version and, when an account
 * is given, its login name and user id.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Command;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开充值中心：取充值方式列表
 */
public class GetRecrchTypeListReq extends Request {
	private AccountBean account;
	private String cfgVersion;

	public GetRecrchTypeListReq(AccountBean account) {
		this.account = account;
		// Marks the account as in use as soon as the request object is built.
		AccountCacheHelper.getInstance().useAccount(account);
	}

	/**
	 * Must be called before sending; otherwise CfgVersion stays null and org.json leaves it out of
	 * the body.
	 */
	public void setCfgVersion(String cfgVersion) {
		this.cfgVersion = cfgVersion;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj) throws JSONException {
		JSONObject body = new JSONObject();
		body.put("CfgVersion", cfgVersion);
		if (account != null) {
			JSONObject user = new JSONObject();
			user.put("LoginName", account.getLoginName());
			user.put("UserID", account.getUserID());
			body.put("User", user);
		}
		obj.put(ABSHeader.Cmd_ID, Command.GetRecrchTypeListReq);
		obj.put(bodyKey, body);
		return obj;
	}
}
