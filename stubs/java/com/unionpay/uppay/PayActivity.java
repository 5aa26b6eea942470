package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the UnionPay SDK's payment screen, which can't be had here. It pays nothing: it
 * returns pay_result "cancel" at once, unless a test has set the next answer ("success", "fail",
 * "cancel") with setNextPayResult.
 */
public class PayActivity extends Activity {

    private static volatile String nextPayResult;

    /**
     * For tests only: the pay_result of the next payment. Used once.
     */
    public static void setNextPayResult(String payResult) {
        nextPayResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = "cancel";
        if (nextPayResult != null) {
            payResult = nextPayResult;
            nextPayResult = null;
        }
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
