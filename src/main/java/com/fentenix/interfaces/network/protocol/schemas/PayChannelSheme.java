/*
 * Maps each payment channel to the bundle name of its SDK and the fully qualified class name of
 * its handler, both read through final getters.
 */
package com.fentenix.interfaces.network.protocol.schemas;

/*
 * 支付渠道SDK的Bundle
 */
public enum PayChannelSheme {
	/**
	 * SHENZHOUFU and GAMECARD share the same bundle and handler class, so looking up either yields
	 * identical strings; the two constants differ only by name and ordinal.
	 */
	ALIPAY("com.fentenix.pay.channel.alipay",
			"com.fentenix.pay.channel.alipay.AliPayHandler"), TENPAY(
					"com.fentenix.pay.channel.tenpay",
					"com.fentenix.pay.channel.tenpay.TenPayHandler"), SMS(
							"com.fentenix.pay.channel.smspay",
							"com.fentenix.pay.channel.smspay.SMSPayHandler"), SHENZHOUFU(
									"com.fentenix.pay.channel.gamepay",
									"com.fentenix.pay.channel.gamepay.GamePayHandler"), GAMECARD(
											"com.fentenix.pay.channel.gamepay",
											"com.fentenix.pay.channel.gamepay.GamePayHandler"), UPPAY(
													"com.fentenix.pay.channel.uppay",
													"com.fentenix.pay.channel.uppay.UpPayHandler"),

	/**
	 * Ordinals follow declaration order, with ALIPAY at 0 and WEIXINPAY at 9, so inserting a
	 * constant shifts every later ordinal.
	 */
	VIRTUALCOIN("com.fentenix.pay.channel.fentenix",
			"com.fentenix.pay.channel.fentenix.FenteNixHandler"), FASTPAY(
					"com.fentenix.pay.channel.oneclickpay",
					"com.fentenix.pay.channel.oneclickpay.OnekeyPayHandler"), 
	
					BAIDUPAY(
							"com.fentenix.pay.channel.baidupay",
							"com.fentenix.pay.channel.baidupay.BaiduPayHandler"), 
					WEIXINPAY(
							"com.fentenix.pay.channel.weixinpay",
							"com.fentenix.pay.channel.weixinpay.WeixinPayHandler");

	private String channelName;
	private String channelEntry;

	private PayChannelSheme(String channelName, String channelEntry) {
		this.channelName = channelName;
		this.channelEntry = channelEntry;
	}

	public final String getChannelName() {
		return this.channelName;
	}

	public final String getChannelEntry() {
		return this.channelEntry;
	}
}
