/*
 * Shows the help page from PayConfigHelper in a WebView with JavaScript on, below a title bar
 * whose back area closes the screen. Links stay inside the view: tel: links open the dialer, and
 * any other URL loads into the same WebView. The Back key steps through the page history before it
 * leaves the screen. Nothing is loaded when the configured URL is empty.
 */
package com.fentenix.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.ui.resource.ResourceLookup;
import com.fentenix.ui.view.TitleBarManageUI;

import java.util.Map;

public class ServiceCenterActivity extends BaseActivity {

	private WebView serviceWebView;
	private RelativeLayout titleBarBack;
	private TitleBarManageUI titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceLookup.getLayoutId(this,
				"ipay_ui_service_center_layout"));
		View titleBarView = this.findViewById(ResourceLookup.getId(
				this, "title_bar"));
		titleBar = new TitleBarManageUI(this,titleBarView);
		titleBar.setMasterTitle("服务中心");
		titleBar.setSubTitle("应用汇收银台");
		titleBarBack = (RelativeLayout) titleBarView
		.findViewById(ResourceLookup.getId(this, "title_bar_layout_back"));
		titleBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		serviceWebView = (WebView) this.findViewById(ResourceLookup.getId(
				this, "aipay_service_view"));
		serviceWebView.setLayoutParams(new LinearLayout
				.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		WebSettings setting = serviceWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(false);
		// Both clients are field initializers, so they already exist when onCreate attaches them
		// here.
		serviceWebView.setWebViewClient(webViewClient);
		serviceWebView.setWebChromeClient(webChromeClient);
		String url = PayConfigHelper.getInstance().getHelpUrl();
		if (!TextUtils.isEmpty(url)) {
			loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	WebChromeClient webChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Only logs the progress, under an empty tag; the page is not affected.
			Log.d("", "progress:" + newProgress);

		}

	};

	WebViewClient webViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true for every URL keeps the WebView from following links by itself, so
			// non-tel URLs are loaded explicitly to stay in this view.
			if (url.startsWith("tel:")) {
				// ACTION_DIAL fills the number into the dialer but does not place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no dialer app: the page stays as it is
				}

			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			// Back steps through the WebView history first, one page a press (on key down), and
			// only leaves the page when there is no history left.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& view.canGoBack()) {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					view.goBack();
				return true;
			}
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	/**
	 * Does nothing until onCreate has found the WebView.
	 */
	public void loadUrl(final String url) {
		if (null != serviceWebView) {
			serviceWebView.loadUrl(url);
		}

	}

	/**
	 * additional carries extra HTTP request headers for this load.
	 */
	public void loadUrl(final String url, Map<String, String> additional) {
		if (null != serviceWebView) {
			serviceWebView.loadUrl(url, additional);
		}
	}

	/**
	 * After destroy the WebView must not be used again, including through loadUrl, whose null
	 * check would still pass.
	 */
	public void release() {
		if (null != serviceWebView) {
			serviceWebView.removeAllViews();
			serviceWebView.destroy();
		}
	}

}
