/*
 * Shows the payment page in a WebView and turns its ending into a result code for the activity
 * that started it. Page loads whose URL begins with the local callback prefix are intercepted:
 * pay_result 0 returns 0, and any other value or a missing one returns 1. The back key and the
 * header button ask for confirmation before returning 2, and the back key first walks the WebView
 * history. back() sets every result, always as RESULT_OK with the code under "queryTag".
 */
package com.fentenix.pay.channel.tenpay.wap;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.LogUtils2;

public class WebActivity extends BaseActivity implements OnClickListener {

    public static final String TAG = WebActivity.class.getSimpleName();
    private WebView webView;
    private RelativeLayout leftLayout;
    private TextView titleView, messageView;
    /**
     * Intent key for the page URL. The launcher also passes a PayInfoBean under TAG, which this
     * class does not read.
     */
    public static final String PARAM_REQUIRED_STRING_URL = "PARAM_REQUIRED_STRING_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        // Layout and view IDs are looked up by name at runtime through ResourceLookup, so renaming
        // a resource breaks these lookups at runtime rather than at compile time.
        this.setContentView(ResourceLookup.getLayoutId(this, "ipay_common_webview_layout"));
        String url = getIntent().getStringExtra(PARAM_REQUIRED_STRING_URL);
        webView = (WebView) findViewById(ResourceLookup.getId(this, "about_contents"));
        leftLayout = (RelativeLayout) findViewById(ResourceLookup.getId(this, "rl_left_activity"));
        titleView = (TextView) findViewById(ResourceLookup.getId(this, "tv_left_activity_title"));
        messageView = (TextView) findViewById(ResourceLookup.getId(this, "tv_left_activity_msg"));
        // 修改的内容标题
        titleView.setText("应用汇收银台");
        messageView.setText("财付通支付");
        leftLayout.setOnClickListener(this);

        // An empty URL shows a toast and finishes without setting a result.
        if (!"".equals(url)) {
            webView.getSettings().setJavaScriptEnabled(true);
            // The cache is disabled so each payment page load goes to the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.loadUrl(url);
            // 拦截回调地址，解析支付结果
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils2.info(url);
                    // This prefix must match TenPayHandler.callback_url. For example, a callback
                    // ending in "?pay_result=0" yields back(0), while "?pay_result=3" or no
                    // pay_result yields back(1).
                    if (url != null && url.startsWith("http://127.0.0.1/")) {
                        String result = UrlParaAnaly.URLPara(url, "pay_result");
                        if (!TextUtils.isEmpty(result)) {
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // value, and nothing here catches it.
                            if (Integer.parseInt(result) == 0) {
                                // 0 成功
                                back(0);
                            } else {
                                // 失败
                                back(1);
                            }
                        } else {
                            back(1);
                        }
                    } else {
                        // other pages of the payment load in this WebView
                        return false;
                    }
                    // Returning true stops the WebView from loading the callback URL itself,
                    // because the activity is closing.
                    return true;
                }
            });
        } else {
            Toast toast = Toast.makeText(this, "网络错误！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            this.finish();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key first steps through the WebView's page history, and only on the first page
        // does it ask whether to give up.
        if (webView.canGoBack()) {
            webView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            backToTenpay();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceLookup.getId(this, "rl_left_activity")) {
            backToTenpay();
        }
    }

    /** 跳回财付通 **/
    public void backToTenpay() {
        new CommonDialog.Builder(this).setTitle("提示")
                .setCancelable(false).setMessage("是否放弃支付?")
                .setPositiveButton("取消", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                    }
                }).setNegativeButton("确认", new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        back(2);
                    }
                }).show();
    }

    public void back(int code) {
        Intent intent = new Intent();
        // The code is stored under "queryTag", the key TenpayWapPayActivity reads as QueryTAG.
        intent.putExtra("queryTag", code);
        setResult(RESULT_OK, intent);
        finish();
    }
}
