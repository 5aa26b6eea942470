/*
 * Base for every outgoing request. execute writes the common header into a new JSONObject, lets
 * the subclass add its fields through buildBody and logs the result. It then attaches an Auth
 * object built from the cached current account and wraps the serialized JSON under "data",
 * encrypting it when a cryptor is set. Any exception or Error is printed, and execute then returns
 * null.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.Cryptor;
import com.fentenix.interfaces.Cryptor.RSAConfig;
import com.fentenix.interfaces.authentactor.AccountBean;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.utils.LogUtils2;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class Request {
	
	private final String className = Request.class.getSimpleName();
	protected ABSHeader header = new ABSHeader();
	protected static int flagOne 	= 1;
	protected static int flagTwo		= 2;
	protected static int flagFour 	= 4;
	protected Cryptor cryptor = new ABSCryptor();// 加解密器
	protected String bodyKey = "Body";
	protected String authKey = "Auth";
	
	protected abstract JSONObject buildBody(JSONObject obj) throws JSONException;
	
	protected JSONObject addAuth(JSONObject targetObj) throws JSONException {
		if(null == targetObj) {
			return null;
		}
		AccountBean account = AccountCacheHelper.getInstance().getCurAccount();
		String password = "";
		String token = "";
		if (account != null) {
			password = account.getVoucher();
			token = account.getLoginToken();
		}

		// Auth is chosen in order: a non-empty login token sends Token and UserID; otherwise a
		// non-empty voucher sends LoginType 2 with the name and voucher; otherwise LoginType 100
		// is sent alone. account is non-null whenever either value is non-empty, because both
		// start empty.
		JSONObject authObj = new JSONObject();
		if(TextUtils.isEmpty(token)) {
			if (TextUtils.isEmpty(password)) {
				authObj.put("LoginType", 100);
			} else {
				authObj.put("LoginType", 2);
				authObj.put("LoginName", account.getLoginName());
				authObj.put("PassWord", account.getVoucher());
			}
		} else {
				authObj.put("Token", token);
				authObj.put("UserID", account.getUserID());
		}

		targetObj.put("Auth", authObj);

		return targetObj;
	}
	
	/**
	 * 设置请求头中的TokenID
	 */
	public void setToken(String token){
		header.TokenID=token;
	}
	
	public String execute() {
		JSONObject bodyObj = null;
		try {
			JSONObject send = new JSONObject();
			send = header.writeTo(send);
			bodyObj = buildBody(send);
			// 日志中不含鉴权信息
			LogUtils2.debug("请求数据:"+bodyObj.toString());
			bodyObj = addAuth(bodyObj);
			String sendContent = bodyObj.toString();
			
			if(null != bodyObj && bodyObj.length() > 0 && null != sendContent && sendContent.length() > 0) {
				if(null != cryptor) {
					//加密
					Map encryptMap = cryptor.encrypt(sendContent);
					JSONObject data = new JSONObject();
					data.put("data", encryptMap.get("AES_DATA"));
					// encryptkey is the protocol version, the value of getPublicKeyNum(5) and the
					// RSA part, joined as strings with no separator.
					data.put("encryptkey", 
							RSAConfig.instance().getProtocolVer()+RSAConfig.instance().getPublicKeyNum(5)
							+ encryptMap.get("RSA_DATA"));
					return data.toString();
				}
				
				JSONObject data = new JSONObject();
				data.put("data", sendContent);
				return data.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}catch(Error e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	public ABSHeader getmHeader() {
		return header;
	}
}
