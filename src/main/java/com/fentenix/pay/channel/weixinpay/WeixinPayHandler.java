/*
 * Starts a WeChat payment. startPay stores the callback in the static mCallback, places the order
 * through OnOrder, and on the asynchronous response picks a launch path by the child pay channel.
 * PAY_CHANNEL_WEIXIN_NOW sends a PayInfoBean to NowWeixinActivity, and PAY_CHANNEL_WEIXIN_WAP
 * sends the raw pay parameter and order ID to WeixinWapPayActivity. Both activities read
 * mCallback, so startPay must run before either is shown. Code 0 without a parameter or known
 * channel ends in onCallBackOrderFail, 6110 and 6111 ask for a query of a previous order, and
 * other codes are order failures.
 */
package com.fentenix.pay.channel.weixinpay;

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
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;

import java.util.HashMap;

/**
 * 类描述：微信直连支付入口
 */
public class WeixinPayHandler implements PayChannelInterface {


    public static final String TAG = WeixinPayHandler.class.getSimpleName();
    PayInfoBean payInfo;
    Activity activity;
    /**
     * Static so both payment activities can report results; each startPay call replaces it.
     */
    public static PayCallback mCallback;
    OrderBean order;
    /**
     * orderId lives on the instance: a response without an order ID keeps the earlier value, which
     * failure callbacks and the WAP activity then receive.
     */
    String orderId = "";
    @Override
    public void startPay(final OrderBean order, PayCallback callback,
                         final Activity activity) {
        this.activity = activity;
        mCallback = callback;
        this.order = order;
        LogUtils2.debug(" -------------微信now支付 start ");

        new OnOrder().onOrder(activity, order, new AbstractAsyncTask.Callback() {
            @Override
            public void onCallback(Object params) {
                OrderMsgResponse resp =(OrderMsgResponse) params;
                LogUtils2.debug(" -------------order id : " + resp.OrderID);
                LogUtils2.debug("++++++++++++++code :" + resp.getRetCode());
                LogUtils2.debug("++++++++++++++PayParam :" + resp.getPayParam());

                if(!TextUtils.isEmpty(resp.getOrderID())){
                    orderId = resp.getOrderID();
                    mCallback.updateOrderID(orderId);
                }

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("code", resp.getRetCode()+ "");
                // Unlike the UnionPay handler, the labels here are English words.
                if(TextUtils.isEmpty(WeixinPayHandler.this.order.getFeeID())){  //充值
                    paramsMap.put("PayType","recharge");
                }else{
                    paramsMap.put("PayType","pay");
                }

                // The event is logged for every response, before the return code is checked.
                Analytics.onEvent("wechatpay_now_interface",paramsMap);

                if (resp.getRetCode() == 0) {

                    if (!TextUtils.isEmpty(resp.getPayParam())) {
                        // Only order ID and pay parameter are set; no view schema is put on this
                        // bean, unlike the UnionPay path.
                        payInfo = new PayInfoBean();
                        payInfo.setOrderID(resp.getOrderID());
                        payInfo.setPayParam(resp.getPayParam());

                        // The null check comes first, so a response without a child channel falls
                        // through to onCallBackOrderFail.
                        if (resp.getPayChannel_child() != null && resp.getPayChannel_child() == Paytype_Schema.PAY_CHANNEL_WEIXIN_NOW) {
                            LogUtils2.debug("++++++++++++++ 调用now微信支付");
                            Intent intent = new Intent(WeixinPayHandler.this.activity, NowWeixinActivity.class);
                            intent.putExtra(TAG, payInfo);
                            WeixinPayHandler.this.activity.startActivity(intent);

                        } else if (resp.getPayChannel_child() != null && resp.getPayChannel_child() == Paytype_Schema.PAY_CHANNEL_WEIXIN_WAP) {
                            LogUtils2.debug("++++++++++++++ 调用微信wap支付");
                            Intent intent = new Intent();
                            // The WAP activity gets the pay parameter as a plain string under TAG
                            // plus the stored order ID, not a PayInfoBean.
                            intent.putExtra(TAG, resp.getPayParam());
                            intent.putExtra("OrderId", orderId);
                            intent.setClass(WeixinPayHandler.this.activity, WeixinWapPayActivity.class);
                            WeixinPayHandler.this.activity.startActivity(intent);
                        } else {
                            onCallBackOrderFail();
                        }

                    } else {
                        onCallBackOrderFail();
                    }
                } else if(resp.getRetCode() == 6111
                        || resp.getRetCode() == 6110){
                    mCallback.onQueryPrev(resp.getOrderID(),WeixinPayHandler.this.order.getPayChannel(),resp.getRetCode(),resp.getErrorMsg());
                }
                else {
                    mCallback.onOrderFail(orderId, resp.getRetCode(),resp.getErrorMsg(), resp.getPayInfo(), resp.view_Schema);
                }
            }
        });

    }
    /**
     * Reports code 600 with the stored orderId when the order succeeded but no payment can be
     * launched.
     */
    public void onCallBackOrderFail(){
        mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付", (Object) null);
    }

}
