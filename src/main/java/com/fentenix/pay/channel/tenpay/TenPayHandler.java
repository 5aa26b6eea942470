/*
 * Starts a payment that is completed on a web page. It puts a fixed local callback URL into the
 * order's pay info and places the order through OnOrder. On a successful response it packs the
 * returned data into a PayInfoBean and opens TenpayWapPayActivity with it. The PayCallback is kept
 * in the static mCallback so the activities launched later can report the final result. startPay
 * must therefore run before those activities, and each new call replaces the callback for every
 * later result. Non-zero codes go straight to the callback as query-previous or order-failure
 * results, and analytics are sent for every response.
 */
package com.fentenix.pay.channel.tenpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.pay.channel.tenpay.wap.TenpayWapPayActivity;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class TenPayHandler implements PayChannelInterface {

    OrderBean orderBean;
    /**
     * Static so TenpayWapPayActivity can reach it without a reference to this handler, and it
     * holds only the latest caller's callback.
     */
    public static PayCallback mCallback;
    Activity activity;
    PayInfoBean payInfoBean;

    public static final String TAG = TenPayHandler.class.getSimpleName();
    /**
     * The payment page is given this value as its return target. WebActivity intercepts any page
     * load that starts with the same prefix and reads the result from it, so the two strings have
     * to stay in step.
     */
    public static final String callback_url = "http://127.0.0.1/";

    @Override
    public void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {
        LogUtils2.debug("------------------Ten Pay start");
        LogUtils2.debug("------------------orderBean :" + orderBean.toString());
        this.orderBean = orderBean;
        mCallback = payCallback;
        this.activity = activity;
        JSONObject jsonObject = new JSONObject();
        // A JSONException is only printed, and the pay info below is still set from whatever the
        // object holds.
        try {
            jsonObject.put("callback_url", callback_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces any pay info already on the order with a JSON object whose only key is
        // callback_url.
        orderBean.setPayInfo(jsonObject.toString());
        new OnOrder().onOrder(activity, orderBean, new AbstractAsyncTask.Callback() {

            @Override
            public void onCallback(Object obj) {
                OrderMsgResponse orderResp = (OrderMsgResponse) obj;
                LogUtils2.debug("------------------resp :" + orderResp.getRetCode());
                LogUtils2.debug("------------------Msg  :" + orderResp.getErrorMsg());
                LogUtils2.debug("------------------PayChannel_child  :" + orderResp.getPayChannel_child());
                Map<String, String> param = new HashMap<String, String>();
                param.put("code", orderResp.getRetCode() + "");
                // 判断是否是充值或是支付类型
                if (TextUtils.isEmpty(TenPayHandler.this.orderBean.getFeeID())) {
                    param.put("PayType", "recharge");
                } else {
                    param.put("PayType", "pay");
                }
                Analytics.onEvent("tenpay_interface", param);
                if (orderResp.getRetCode() == 0) {
                    // 成功
                    payInfoBean = new PayInfoBean();
                    if (orderResp.getPayChannel_child() != null) {
                        payInfoBean.setPayChannel_child(orderResp.getPayChannel_child());
                    }
                    payInfoBean.setPayChannel(TenPayHandler.this.orderBean.getPayChannel().PayType);
                    payInfoBean.setOrderID(orderResp.getOrderID());
                    payInfoBean.setPayInfo(orderResp.getPayInfo());
                    payInfoBean.setPayParam(orderResp.getPayParam());
                    if (orderResp.view_Schema != null) {
                        payInfoBean.setView_Schema(orderResp.view_Schema);
                    }

                    // The web page is opened only when the pay param is non-empty and the child
                    // channel equals PAY_CHANNEL_TENPAY_WAP. Both other cases report an order
                    // failure with code 600 and a fixed maintenance message.
                    if (!TextUtils.isEmpty(orderResp.getPayParam())) {
                        if (orderResp.getPayChannel_child() != null && orderResp.getPayChannel_child() == Paytype_Schema.PAY_CHANNEL_TENPAY_WAP) {
                            // wap支付
                            // 调起
                            LogUtils2.info("------------调起财付通WAP");
                            // The pay info and the order bean travel as extras keyed by each
                            // class's TAG, and TenpayWapPayActivity reads them back with the same
                            // keys.
                            Intent intent = new Intent(TenPayHandler.this.activity, TenpayWapPayActivity.class);
                            intent.putExtra(TAG, payInfoBean);
                            intent.putExtra(TenpayWapPayActivity.TAG, TenPayHandler.this.orderBean);
                            TenPayHandler.this.activity.startActivity(intent);
                        } else {
                            mCallback.onOrderFail(payInfoBean.getOrderID(), 600, "支付通道维护中，请使用其他方式支付", new Object[]{
                                    null});
                        }
                    } else {
                        mCallback.onOrderFail(payInfoBean.getOrderID(), 600, "支付通道维护中，请使用其他方式支付", new Object[]{null});
                    }
                } else if (orderResp.getRetCode() == 6111 || orderResp.getRetCode() == 6110) {
                    // Codes 6110 and 6111 go to onQueryPrev, with the order's pay channel, instead
                    // of to a failure.
                    mCallback.onQueryPrev(orderResp.getOrderID(), TenPayHandler.this.orderBean.getPayChannel(), orderResp.getRetCode(), orderResp.getErrorMsg());
                } else {
                    String orderId = "";
                    if (!TextUtils.isEmpty(orderResp.getOrderID())) {
                        orderId = orderResp.getOrderID();
                    }
                    mCallback.onOrderFail(orderId, orderResp.getRetCode(), orderResp.getErrorMsg(), orderResp.getPayInfo(),
                            orderResp.view_Schema);
                }
                // OnorderSuccess runs after every branch, including the failures, once the outcome
                // callback has been called.
                mCallback.OnorderSuccess();
            }

        });
    }

}
