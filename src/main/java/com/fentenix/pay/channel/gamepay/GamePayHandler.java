/*
 * Starts a card payment by storing the order in a static field, registering a result Handler in
 * the GamePayApplication singleton, reporting OnorderSuccess and opening GamepayActivity, which
 * reads both the order and the handler. Results come back as messages whose obj is an
 * OrderMsgResponse, and the handler dispatches on RetCode alone.
 */
package com.fentenix.pay.channel.gamepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.utils.LogUtils2;

public class GamePayHandler implements PayChannelInterface {
	private static final String CLASS_NAME = GamePayHandler.class.getSimpleName();
	public static final String INTENT_KEY = CLASS_NAME;
	/**
	 * Both keys equal the class's simple name.
	 */
	public static final String INTENT_KEY_RESULT = CLASS_NAME;
	public static final int REQUEST_CODE = 1000;
	public static final int CARD_PAY_CODE = -1234;

    /**
     * Static so GamepayActivity can read it; each startPay overwrites it, so only the latest order
     * is visible.
     */
    protected static OrderBean order;

	private Activity activity;
	private PayCallback callback;// 接口回调

	@Override
	public void startPay(OrderBean order, com.fentenix.interfaces.callback.PayCallback callback, Activity activity) {
		LogUtils2.info("----------- game  pay  start ----");
		LogUtils2.info(order.toString());
		this.activity = activity;
		this.callback = callback;
        GamePayHandler.order = order;
		// Replaces any handler an earlier startPay registered, so results from an older payment
		// reach the newest callback.
		GamePayApplication.getInstance().setHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				OrderMsgResponse resp = (OrderMsgResponse) msg.obj;
				LogUtils2.info("-----------:" + resp.RetCode);
				LogUtils2.info("-----------:" + resp.getErrorMsg());

				if (resp.RetCode == 0) {
					GamePayHandler.this.callback.onPaySuccess(resp.OrderID, resp.view_Schema);
				} else if (resp.RetCode == PayRetCode.PAY_CANCEL) {// 取消或者关闭
					GamePayHandler.this.callback.onPayCancel(PayRetCode.PAY_CANCEL);
				} else if (resp.getRetCode() == 6111 || resp.getRetCode() == 6110) {// 交易异常，进入下单查询
                    // OnorderSuccess was already called in startPay, so this branch reports it a
                    // second time.
                    GamePayHandler.this.callback.OnorderSuccess();
					GamePayHandler.this.callback.onQueryPrev(resp.getOrderID(), GamePayHandler.order.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
				} else if (resp.getRetCode() == 9876) {
					GamePayHandler.this.callback.onOrderFail("" , resp.RetCode , resp.ErrorMsg , new Object[]{null});
				} else if (resp.getRetCode() == CARD_PAY_CODE) {
					GamePayHandler.this.callback.update(1);
				} else {// 预下单失败
					GamePayHandler.this.callback.onOrderFail((TextUtils.isEmpty(resp.getOrderID()) == false) ? (resp.getOrderID()) : (""), resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(), resp.view_Schema);
				}
				super.handleMessage(msg);
			}
		});
        this.callback.OnorderSuccess();
		Intent intent = new Intent();
		intent.setClass(this.activity, GamepayActivity.class);
		this.activity.startActivity(intent);
	}
}
