/*
 * Builds the account-settings request; the constructor used decides which of NoPwdLimit and
 * OldPayPwd are sent alongside PayPwd.
 */
package com.fentenix.interfaces.network.protocol.request;

import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Command;
import com.fentenix.interfaces.network.framwork.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置账户信息：小额免密额度或支付密码，密码已由AesKeyCryptor加密
 */
public class SetAccountInfoReq extends Request {
	/**
	 * Boxed so null can mean not set; only the limit constructor gives it a value.
	 */
	private Integer noPwdLimit;
	private String payPwd;
	private String oldPayPwd;

	/**
	 * 设置小额免密额度，payPwd为当前支付密码
	 */
	public SetAccountInfoReq(int noPwdLimit, String payPwd) {
		this.noPwdLimit = noPwdLimit;
		this.payPwd = payPwd;
	}

	/**
	 * 设置支付密码
	 */
	public SetAccountInfoReq(String payPwd) {
		this.payPwd = payPwd;
	}

	/**
	 * 修改支付密码
	 */
	public SetAccountInfoReq(String payPwd, String oldPayPwd) {
		this.payPwd = payPwd;
		this.oldPayPwd = oldPayPwd;
	}

	@Override
	protected JSONObject buildBody(JSONObject obj) throws JSONException {
		JSONObject body = new JSONObject();
		// Example: new SetAccountInfoReq("a", "b") sends PayPwd and OldPayPwd but no NoPwdLimit; a
		// null payPwd is dropped by org.json.
		if (noPwdLimit != null) {
			body.put("NoPwdLimit", noPwdLimit.intValue());
		}
		body.put("PayPwd", payPwd);
		if (oldPayPwd != null) {
			body.put("OldPayPwd", oldPayPwd);
		}
		obj.put(ABSHeader.Cmd_ID, Command.SetAccountInfoReq);
		obj.put(bodyKey, body);
		return obj;
	}
}
