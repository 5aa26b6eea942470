/*
 * Starts a UnionPay payment. startPay stores the caller's callback in the static mCallback and
 * places the order through OnOrder. Its asynchronous callback turns the server response into a
 * launch of UpPayResultActivity, a failure or a query callback. Return code 0 with a non-empty pay
 * parameter launches the plugin, and 0 with an empty one reports code 600. Codes 6110 and 6111 ask
 * the caller to query a previous order, and any other code is passed through as an order failure.
 */
package com.fentenix.pay.channel.uppay;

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
import com.fentenix.pay.channel.unionpay.UpPayResultActivity;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;

import java.util.HashMap;

/**
 * 类描述：银联支付
 */
public class UpPayHandler  implements PayChannelInterface {

    public static final String TAG = UpPayHandler.class.getSimpleName();
    PayInfoBean payInfo;
    Activity activity;
    public static final int HANDLER_MSG_ID = 10;
    /**
     * Static so UpPayResultActivity can report the final result without a reference to this
     * handler; each startPay call overwrites it.
     */
    public static PayCallback mCallback;
    OrderBean order;

    // 传给 UPPayAssistEx.startPayByJAR 的模式参数
    public static final String UPPAY_MODEL = "00";
    public static final String UPPAY2_MODEL = "01";

    @Override
    public void startPay(final OrderBean order, PayCallback callback,
                         final Activity activity) {
        this.activity = activity;
        mCallback = callback;
        this.order = order;

        new OnOrder().onOrder(activity, order, new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object params) {
                OrderMsgResponse resp =(OrderMsgResponse) params;
                LogUtils2.debug(" -------------order id : " + resp.OrderID);
                LogUtils2.debug("++++++++++++++code :" + resp.getRetCode());
                LogUtils2.debug("++++++++++++++resp.getPayChannel_child()  :" +  resp.getPayChannel_child());
                LogUtils2.debug("++++++++++++++PayParam :" + resp.getPayParam());
                String orderid = "";
                // The caller only learns an order ID when the response carries one; otherwise
                // orderid stays empty and that empty value is what onOrderFail receives.
                if(!TextUtils.isEmpty(resp.getOrderID())){
                    orderid = resp.getOrderID();
                    mCallback.updateOrderID(orderid);
                }
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("code", resp.getRetCode()+ "");
                // An empty fee ID is labelled as a recharge, anything else as a payment, for the
                // analytics event only.
                if(TextUtils.isEmpty(UpPayHandler.this.order.getFeeID())){  //充值
                    paramsMap.put("PayType","充值");
                }else{
                    paramsMap.put("PayType","支付");
                }

                // OnorderSuccess fires for every response, including failure codes, before the
                // return code is checked.
                mCallback.OnorderSuccess();
                if (resp.getRetCode() == 0) {
                    // The bean carries order ID, pay parameter and view schema and is serialized
                    // into the intent so the result activity can report against this order.
                    payInfo = new PayInfoBean();
                    payInfo.setOrderID(resp.getOrderID());
                    payInfo.setPayParam(resp.getPayParam());
                    payInfo.setView_Schema(resp.view_Schema);
                    if (!TextUtils.isEmpty(resp.getPayParam())) {

                        // The analytics event is only sent on the path that launches the plugin.
                        Analytics.onEvent("cupay_interface",paramsMap);

                        LogUtils2.debug(" ------------- 调用银联 ");
                        Intent intent = new Intent(UpPayHandler.this.activity, UpPayResultActivity.class);
                        intent.putExtra(TAG, payInfo);
                        UpPayHandler.this.activity.startActivity(intent);
                    } else {
                        // Code 600 here means the server answered 0 but gave no parameter to start
                        // the plugin.
                        mCallback.onOrderFail(orderid, 600, "支付通道维护中，请使用其他方式支付", (Object) null);
                    }

                } else if(resp.getRetCode() == 6111
                        || resp.getRetCode() == 6110){
                    // The caller receives the order's pay channel together with the server's code
                    // and message to decide how to query the earlier order.
                    mCallback.onQueryPrev(resp.getOrderID(),UpPayHandler.this.order.getPayChannel(),resp.getRetCode(),resp.getErrorMsg());
                }
                else {
                    mCallback.onOrderFail(orderid, resp.getRetCode(),resp.getErrorMsg(), resp.getPayInfo(),resp.view_Schema);
                }
            }
        });
    }


}
