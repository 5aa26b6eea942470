package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, which can't be had here: the real one hands the order to
 * Alipay and blocks until the user is done. This one pays nothing: it answers the user cancelled
 * (resultStatus 6001) unless a test has set the next answer with setNextResult.
 */
public class PayTask {

    private static volatile String nextResultStatus;
    private static volatile String nextMemo;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the answer of the next pay call, in Alipay's status codes (9000 paid,
     * 6001 cancelled, 4000 failed ...). Used once.
     */
    public static void setNextResult(String resultStatus, String memo) {
        nextResultStatus = resultStatus;
        nextMemo = memo;
    }

    /**
     * isShowPayLoading is ignored; the Alipay SDK shows a loading view when true.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = "6001";
        String memo = "用户中途取消";
        if (nextResultStatus != null) {
            status = nextResultStatus;
            memo = nextMemo;
            nextResultStatus = null;
            nextMemo = null;
        }
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + (memo == null ? "" : memo) + "};result={" + result + "}";
    }
}
