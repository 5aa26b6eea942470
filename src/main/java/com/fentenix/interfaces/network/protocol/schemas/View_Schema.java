/*
 * Decodes payment display settings: a password-required flag, a view flag, a map of
 * per-payment-type display strings, a registration-prompt flag, registration text and an SMS code,
 * all exposed only through getters.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class View_Schema extends ABSIO{

	private int reqPayPwd; //是否需要支付密码
	private int payView; //是否显示
	private Map payTypeShowes = new HashMap();
	private int leadRegFlag; //是否引导注册
	private String regInfo;
	private String smsCode;
	
	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		if(schemeObject == null)
			return null;
		return null;
	}

	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if(schemeObject == null)
			return;
		if(schemeObject.has("ReqPayPwd")){
			reqPayPwd = schemeObject.getInt("ReqPayPwd");
		}
		if(schemeObject.has("PayView")){
			payView = schemeObject.getInt("PayView");
		}
		// Each key of the PayTypeShowe object becomes a map entry with its value read as a string;
		// entries from an earlier call stay, and a repeated key overwrites them.
		if(schemeObject.has("PayTypeShowe")){
			JSONObject showObj = schemeObject.getJSONObject("PayTypeShowe");
			Iterator it = showObj.keys();
			while(it.hasNext()){
				String key = it.next().toString();
				String value = showObj.getString(key);
				payTypeShowes.put(key, value);
			}
		}
		if(schemeObject.has("LeadRegFlag")){
			leadRegFlag = schemeObject.getInt("LeadRegFlag");
		}
		if(schemeObject.has("RegInfo")){
			regInfo = schemeObject.getString("RegInfo");
		}
		if(schemeObject.has("SmsCode")){
			smsCode = schemeObject.getString("SmsCode");
		}
	}
	
	/**
	 * Expects the key to be present, since toString is called on the lookup result.
	 */
	public String getPayTypeShowe(String key){
		return payTypeShowes.get(key).toString();
	}
	
	/**
	 * Returns the live map, so changes made by the caller show up in later lookups.
	 */
	public Map getPayTypeShowes() {
		return payTypeShowes;
	}

	public int getReqPayPwd() {
		return reqPayPwd;
	}

	public int getPayView() {
		return payView;
	}

	public int getLeadRegFlag() {
		return leadRegFlag;
	}

	public String getRegInfo() {
		return regInfo;
	}

	public String getSmsCode() {
		return smsCode;
	}
}
