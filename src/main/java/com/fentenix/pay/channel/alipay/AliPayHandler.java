/*
 * Runs one Alipay payment: startPay stores the order, callback and activity, then places the order
 * through OnOrder. When the order reply has code 0 and a non-empty pay parameter, a worker thread
 * calls the Alipay PayTask and posts its result string to the handler. The handler maps the
 * returned status onto the PayCallback. Other order codes go straight to the callback, either as a
 * query (6110, 6111) or as an order failure. The handler reads order and payInfo from fields set
 * earlier in this flow, so it only works once the order reply has filled payInfo.
 */
package com.fentenix.pay.channel.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;
import com.fentenix.utils.NumberUtil;

import java.util.HashMap;

public class AliPayHandler implements PayChannelInterface {
    public static final String TAG = AliPayHandler.class.getSimpleName();
	/**
	 * Filled by startPay and by the order reply, then read later by the handler; a second startPay
	 * on the same instance replaces them, so a pending result is reported against the newer order.
	 */
	OrderBean order;
    PayInfoBean payInfo;
    PayCallback callback;
    private Activity activity;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * construction needs a Looper thread, and handleMessage runs there rather than on the payment
     * thread.
     */
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Parsed before the switch, so msg.obj must be the PayTask result string for every
			// message sent here.
			Result result = new Result( (String) msg.obj);
			switch (msg.what) {
			case 1:
				if (!NumberUtil.isEmpty(result.getResultStatus())) {
					String resultStatusCode = result.getResultStatus();// 支付宝返回的状态码
					LogUtils2.debug("-----resultStatusCode------- :"
							+ resultStatusCode);
					HashMap<String, String> payMap = new HashMap<String, String>();
					payMap.put("code", resultStatusCode);
					// Orders without a fee id are tagged as recharge and all others as pay; the
					// order reply uses the same rule.
					if (TextUtils.isEmpty(order.getFeeID())) {
						payMap.put("PayType", "recharge");
					}else {
						payMap.put("PayType", "pay");
					}
					Analytics.onEvent("alipay_return_code", payMap);
					// Only 4000, 9000, 8000, 6001 and 6002 have their own branch. Any other non-empty
					// status fails as 4000.
					if (resultStatusCode.equals("4000")) {
						callback.onPayFail(payInfo.getOrderID(), 4000, "订单支付失败", payInfo.getView_Schema());
					} else if (resultStatusCode.equals("9000")) {
						LogUtils2.debug("---支付成功log-");
						callback.onPaySuccess(payInfo.getOrderID(),payInfo.getView_Schema());
					} else if (resultStatusCode.equals("8000")) {
						callback.onPayFail(payInfo.getOrderID(), 8000, "正在处理中", payInfo.getView_Schema());
					} else if (resultStatusCode.equals("6001")) {
						LogUtils2.debug("---用户主动取消-log-");
						callback.onPayCancel(6001);
					} else if (resultStatusCode.equals("6002")) {
						callback.onPayFail(payInfo.getOrderID(), 6002, "网络连接出错",payInfo.getView_Schema());
					} else {
						callback.onPayFail(payInfo.getOrderID(), 4000, "订单支付失败", payInfo.getView_Schema());
					}
				} else {
					// An empty status, for example when the result string yields none, is also
					// reported as 4000 but with its own message.
					callback.onPayFail(payInfo.getOrderID(), 4000, "支付宝加载失败,请重试",payInfo.getView_Schema());
				}
				break;
			default:
			}
		}
	};

	@Override
	public void startPay(OrderBean order, PayCallback callback, Activity activity) {
		LogUtils2.info("----- ------alipay   start-------------");
		LogUtils2.info("----- : " + order.toString());
		this.order = order;
		this.callback = callback;
        this.activity = activity;
		new OnOrder().onOrder(activity, order, new AbstractAsyncTask.Callback() {
			@Override
			public void onCallback(Object result) {
				OrderMsgResponse resp = (OrderMsgResponse) result;
				LogUtils2.info("------------------resp :" + resp.getRetCode());
				LogUtils2.info("------------------Msg  :" + resp.getErrorMsg());
				LogUtils2.info("------------------PayChannel:" + resp.getPayChannel_child());
				HashMap<String, String> orderMap = new HashMap<String, String>();
				orderMap.put("code", resp.getRetCode()+ "");
				if (TextUtils.isEmpty(AliPayHandler.this.order.getFeeID())) {
					orderMap.put("PayType", "recharge");
				}else {
					orderMap.put("PayType", "pay");
				}
				Analytics.onEvent("alipay_interface", orderMap);
                // Only code 0 builds payInfo; on any other code payInfo keeps whatever value it
                // had before.
                if (resp.getRetCode() == 0) {
                    payInfo = new PayInfoBean();
                    payInfo.setOrderID(resp.getOrderID());
                    if (resp.getPayChannel_child() != null) {
                        payInfo.setPayChannel_child(resp.getPayChannel_child());
                    }

                    payInfo.setPayParam(resp.getPayParam());
                    payInfo.setPayChannel(AliPayHandler.this.order.getPayChannel().PayType);// 支付通道标示
                    payInfo.setPayInfo(resp.getPayInfo());
                    if (resp.getView_Schema() != null) {
                        payInfo.setView_Schema(resp.getView_Schema());// 唤起页面
                    }
                    LogUtils2.debug(resp.getPayParam());
                    if (!TextUtils.isEmpty(resp.getPayParam())) {
                        final String payParam = payInfo.getPayParam();
                        // PayTask.pay blocks until Alipay returns, so it runs on its own thread
                        // and hands the result back through the handler.
                        new Thread() {
                            public void run() {// 继续调用支付宝
                                PayTask alipay = new PayTask(AliPayHandler.this.activity);
                                String payResult = alipay.pay(payParam, true);
                                // Called on the worker thread after pay returns and before the
                                // result is posted, so the callback sees OnorderSuccess before the
                                // pay result.
                                AliPayHandler.this.callback.OnorderSuccess();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = payResult;
                                handler.sendMessage(msg);
                            }
                        }.start();
                    } else {
                        // A successful order without a pay parameter cannot start Alipay, so it
                        // fails with code 600.
                        AliPayHandler.this.callback.onOrderFail(payInfo.getOrderID(), 600, "支付通道维护中，请使用其他方式支付", new Object[]{null});
                    }

                } else if (resp.getRetCode() == 6111 || resp.getRetCode() == 6110) {// 交易异常，进入下单查询
                    AliPayHandler.this.callback.onQueryPrev(resp.getOrderID(), AliPayHandler.this.order.getPayChannel(), resp.getRetCode(), resp.getErrorMsg());
                } else {// 预下单失败
                    // A missing order id is passed as an empty string rather than null.
                    AliPayHandler.this.callback.onOrderFail((TextUtils.isEmpty(resp.getOrderID()) == false) ? (resp.getOrderID()) : (""), resp.getRetCode(), resp.getErrorMsg(), resp.getPayInfo(), resp.getView_Schema());
                }

            }
        });
    }
}
