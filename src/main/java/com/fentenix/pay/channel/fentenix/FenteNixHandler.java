/*
 * Places an order through OnOrder and, when the asynchronous response arrives, sends analytics and
 * routes the outcome to the stored PayCallback. startPay saves the order and callback in fields
 * that the anonymous callback reads later, so a second startPay on the same instance before the
 * first response arrives makes that response use the newer order and callback. The response's
 * retCode picks one of three paths: pay success for 0, a query of a previous order for 6110 or
 * 6111, and order failure for anything else.
 */
package com.fentenix.pay.channel.fentenix;

import android.app.Activity;
import android.text.TextUtils;

import com.fentenix.interfaces.AbstractAsyncTask;
import com.fentenix.interfaces.OnOrder;
import com.fentenix.interfaces.PayChannelInterface;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.callback.PayCallback;
import com.fentenix.interfaces.network.protocol.response.OrderMsgResponse;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

public class FenteNixHandler implements PayChannelInterface {

    PayCallback payCallback;
    OrderBean orderBean;

    final static String TAG = FenteNixHandler.class.getSimpleName();

    @Override
    public void startPay(OrderBean orderBean, PayCallback payCallback, Activity activity) {
        this.orderBean = orderBean;
        this.payCallback = payCallback;
        LogUtils2.debug("----------   FENTENIX START -----  ");
        new OnOrder().onOrder(activity, this.orderBean, new AbstractAsyncTask.Callback() {

            @Override
            public void onCallback(Object obj) {
                // The callback result is cast to OrderMsgResponse, so any other object type throws
                // ClassCastException here.
                OrderMsgResponse orderResp = (OrderMsgResponse) obj;
                LogUtils2.debug("---------------  code :" + orderResp.getRetCode());
                LogUtils2.debug("-----===-------   msg :" + orderResp.getErrorMsg());
                // OnorderSuccess is signalled as soon as any response arrives, before the outcome
                // is known.
                FenteNixHandler.this.payCallback.OnorderSuccess();

                Map<String, String> param = new HashMap<String, String>();
                param.put("code", orderResp.getRetCode() + "");
                // 判断是否是充值或是支付类型
                if (TextUtils.isEmpty(FenteNixHandler.this.orderBean.getFeeID())) {
                    param.put("PayType", "recharge");
                } else {
                    param.put("PayType", "pay");
                }
                // LeadRegFlag is added only when the response carries a view schema.
                if (orderResp.view_Schema != null) {
                    param.put("LeadRegFlag", orderResp.view_Schema.getLeadRegFlag() + "");
                }
                Analytics.onEvent("appchinapay_interface", param);

                if (orderResp.getRetCode() == 0) {
                    FenteNixHandler.this.payCallback.onPaySuccess(orderResp.getOrderID(), orderResp.view_Schema);
                } else if (orderResp.getRetCode() == 6111 || orderResp.getRetCode() == 6110) {
                    FenteNixHandler.this.payCallback.OnorderSuccess();
                    FenteNixHandler.this.payCallback.onQueryPrev(orderResp.getOrderID(), FenteNixHandler.this.orderBean.getPayChannel(), orderResp.getRetCode(),
                            orderResp.getErrorMsg());
                } else {
                    // When the response has no order ID, the failure path passes an empty string
                    // rather than null.
                    String orderId = "";
                    if (!TextUtils.isEmpty(orderResp.getOrderID())) {
                        orderId = orderResp.getOrderID();
                    }
                    FenteNixHandler.this.payCallback.onOrderFail(orderId, orderResp.getRetCode(), orderResp.getErrorMsg(), orderResp.getPayInfo(),
                            orderResp.view_Schema);
                }

            }
        });

    }


}
