/*
 * Loads an image from a URL on a new thread and then controls a separate container view from the
 * UI thread. setImage starts the work, load does the HTTP fetch and decoding, and a posted
 * Runnable either sets the bitmap and shows the container, or hides the container.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.fentenix.utils.LogUtils2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An image fetched from a URL. The view that holds it is shown only once the image has arrived,
 * and hidden when there is none.
 */
public class RemoteImageView extends ImageView {

	/**
	 * Used for both the connect and the read timeout, so each phase may take up to 10 seconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(final String url, final View container) {
		// An empty or null URL hides the container at once, without starting a thread.
		if (TextUtils.isEmpty(url)) {
			container.setVisibility(View.GONE);
			return;
		}
		// Each call starts its own thread, because network access is not allowed on Android's main
		// thread.
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(url);
				// Posted back to the view's thread, because views may only be changed there.
				post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							setImageBitmap(bitmap);
							container.setVisibility(View.VISIBLE);
						} else {
							container.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, and the container is then
				// hidden like on a failed download.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils2.error("ad image " + url + " not loaded: " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
