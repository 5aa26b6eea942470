/*
 * Decodes client configuration: support and agreement links, a bank list address, a configuration
 * version, a support phone number, recharge descriptions, mobile and game configuration strings, a
 * checkout title and a unit. readFrom maps short JSON keys to longer field names and copies each
 * only when present.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientCfg_Schema extends ABSIO {
	//客服连接
	public String serviceUrl;
	//用户协议网页
	public String agreenUrl;
	//银行列表地址
	public String bankListUrl;
	//配置版本
	public long cfgVersion;
	//客户服务电话
	public String serviceTel;

	//直接充值描述
	public String rech;
	//银行卡支付说明
	public String bankRech;

	/**
	 * Kept as raw strings; nothing here parses their contents.
	 */
	public String mobiCfg;
	public String gameCfg;
	//收银台标题
	public String payhub_title;
	//单位配置
	public String unit;
	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null) {
			return;
		}
		if (schemeObject.has("SerUrl")) {
			serviceUrl = schemeObject.getString("SerUrl");
		}

		if (schemeObject.has("AgrUrl")) {
			agreenUrl = schemeObject.getString("AgrUrl");
		}
		if (schemeObject.has("BankUrl")) {
			bankListUrl = schemeObject.getString("BankUrl");
		}
		// Read with getLong, so a version beyond the int range, such as 3000000000, is kept
		// intact; a missing key leaves 0.
		if (schemeObject.has("CfgVersion")) {
			cfgVersion = schemeObject.getLong("CfgVersion");
		}
		if (schemeObject.has("SerTel")) {
			serviceTel = schemeObject.getString("SerTel");
		}
		if (schemeObject.has("Rech")) {
			rech = schemeObject.getString("Rech");
		}
		if (schemeObject.has("BankRech")) {
			bankRech = schemeObject.getString("BankRech");
		}
		if (schemeObject.has("MobiCfg")) {
			mobiCfg = schemeObject.getString("MobiCfg");
		}
		if (schemeObject.has("GameCfg")) {
			gameCfg = schemeObject.getString("GameCfg");
		}
		if (schemeObject.has("PayhubTitle")) {
			payhub_title = schemeObject.getString("PayhubTitle");
		}
		if (schemeObject.has("Unit")) {
			unit = schemeObject.getString("Unit");
		}
	}

	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		return null;
	}


}
