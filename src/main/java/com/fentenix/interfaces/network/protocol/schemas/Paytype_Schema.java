/*
 * Describes one recharge or payment channel: type number, description, displayed discount,
 * recharge rate, split flag, minimum and maximum amounts, and whether a payment password is
 * checked. readFrom copies each key when present, and two numeric code tables, for account payment
 * types and recharge channel types, are declared as constants alongside.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值渠道Schema
 */

public class Paytype_Schema extends ABSIO {

	/**
	 * Raw number from the PayType key, stored without checking it against either constant table
	 * below; readFrom never sets fastPayIndex, which keeps 0 after decoding.
	 */
	public int PayType;
	// 渠道描述
	public String PayTypeDesc;
	// 显示折扣
	public int Discount;
	// 充值折扣率
	public int RechrRate;
	// 是否拆分
	public int IfSplit;
	// 最低充值额度
	public int Minpayfee;
	// 最高充值额度
	public int MaxPayFee;

	//快路由索引
	public int fastPayIndex = 0;

	//是否校验支付密码
	public int reqPayPwd = 0;
	/**
	 * 帐户支付类型
	 */
	// 神州付
	public static final int PAY_ACCOUNT_SHENZHOUFU = 1;
	// 点卡
	public static final int PAY_ACCOUNT_DIANKA = 2;
	// 银联支付
	public static final int PAY_ACCOUNT_UPPAY = 4;
	// 虚拟币支付
	public static final int PAY_ACCOUNT_ViRTUAL = 5;
	// 支付宝
	public static final int PAY_ACCOUNT_ALIPAY = 401;
	// 财付通
	public static final int PAY_ACCOUNT_TENPAY = 502;
	// 微信
	public static final int PAY_ACCOUNT_WEIXIN_PAY = 403;
	// 更多支付方式
	public static final int PAY_ACCOUNT_MORE = -1;

	/*
	 * 充值渠道类型
	 */
	// 支付宝
	public static final int PAY_CHANNEL_ALIPAY = 1;
	// 神州付
	public static final int PAY_CHANNEL_SHENZHOUFU = 2;
	// 点卡
	public static final int PAY_CHANNEL_DIANKA = 33;
	// 应用豆
	public static final int PAY_CHANNEL_YINGYONGDOU = 7;
	// 财付通WAP
	public static final int PAY_CHANNEL_TENPAY_WAP = 106;
	// 微信WAP
	public static final int PAY_CHANNEL_WEIXIN_WAP = 103;
	// 微信WAP直接充值
	public static final int PAY_CHANNEL_WEIXIN_NOW = 115;

	@Override
	public JSONObject writeTo(JSONObject schemeObject) {
		if (schemeObject == null)
			return null;
		return null;
	}

	@Override
	public void readFrom(JSONObject schemeObject) throws JSONException {
		if (schemeObject == null)
			return;
		if (schemeObject.has("PayType")) {
			PayType = schemeObject.getInt("PayType");
		}
		if (schemeObject.has("PayTypeDesc")) {
			PayTypeDesc = schemeObject.getString("PayTypeDesc");
		}
		if (schemeObject.has("Discount")) {
			Discount = schemeObject.getInt("Discount");
		}
		if (schemeObject.has("RechrRate")) {
			RechrRate = schemeObject.getInt("RechrRate");
		}
		if (schemeObject.has("IfSplit")) {
			IfSplit = schemeObject.getInt("IfSplit");
		}
		if (schemeObject.has("Minpayfee")) {
			Minpayfee = schemeObject.getInt("Minpayfee");
		}
		// The JSON key is Maxpayfee, lower-case like Minpayfee, though the field is MaxPayFee.
		if (schemeObject.has("Maxpayfee")) {
			MaxPayFee = schemeObject.getInt("Maxpayfee");
		}
		// IfCheckPwd feeds reqPayPwd, which otherwise keeps its initial 0.
		if (schemeObject.has("IfCheckPwd")){
			reqPayPwd = schemeObject.getInt("IfCheckPwd");
		}

	}

}
