/*
 * Serializes and parses the common header that goes before every protocol message body. writeTo
 * copies platform, device, channel, token, locale, version and app fields into a JSONObject the
 * caller supplies. It reads the device ID, channel ID and app ID from utility singletons on each
 * call, not from this object's fields. readFrom copies any recognised keys from a reply back into
 * the fields. PlatID, DeviceType and Version are static, so a readFrom on any instance changes
 * what every later writeTo sends.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.DeviceInfo;
import com.fentenix.utils.ChannelUtils;
import com.fentenix.utils.DeviceIdUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ABSHeader extends ABSIO {
	
	public static final int SUCCESS 					= 0;	//成功
	public static final int RETCODE_NETWORK_EXCEPTION 	= -1;
	public static int PlatID		= 10020;	//平台ID
	public static int DeviceType 	= 100;
	public int OsType			= 1;
	public String TerminalID   = null;	//终端ID
	public String ACID			= "999";	//渠道ID
	public static   String Version 		= "4.0.0";//版本号
	public static String Version_SDK  = "4.0.3";
	public String TokenID		= ""; //用户令牌
	/**
	 * Starts as RETCODE_NETWORK_EXCEPTION (-1), so if no reply is read, or the reply carries no
	 * RetCode, callers see a network failure rather than SUCCESS.
	 */
	public int RetCode 	   	= RETCODE_NETWORK_EXCEPTION;	//返回码
	public String ErrMsg 		= "";
	public String mCountry  	= "CHN";
	public String mLang 	 	= "CHS";
	public String mCurrency 	= "RMB";     
	public static String Plat_ID = "PlatID";
	public static String Cmd_ID 	= "CmdID";
	public static String Device_Type = "DeviceType";
	public static String Os_Type = "OsType";
	public static String Terminal_ID = "TerminalID";
	public static String AC_ID = "ACID";
	public static String VERSION = "Version";
	public static String VERSION_SDK = "Version_SDK";
	public static String Token_ID = "TokenID";
	public static String Ret_Code = "RetCode";
	public static String Err_Msg = "ErrMsg";
	public static String Country = "Country";
	public static String Lang = "Lang";
	public static String Currency = "Currency";
	public static String APP_ID = "AppID";
	/**SDK类型*/
	public String SDKType_values = "1001";
	public static String SDKType_key = "SDKType";
	/**F字段的值*/
	public static String F_values = "1";
	public static String F_Key = "F";
	
	
	@Override
	public JSONObject writeTo(JSONObject json) throws JSONException {
		if(null == json) {
			return null;
		}
		
		json.put(Plat_ID, PlatID);
		json.put(Device_Type, DeviceType);
		json.put(Os_Type, OsType);
		// 设备ID 号码
		json.put(Terminal_ID, DeviceIdUtils.getDeviceId());
		// 渠道ID 号码
		json.put(AC_ID, ChannelUtils.getChannelId(DeviceInfo.getInstance().getContext()));
		// TokenID is sent only when non-empty, and Request.setToken is what fills it.
		if (!TextUtils.isEmpty(TokenID)) {
			json.put(Token_ID, TokenID);
		}
		json.put(Country, mCountry);
		json.put(Lang, mLang);
		json.put(Currency, mCurrency);
		json.put(VERSION, Version);
		json.put(VERSION_SDK, Version_SDK);
		json.put(SDKType_key, SDKType_values);
		json.put(APP_ID, DeviceInfo.getInstance().appId);
		json.put(F_Key, F_values);
		return json;
	}
	
	@Override
	public void readFrom(JSONObject json) throws JSONException {
		if(null == json) {
			return;
		}
		
		// The casts expect exact types, so a numeric field the parser holds as Long or Double, or
		// a quoted number, throws ClassCastException rather than JSONException.
		if (json.has(Plat_ID)) {
			PlatID = (Integer) json.get(Plat_ID);
		}
		
		if (json.has(Device_Type)) {
			DeviceType = (Integer) json.get(Device_Type);
		}
		
		if (json.has(Os_Type)) {
			OsType = (Integer) json.get(Os_Type);
		}
		
		// TerminalID is filled only from replies, and writeTo sends the DeviceIdUtils value
		// instead.
		if (json.has(Terminal_ID)) {
			TerminalID = (String) json.get(Terminal_ID);
		}
		
		if (json.has(AC_ID)) {
			ACID = (String) json.get(AC_ID);
		}
		
		if (json.has(VERSION)) {
			Version = (String) json.get(VERSION);
		}
		
		if (json.has(Ret_Code)) {
			RetCode = (Integer) json.get(Ret_Code);
		}
		
		if (json.has(Err_Msg)) {
			ErrMsg = (String) json.get(Err_Msg);
		}
	}
}
