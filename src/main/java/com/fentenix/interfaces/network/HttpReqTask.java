/*
 * Sends protocol requests to the payment server and hands the outcome back on the main thread.
 * Every public request method funnels into send, which calls onPreExecute on the caller's thread,
 * then builds the request text, POSTs it and decrypts the JSON reply on a pooled daemon thread. It
 * ends by posting either onPostExeute with the reply or onError with a RetCode/ErrMsg object. One
 * shared instance holds the handler, thread pool and cryptor.
 */
package com.fentenix.interfaces.network;

import android.os.Handler;
import android.os.Looper;

import com.fentenix.core.IoUtils;
import com.fentenix.http.HttpCallback;
import com.fentenix.interfaces.Cryptor.ABSCryptor;
import com.fentenix.interfaces.Cryptor.Cryptor;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.IABSParaser;
import com.fentenix.interfaces.network.framwork.Request;
import com.fentenix.interfaces.network.protocol.payhubCode.OrderRetCode;
import com.fentenix.interfaces.network.protocol.request.BegSessionPayReq;
import com.fentenix.interfaces.network.protocol.request.GetRecrchTypeListReq;
import com.fentenix.interfaces.network.protocol.request.PaypwdCheckReq;
import com.fentenix.interfaces.network.protocol.request.QueryReq;
import com.fentenix.interfaces.network.protocol.request.SetAccountInfoReq;
import com.fentenix.utils.LogUtils2;
import com.telmevia.sdk.YYHSDKAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务器通信：在工作线程POST加密的请求，解密应答后在主线程回调
 */
public class HttpReqTask implements IABSParaser {
	private static final String TEST_SERVER = "http://172.16.30.32:9002";
	private static final String SERVER = "http://pay.example";
	private static final String PAYHUB_PATH = "/payhub";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	private static HttpReqTask instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Concurrent requests may run on separate threads, so replies can arrive in a different order
	 * than the requests were sent; daemon threads do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "payhub-request");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Cryptor cryptor = new ABSCryptor();

	private HttpReqTask() {
	}

	/**
	 * Lazily creates the single instance; synchronized so two threads cannot both create one.
	 */
	public static synchronized HttpReqTask getInstance() {
		if (instance == null) {
			instance = new HttpReqTask();
		}
		return instance;
	}

	public void begSession(BegSessionPayReq req, HttpCallback callback) {
		send(req, callback);
	}

	public void getChargeList(GetRecrchTypeListReq req, HttpCallback callback) {
		send(req, callback);
	}

	public void setAccountInfo(SetAccountInfoReq req, HttpCallback callback) {
		send(req, callback);
	}

	public void paypwdCheck(PaypwdCheckReq req, HttpCallback callback) {
		send(req, callback);
	}

	public void query(QueryReq req, HttpCallback callback) {
		send(req, callback);
	}

	public void order(Request req, HttpCallback callback) {
		send(req, callback);
	}

	/**
	 * 测试开关打开时连测试服务器(系统属性yyh.testserver)，否则连正式服务器
	 */
	static String getServerUrl() {
		if (YYHSDKAPI.connectTestServer) {
			// When the system property is set it replaces the built-in test host; the payhub path
			// is appended in both cases.
			return System.getProperty("yyh.testserver", TEST_SERVER) + PAYHUB_PATH;
		}
		return SERVER + PAYHUB_PATH;
	}

	private void send(final Request req, final HttpCallback callback) {
		// Runs before the task is queued, on the calling thread, so callers can show progress
		// before any network work.
		callback.onPreExecute();
		executor.execute(new Runnable() {
			public void run() {
				JSONObject reply = null;
				JSONObject error = null;
				// A null request text skips the network and is reported with the network-exception
				// code.
				String content = req.execute();
				if (content == null) {
					error = errorJson(ABSHeader.RETCODE_NETWORK_EXCEPTION, "请求数据生成失败");
				} else {
					try {
						// Non-200 statuses and connection failures surface as IOException; an
						// unreadable or undecryptable reply makes paraser return null instead.
						reply = paraser(post(content));
						if (reply == null) {
							error = errorJson(OrderRetCode.RETCODE_NETWORK_EXCEPTION_NO_RESP, "支付服务器应答无法识别");
						}
					} catch (IOException e) {
						LogUtils2.error("支付服务器连接失败:" + e.toString());
						error = errorJson(ABSHeader.RETCODE_NETWORK_EXCEPTION, "无法连接支付服务器，请检查网络");
					}
				}
				final JSONObject result = reply;
				final JSONObject failure = error;
				// Whenever this point is reached exactly one of result and failure is non-null,
				// and whichever callback is called runs on the main thread.
				mainHandler.post(new Runnable() {
					public void run() {
						if (result != null) {
							callback.onPostExeute(result);
						} else {
							callback.onError(failure);
						}
					}
				});
			}
		});
	}

	private String post(String content) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(getServerUrl()).openConnection();
		OutputStream out = null;
		InputStream in = null;
		try {
			// Length is counted in UTF-8 bytes, not characters: the two characters 支付 are 6 bytes,
			// and setFixedLengthStreamingMode must receive the byte count.
			byte[] data = content.getBytes("UTF-8");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			out = conn.getOutputStream();
			out.write(data);
			out.flush();
			int code = conn.getResponseCode();
			// Any status other than 200 is treated like a connection failure, so send reports it
			// with the network-exception code.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, n);
			}
			// Decoding only after every chunk is collected keeps intact a multi-byte character
			// that straddles a 4096-byte boundary.
			return buffer.toString("UTF-8");
		} finally {
			// Closes whichever streams were opened and releases the connection on every path,
			// including the non-200 throw.
			IoUtils.closeQuietly(out);
			IoUtils.closeQuietly(in);
			conn.disconnect();
		}
	}

	/**
	 * 应答为{"data": Base64密文}，用本进程的会话秘钥解密；无法解析时返回null
	 */
	@Override
	public JSONObject paraser(String reply) {
		try {
			// A reply that is not JSON, lacks a "data" string, or whose plaintext cannot be
			// decrypted or parsed ends as null.
			String plain = cryptor.decrypt(new JSONObject(reply).getString("data"));
			if (plain == null) {
				return null;
			}
			return new JSONObject(plain);
		} catch (Exception e) {
			LogUtils2.error("支付服务器应答解析失败:" + e.toString());
		}
		return null;
	}

	/**
	 * Builds the failure object handed to onError, keyed by ABSHeader's Ret_Code and Err_Msg
	 * constants.
	 */
	private static JSONObject errorJson(int retCode, String errMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put(ABSHeader.Ret_Code, retCode);
			json.put(ABSHeader.Err_Msg, errMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
