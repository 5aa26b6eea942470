/*
 * Checks RequestParamsParser decoding and the plugin's pay path under Robolectric. The parser must
 * URL-decode values, turning + into a space, and must return null for a string with an empty
 * segment. The pay test renames the current thread to main and sends the order twice. It expects
 * no answer without notifyUrl, and respCode 01 with errorCode PE007 once notifyUrl is added.
 */
package com.bramelio.wechatpay.plugin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;
import com.bramelio.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.bramelio.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.bramelio.wechatpay.plugin.utils.RequestParamsParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatPayApiTest {

    private static final String PARAMS = "appId=a1&mhtOrderNo=o1&mhtOrderName=%E9%87%91%E5%B8%81+10&mhtOrderType=01"
            + "&mhtCurrencyType=156&mhtOrderAmt=100&mhtOrderDetail=d&mhtOrderStartTime=20240101120000"
            + "&mhtCharset=UTF-8&payChannelType=13&mhtSignature=s";

    @Test
    public void payParamsAreParsedAndNoWeChatAppAnswersFailurePE007() {
        RequestParams params = RequestParamsParser.parseParams(PARAMS + "&notifyUrl=http%3A%2F%2Fn");
        assertEquals("金币 10", params.mhtOrderName);
        assertEquals("http://n", params.notifyUrl);
        // an empty segment makes the whole string unreadable
        assertNull(RequestParamsParser.parseParams("appId=a1&&mhtOrderNo=o1"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE");
        // A one-slot array lets the anonymous receiver store the answer for the asserts after pay
        // returns.
        final ResponseParams[] answer = new ResponseParams[1];
        WechatPayPlugin plugin = WechatPayPlugin.getInstance().init(activity).setCallResultReceiver(new ReceivePayResult() {
            @Override
            public void onBramelioTransResult(ResponseParams responseParams) {
                answer[0] = responseParams;
            }
        });
        // The old name is saved and put back in finally, so a failing call does not leave the
        // runner thread named main.
        String threadName = Thread.currentThread().getName();
        // WeChatPayApi accepts only a thread named "main", as Android's is
        Thread.currentThread().setName("main");
        try {
            plugin.pay(PARAMS);
            // The receiver must be called synchronously, because the answer is read right after
            // pay returns.
            assertNull(answer[0]);
            plugin.pay(PARAMS + "&notifyUrl=http%3A%2F%2Fn");
        } finally {
            Thread.currentThread().setName(threadName);
        }
        // These are the values the test name ties to a device with no WeChat app, which the
        // Robolectric device lacks.
        assertEquals("01", answer[0].respCode);
        assertEquals("PE007", answer[0].errorCode);
    }
}
