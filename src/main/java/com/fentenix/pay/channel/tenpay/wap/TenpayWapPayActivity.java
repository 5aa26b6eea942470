/*
 * Bridges the order handler and the payment web page. It reads the PayInfoBean and OrderBean from
 * its launching intent, takes the url field from the pay param JSON and opens WebActivity for a
 * result. WebActivity returns an integer under "queryTag", which onActivityResult maps to success
 * (0), failure (1) or cancel (2) on the static TenPayHandler.mCallback before sending analytics
 * and closing. A missing url or a parsing exception reports an order failure and closes instead.
 */
package com.fentenix.pay.channel.tenpay.wap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.OrderBean;
import com.fentenix.interfaces.bean.PayInfoBean;
import com.fentenix.interfaces.paycode.PayRetCode;
import com.fentenix.pay.channel.tenpay.TenPayHandler;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.Analytics;
import com.fentenix.utils.LogUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TenpayWapPayActivity extends BaseActivity {

    public static final String TAG = TenpayWapPayActivity.class.getSimpleName();

    private PayInfoBean payInfoBean;
    public static final String QueryTAG = "queryTag";
    /**
     * The last result code read from WebActivity. Values other than 0, 1 and 2 trigger no callback
     * but are still sent to analytics.
     */
    public int queryTag = 0;

    /**
     * Checked in onActivityResult so that only the result of the WebActivity started here is
     * handled.
     */
    private final int requestCode = 987123;
    private String orderId = "";

    // 若是调不起财付通，置为false
    private boolean resultEnabled = true;
    private OrderBean orderBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payInfoBean = (PayInfoBean) getIntent().getSerializableExtra(TenPayHandler.TAG);
        orderId = payInfoBean.getOrderID();
        orderBean = (OrderBean) getIntent().getSerializableExtra(TAG);
        try {
            JSONObject jsonObject = new JSONObject(payInfoBean.getPayParam());
            // A missing or JSON-null url becomes an empty string, which takes the finishActivity
            // path below.
            String tenPayWap_URL = jsonObject.isNull("url") ? "" : jsonObject.getString("url");
            LogUtils2.info("tenPayWap_URL::" + tenPayWap_URL);
            if (!TextUtils.isEmpty(tenPayWap_URL)) {
                try {
                    Intent intent = new Intent(TenpayWapPayActivity.this, WebActivity.class);
                    intent.putExtra(WebActivity.PARAM_REQUIRED_STRING_URL, tenPayWap_URL);
                    intent.putExtra(WebActivity.TAG, payInfoBean);
                    this.startActivityForResult(intent, requestCode);
                } catch (Exception e) {
                    LogUtils2.info("财付通wap调起失败！" + e.toString());
                    // Clearing resultEnabled makes onActivityResult ignore any result, so only the
                    // dialog button reports this failure.
                    resultEnabled = false;
                    new CommonDialog.Builder(this).setTitle("支付提示")
                            .setCancelable(false).setMessage("财付通wap调起失败！")
                            .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    orderBean.isCharge();
                                    // Reports a pay failure with code 0, an empty message and no
                                    // view schema, then closes this activity.
                                    TenPayHandler.mCallback.onPayFail(orderId, 0, "", null);
                                    TenpayWapPayActivity.this.finish();
                                }
                            }).show();
                }
            } else {
                finishActivity();
            }
        } catch (Exception e) {
            // Any exception while reading the pay param JSON also ends as an order failure.
            finishActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils2.info("code :" + requestCode);
        // OnorderSuccess is called for every returned result, before the request code and
        // resultEnabled are checked.
        TenPayHandler.mCallback.OnorderSuccess();
        if (requestCode == this.requestCode && resultEnabled) {
            // A missing queryTag key reads as 0, which is handled as success.
            queryTag = data.getExtras().getInt(QueryTAG, 0);
            if (queryTag == 0) {
                TenPayHandler.mCallback.onPaySuccess(orderId, null);
            } else if (queryTag == 1) {
                TenPayHandler.mCallback.onPayFail(orderId, PayRetCode.PAY_FAIL, "支付失败", payInfoBean.getView_Schema());
            } else if (queryTag == 2) {
                TenPayHandler.mCallback.onPayCancel(10092);
            }
            Map<String, String> param = new HashMap<String, String>();
            param.put("code", queryTag + "");
            // 判断是否是充值或是支付类型
            if (payInfoBean.isCharge()) {
                param.put("PayType", "充值");
            } else {
                param.put("PayType", "支付");
            }
            Analytics.onEvent("tenpay_return_code", param);
            finish();
        }
    }

    public void finishActivity() {
        // Reports code 600 with the fixed maintenance message and a null fourth argument, then
        // closes.
        TenPayHandler.mCallback.onOrderFail(orderId, 600, "支付通道维护中，请使用其他方式支付", null);
        finish();
    }
}
