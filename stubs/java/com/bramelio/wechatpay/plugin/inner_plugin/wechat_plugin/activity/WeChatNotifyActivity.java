package com.bramelio.wechatpay.plugin.inner_plugin.wechat_plugin.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bramelio.wechatpay.plugin.log.PluginLog;
import com.bramelio.wechatpay.plugin.manager.route.RouteDispatcher;
import com.bramelio.wechatpay.plugin.manager.route.dto.RequestParams;
import com.bramelio.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.bramelio.wechatpay.plugin.status.CallStatus;

/**
 * Stand-in for the WeChat pay plugin's page that hands the payment to the WeChat app, which can't
 * be had here. It is reached only when the WeChat app is installed, and pays nothing: it answers
 * "02" (cancelled) unless a test has set the next answer with setNextResult.
 */
public class WeChatNotifyActivity extends Activity {

    private static volatile String nextRespCode;
    private static volatile String nextRespMsg;

    /**
     * For tests only: the answer of the next payment, a CallStatus code ("00" paid ...) and its
     * message. Used once.
     */
    public static void setNextResult(String respCode, String respMsg) {
        nextRespCode = respCode;
        nextRespMsg = respMsg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RequestParams requestParams = (RequestParams) getIntent().getSerializableExtra("requestParams");
        PluginLog.logRequestParams(requestParams);
        ResponseParams response = new ResponseParams();
        response.respCode = CallStatus.CALL_MHT_CANCEL.getCode();
        response.respMsg = "交易取消";
        if (nextRespCode != null) {
            response.respCode = nextRespCode;
            response.respMsg = nextRespMsg;
            nextRespCode = null;
            nextRespMsg = null;
        }
        setResult(RESULT_OK);
        finish();
        RouteDispatcher.getInstance().notifyResult(response, null, null);
    }
}
