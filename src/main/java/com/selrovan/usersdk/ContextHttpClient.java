/*
 * Configures a DefaultHttpClient before its first use. createParams supplies 20-second connect and
 * read timeouts, utf-8 content, and a user agent naming the SDK version and the app package.
 * createClientConnectionManager registers http on port 80 and https on 443. The https scheme uses
 * DefaultTrustSSLSocketFactory built on an empty key store, and falls back to the library's
 * default SSL factory if building it throws.
 */
package com.selrovan.usersdk;

import android.content.Context;

import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The HTTP client of one HttpManager worker: 20 s timeouts, the app's package in the user agent,
 * and https through DefaultTrustSSLSocketFactory.
 */
@SuppressWarnings("deprecation")
class ContextHttpClient extends DefaultHttpClient {

    ContextHttpClient(Context context) {
        // The params come from a static helper because the super constructor call must come first.
        super(createParams(context));
    }

    private static HttpParams createParams(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        // For example, version 1.0 in package com.example.game gives YYHSDK/1.0
        // (com.example.game).
        HttpProtocolParams.setUserAgent(params, "YYHSDK/" + GlobalUtils.getSDKVersionName()
                + " (" + context.getPackageName() + ")");
        return params;
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null arguments initialises an empty key store for the factory.
            trustStore.load(null, null);
            sslSocketFactory = new DefaultTrustSSLSocketFactory(trustStore);
        } catch (Throwable e) {
            LogUtils.w("ContextHttpClient", "ssl socket factory: " + e.getMessage());
            sslSocketFactory = SSLSocketFactory.getSocketFactory();
        }
        registry.register(new Scheme("https", sslSocketFactory, 443));
        return new BasicClientConnectionManager(registry);
    }
}
