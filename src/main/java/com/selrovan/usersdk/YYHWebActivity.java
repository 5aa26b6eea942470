/*
 * Shows a web page in a dialog-sized portrait activity with a title and a close button. launch
 * passes the URL and title as extras; onCreate finishes at once when the URL is empty, otherwise
 * it builds the views, configures the WebView and loads the URL. A loading dialog stays up until a
 * page finishes loading, and the back key walks the WebView history before leaving.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class YYHWebActivity extends YYHFragmentActivity {

	private WebView webView;

	private String url;
	private String title;

	public static void launch(Context context, String url, String title) {
		Intent intent = new Intent(context, YYHWebActivity.class);
		intent.putExtra("EXTRA_URL", url);
		intent.putExtra("EXTRA_TITLE", title);

		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
		// otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		if (!readExtras(getIntent())) {
			finish();
			return;
		}

		setContentView(ResourceUtils.getLayoutId(getBaseContext(), "yyh_activity_webview"));
		initViews();
		initWebView();

		loadURL(url);
	}

	private boolean readExtras(Intent intent) {
		url = intent.getStringExtra("EXTRA_URL");
		title = intent.getStringExtra("EXTRA_TITLE");

		// A null or empty URL counts as missing and makes onCreate finish; the title may be null.
		return !TextUtils.isEmpty(url);
	}

	private void initViews() {
		GlobalUtils.setScreenOrientation(this, Configuration.ORIENTATION_PORTRAIT);
		GlobalUtils.setDialogSize(this, 0.9, 0.9);
		showDialog("加载中...");
		webView = (WebView) findViewById(ResourceUtils.getId(getBaseContext(), "wView_atyWeb"));
		TextView tv_title = (TextView) findViewById(ResourceUtils.getId(getBaseContext(), "tView_atyWeb_title"));
		tv_title.setText(title);
		findViewById(ResourceUtils.getId(getBaseContext(), "yyh_exit")).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loadURL(String url) {
		webView.loadUrl(url);
		LogUtils.i(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				GlobalUtils.showToast(getBaseContext(), message + "");
				result.confirm();
				return true;

			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog();
				super.onPageFinished(view, url);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the previous page while history exists; otherwise default handling
		// applies, which closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
}
