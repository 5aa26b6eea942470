/*
 * Serializable holder for one payment or top-up order, filled through setters and read when
 * building the order request and choosing the channel plugin. The pay type of the chosen
 * Paytype_Schema selects a PayChannelSheme, whose name and entry are exposed as strings that are
 * empty for a missing or unknown pay type. Several limits and settings have no getter and are read
 * only by toString.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.PayChannelSheme;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;

import java.io.Serializable;

/**
 * 一笔支付或充值订单，价格单位为分(充值的finalPayPrice为元)
 */
public class OrderBean implements Serializable {
	private Paytype_Schema payChannel;
	/**
	 * Boxed but initialized to 0 and set only from an int, so getOriginalPrice does not return
	 * null.
	 */
	private Integer originalPrice = 0;
	private String feeID;
	private int minPayFee;
	private int maxPayFee;
	private int minChargeFee;
	private int maxChargeFee;
	private int discount;
	private int ifSplit;
	private int finalPayPrice;
	private long balance;
	private Feeinfo_Schema feeInfo;
	/**
	 * Sent as TransID in the order request only when non-empty.
	 */
	private String transID;
	private int rechrRate;
	/**
	 * True for a top-up; PayInfoBean copies this flag when it is created.
	 */
	private boolean charge;
	private String configInfo;
	/**
	 * Sent as IgnoreLast in every order request body.
	 */
	private int ignoreLast;
	private String payInfo;

	/**
	 * 支付方式对应的渠道插件，未知的支付方式返回null
	 */
	private PayChannelSheme getChannelSheme() {
		if (payChannel == null) {
			return null;
		}
		// Maps each known pay type to its plugin scheme, for example PAY_ACCOUNT_DIANKA to
		// GAMECARD; any other value falls through to null.
		switch (payChannel.PayType) {
		case Paytype_Schema.PAY_ACCOUNT_ALIPAY:
			return PayChannelSheme.ALIPAY;
		case Paytype_Schema.PAY_ACCOUNT_TENPAY:
			return PayChannelSheme.TENPAY;
		case Paytype_Schema.PAY_ACCOUNT_WEIXIN_PAY:
			return PayChannelSheme.WEIXINPAY;
		case Paytype_Schema.PAY_ACCOUNT_UPPAY:
			return PayChannelSheme.UPPAY;
		case Paytype_Schema.PAY_ACCOUNT_ViRTUAL:
			return PayChannelSheme.VIRTUALCOIN;
		case Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU:
			return PayChannelSheme.SHENZHOUFU;
		case Paytype_Schema.PAY_ACCOUNT_DIANKA:
			return PayChannelSheme.GAMECARD;
		default:
			return null;
		}
	}

	/**
	 * 渠道名，未知的支付方式为空串(加载插件时按找不到处理)
	 */
	public String getPayChannelName() {
		PayChannelSheme sheme = getChannelSheme();
		return sheme == null ? "" : sheme.getChannelName();
	}

	/**
	 * Uses the same lookup as getPayChannelName but returns the scheme's entry, or an empty string
	 * when no scheme matches.
	 */
	public String getPayChannelEntry() {
		PayChannelSheme sheme = getChannelSheme();
		return sheme == null ? "" : sheme.getChannelEntry();
	}

	public Paytype_Schema getPayChannel() {
		return payChannel;
	}

	/**
	 * This choice also decides which plugin name and entry the two channel getters return.
	 */
	public void setPayChannel(Paytype_Schema payChannel) {
		this.payChannel = payChannel;
	}

	public Integer getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getFeeID() {
		return feeID;
	}

	public void setFeeID(String feeID) {
		this.feeID = feeID;
	}

	public void setMinPayFee(int minPayFee) {
		this.minPayFee = minPayFee;
	}

	public void setMaxPayFee(int maxPayFee) {
		this.maxPayFee = maxPayFee;
	}

	public void setMinChargeFee(int minChargeFee) {
		this.minChargeFee = minChargeFee;
	}

	public void setMaxChargeFee(int maxChargeFee) {
		this.maxChargeFee = maxChargeFee;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setIfSplit(int ifSplit) {
		this.ifSplit = ifSplit;
	}

	public int getFinalPayPrice() {
		return finalPayPrice;
	}

	public void setFinalPayPrice(int finalPayPrice) {
		this.finalPayPrice = finalPayPrice;
	}

	public void setBalance(long balance) {
		this.balance = balance;
	}

	public void setFeeInfo(Feeinfo_Schema feeInfo) {
		this.feeInfo = feeInfo;
	}

	public String getTransID() {
		return transID;
	}

	public void setTransID(String transID) {
		this.transID = transID;
	}

	public void setRechrRate(int rechrRate) {
		this.rechrRate = rechrRate;
	}

	public boolean isCharge() {
		return charge;
	}

	public void setCharge(boolean charge) {
		this.charge = charge;
	}

	public void setConfigInfo(String configInfo) {
		this.configInfo = configInfo;
	}

	public int getIgnoreLast() {
		return ignoreLast;
	}

	public void setIgnoreLast(int ignoreLast) {
		this.ignoreLast = ignoreLast;
	}

	public String getPayInfo() {
		return payInfo;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	@Override
	public String toString() {
		// Prints "null" for the pay type when no Paytype_Schema is set, so an incomplete order can
		// still be logged before it is sent.
		return "OrderBean{payType=" + (payChannel == null ? "null" : String.valueOf(payChannel.PayType))
				+ ", transID=" + transID + ", feeID=" + feeID
				+ ", originalPrice=" + originalPrice + ", finalPayPrice=" + finalPayPrice
				+ ", discount=" + discount + ", ifSplit=" + ifSplit + ", rechrRate=" + rechrRate
				+ ", payFee=[" + minPayFee + "," + maxPayFee + "], chargeFee=[" + minChargeFee + ","
				+ maxChargeFee + "], balance=" + balance + ", charge=" + charge + ", ignoreLast="
				+ ignoreLast + ", configInfo=" + configInfo + "}";
	}
}
