/*
 * Shows the Nocard_pay view for the order that GamePayHandler stored and hands it the shared
 * result handler. Pressing back logs an event chosen by the channel and by whether the order is a
 * charge, then posts a PAY_CANCEL response to that handler.
 */
package com.fentenix.pay.channel.gamepay;

import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;

public class GamepayActivity extends BaseActivity {
	private final String tag = GamepayActivity.class.getSimpleName();

	private OrderBean order;
	private Nocard_pay payView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which runs at the end of this
		// method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		order = GamePayHandler.order;
		if (order == null) {
			this.finish();
		}
		payView = new Nocard_pay(this, order, GamePayApplication.getInstance()
				.getHandler());
		this.setContentView(payView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (order.getPayChannel().PayType == Paytype_Schema.PAY_ACCOUNT_SHENZHOUFU) {// 手机卡
			if (order.isCharge()) {// 充値
				Analytics.onEvent("recharge_mobilecards_backtolist", null);
			} else {
				Analytics.onEvent("cashier_cancel_mobilecardspay", null);
			}
		} else {// 游戏卡
			if (order.isCharge()) {// 充値
				Analytics.onEvent("recharge_gamecards_backtolist", null);
			} else {
				Analytics.onEvent("cashier_cancel_gamecardspay", null);
			}
		}
		// The message's what stays 0; GamePayHandler's handler ignores it and routes this RetCode
		// to onPayCancel.
		OrderMsgResponse resp = new OrderMsgResponse();
		resp.setRetCode(PayRetCode.PAY_CANCEL);
		Message msg = new Message();
		msg.obj=resp;
		GamePayApplication.getInstance().getHandler().sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		LogUtils2.info("onDestroy");
		super.onDestroy();
	}

}
