/*
 * Serializable carrier for an order's id, payment parameters, pay channel and view data, handed to
 * a payment channel after ordering.
 */
package com.fentenix.interfaces.bean;

import com.fentenix.interfaces.network.protocol.schemas.View_Schema;
import com.fentenix.sdk.main.SDKMain;

import java.io.Serializable;

/**
 * 下单成功后交给支付渠道的数据；是否充值及计费点取自创建时进行中的订单
 */
public class PayInfoBean implements Serializable {
	private String orderID;
	private String payParam;
	private String payInfo;
	private int payChannel;
	private Integer payChannel_child;
	private View_Schema view_Schema;
	private boolean charge;
	private String feeID;

	/**
	 * Copies the charge flag and fee id from the order SDKMain holds at construction time; with no
	 * such order they stay false and null.
	 */
	public PayInfoBean() {
		OrderBean order = SDKMain.getInstance().getOrderBean();
		if (order != null) {
			charge = order.isCharge();
			feeID = order.getFeeID();
		}
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getPayParam() {
		return payParam;
	}

	public void setPayParam(String payParam) {
		this.payParam = payParam;
	}

	public void setPayInfo(String payInfo) {
		this.payInfo = payInfo;
	}

	public void setPayChannel(int payChannel) {
		this.payChannel = payChannel;
	}

	public void setPayChannel_child(Integer payChannel_child) {
		this.payChannel_child = payChannel_child;
	}

	public View_Schema getView_Schema() {
		return view_Schema;
	}

	public void setView_Schema(View_Schema view_Schema) {
		this.view_Schema = view_Schema;
	}

	public boolean isCharge() {
		return charge;
	}

	/**
	 * There is no setter, so the value is fixed by the constructor.
	 */
	public String getFeeID() {
		return feeID;
	}
}
