/*
 * Sends a form-encoded POST over HTTPS and returns the response body as one string, or null on
 * failure. sendPost sets up the connection fully before connect, writes the request text as UTF-8
 * and reads the body only on status 200. Every caught exception gives null, and the finally block
 * disconnects on each exit. The shared static verifier is applied to every connection.
 */
package com.bramelio.wechatpay.plugin.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS请求处理工具
 */
public final class HttpsPoster implements X509TrustManager {

    /**
     * This field is package-visible and not final, so each connection uses whatever verifier it
     * holds when sendPost runs; the static block fills it with the platform default.
     */
    static HostnameVerifier hostnameVerifier;

    static {
        hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * 发送HTTPS POST请求到指定URL。
     *
     * @param urlPath 请求地址
     * @param reqParam 请求报文
     * @return 响应内容，失败时返回null
     */
    public static String sendPost(String urlPath, String reqParam) {
        HttpsURLConnection httpsConn = null;
        StringBuffer sb = new StringBuffer();
        try {
            URL url = new URL(urlPath);
            httpsConn = (HttpsURLConnection) url.openConnection();
            SSLContext sslcontext = SSLContext.getInstance("SSL");
            // 使用系统默认的证书校验
            sslcontext.init(null, null,
                    new SecureRandom());
            // Both limits are in milliseconds, so a connect or read that stalls for 30 seconds
            // fails as an IOException and gives null.
            httpsConn.setReadTimeout(30000);
            httpsConn.setConnectTimeout(30000);
            httpsConn.setDoInput(true);
            // Output must be enabled, or getOutputStream below throws a ProtocolException.
            httpsConn.setDoOutput(true);
            httpsConn.setUseCaches(false);
            httpsConn.setHostnameVerifier(hostnameVerifier);
            httpsConn.setSSLSocketFactory(sslcontext.getSocketFactory());

            httpsConn.setRequestProperty("Accept-Charset", "UTF-8");
            httpsConn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            httpsConn.setRequestProperty("Charset", "UTF-8");
            // Every setter runs before connect, because HttpURLConnection rejects them with
            // IllegalStateException once it is connected.
            httpsConn.setRequestMethod("POST");
            httpsConn.connect();
            // 获取URLConnection对象对应的输出流
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                    httpsConn.getOutputStream(), "UTF-8"));
            // 发送请求参数
            out.write(reqParam);
            // flush输出流的缓冲
            out.flush();
            // getResponseCode finishes the exchange; only exactly 200 counts as success, so other
            // 2xx codes also return null.
            if (httpsConn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpsConn.getInputStream()));
                String line = null;
                // readLine drops line breaks, so a body of "a\nb" comes back as "ab"; the reader
                // uses the platform default charset.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
            } else {
                Log.i("网络异常", "响应码:" + httpsConn.getResponseCode());
                httpsConn.disconnect();
                return null;
            }
        } catch (MalformedURLException e) {
            Log.e("net error",
                    "网络地址解析错误");
            return null;
        } catch (ProtocolException e) {
            Log.e("net error",
                    "HTTP方法名设置错误");
            return null;
        } catch (IOException e) {
            Log.e("net error",
                    "网络输出流打开失败");
            return null;
        } catch (NoSuchAlgorithmException e) {
            Log.e("net error",
                    "协议名错误");
            return null;
        } catch (KeyManagementException e) {
            // Unlike the other catches, this path returns null without logging.
            return null;
        } finally {
            if (httpsConn != null) {
                httpsConn.disconnect();
            }
        }
        // This is reached only after a 200 response, so an empty body gives "" rather than null.
        return sb.toString();
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
                                   String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
                                   String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
