package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the UnionPay SDK's UPPayAssistEx, which can't be had here: the real one opens
 * UnionPay's payment screen. This one starts the given pay activity (the stand-in
 * com.unionpay.uppay.PayActivity) for a result, with the order data and mode as extras.
 */
public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
                                     String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("paydata", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
