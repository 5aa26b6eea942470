/*
 * Hosts the UnionPay plugin for one order. onCreate reads the PayInfoBean that UpPayHandler put in
 * the launching intent under UpPayHandler.TAG and starts the plugin in UPPAY_MODEL.
 * onActivityResult maps the plugin's pay_result string onto UpPayHandler's static callback, logs
 * an analytics event and closes. The callback is whichever one the latest UpPayHandler.startPay
 * stored, so that call must come first.
 */
package com.fentenix.pay.channel.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.pay.channel.uppay.UpPayHandler;
import com.fentenix.utils.Analytics;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.HashMap;

public class UpPayResultActivity extends BaseActivity {

    private PayInfoBean payInfo;
    private static final String logTag = UpPayResultActivity.class.getSimpleName();
    Activity activity;
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without result data (the plugin closed abnormally) the payment counts as cancelled.
        String payResult = data == null ? "cancel" : data.getExtras().getString("pay_result");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("code", payResult);

        // An empty fee ID marks a recharge and anything else a payment; the label only goes into
        // the analytics event.
        if(TextUtils.isEmpty(payInfo.getFeeID())){
            paramsMap.put("PayType","充值");
        }else{
            paramsMap.put("PayType","支付");
        }
        Analytics.onEvent("cupay_return_code",paramsMap);
        // A pay_result other than success, fail or cancel reaches no callback, yet the activity
        // still finishes.
        if ("success".equals(payResult)) {
            UpPayHandler.mCallback.onPaySuccess(payInfo.getOrderID(),payInfo.getView_Schema());

        } else if ("fail".equals(payResult)) {
            // Failure is reported with fixed code 10 and the raw pay_result as the message.
            UpPayHandler.mCallback.onPayFail(payInfo.getOrderID(), 10, payResult,payInfo.getView_Schema());
        } else if ("cancel".equals(payResult)) {
            UpPayHandler.mCallback.onPayCancel(PayRetCode.PAY_CANCEL);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // payInfo is read on every creation, including recreation, so onActivityResult can still
        // report the order ID and view schema.
        payInfo = (PayInfoBean) getIntent().getSerializableExtra(UpPayHandler.TAG);
        // A recreated activity waits for the result of the plugin it already started.
        if (savedInstanceState == null)
            UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, payInfo.getPayParam(), UpPayHandler.UPPAY_MODEL);

    }


}
