/*
 * Queues HTTP requests to the user SDK server, runs them on background threads and reports each
 * outcome to a caller's Handler. postApi and getApi wrap their arguments in a QueuedRequest and
 * post it to one dispatcher thread. The dispatcher hands it to the lowest-numbered idle worker of
 * six, tracked as bits in busyWorkers, or reposts it a second later when all six are busy. A
 * worker sends the request with its own HttpClient and stores the body or status on the request.
 * It then re-enqueues the request for a retry, or sends message 0 (failure) or 1 (success) with
 * the request as obj.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.fentenix.core.util.HashUtils;
import com.telmevia.sdk.YYHSDKAPI;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.CoreProtocolPNames;

class HttpManager {
	
	private static HttpManager instance;
	
	/**
	 * The flag is read on every call, so toggling YYHSDKAPI.connectTestServer changes every URL
	 * built afterwards. The test host can be overridden through the yyh.testserver system
	 * property.
	 */
	private static String getBaseUrl() {
		if (YYHSDKAPI.connectTestServer) {
			return System.getProperty("yyh.testserver", "http://172.16.30.32:9002") + "/usersdk";
		}
		
		return "http://api.usersdk.example/usersdk";
	}

	static String getLoginUrl() {
		return getBaseUrl() + "/user/login.json";
	}
	
	static String getUserLoginUrl() {
		return getBaseUrl() + "/user/login.json";
	}
	
	static String getQuickRegisterUrl() {
		return getBaseUrl() + "/user/quick_register.json";
	}
	
	static String getFastLoginUrl() {
		return getBaseUrl() + "/user/fast_login.json";
	}
	
	static String getCaptchaSendUrl() {
		return getBaseUrl() + "/captcha/send.json";
	}
	
	static String getCaptchaVerifyUrl() {
		return getBaseUrl() + "/captcha/verify.json";
	}
	
	static String getFillRealInfoUrl() {
		return getBaseUrl() + "/user/fill_realinfo.json";
	}

	static String getEmailRegisterUrl() {
		return getBaseUrl() + "/user/emailregister.json";
	}
	
	static String getChangePasswordUrl() {
		return getBaseUrl() + "/user/changepassword.json";
	}

	static String getSetPasswordUrl() {
		return getBaseUrl() + "/user/setpassword.json";
	}
	
	static String getResetPasswordUrl() {
		return getBaseUrl() + "/user/resetpassword.json";
	}

	static String getViceAccountUrl() {
		return getBaseUrl() + "/user/vice_account_get.json";
	}
	
	static String getPhoneBindingUrl() {
		return getBaseUrl() + "/user/phonebinding.json";
	}
	
	static String getEmailBindingUrl() {
		return getBaseUrl() + "/user/emailbinding.json";
	}
	
	static String getActivityListUrl() {
		return getBaseUrl() + "/activity/list.json";
	}
	
	static String getActivityCodeUrl() {
		return getBaseUrl() + "/activity/getcode.json";
	}

	static String getLoginTimeUpdateUrl() {
		return getBaseUrl() + "/user/login_time_update.json";
	}
	
	static String getNoticeLatestUrl() {
		return getBaseUrl() + "/cpapp/notice/latest.json";
	}
	
	static String getMessageLatestUrl() {
		return getBaseUrl() + "/sdkuser/message/latest.json";
	}
	
	static String getBusinessUrl() {
		return getBaseUrl() + "/bussiness.json";
	}
	
	static String getCpAppValidUrl() {
		return getBaseUrl() + "/cpapp/valid.json";
	}

	private Context appContext;
	
	// bit i is set while worker i is handling a request; changed under the HttpManager lock
	private volatile int busyWorkers = 0;
	
	private Handler dispatchHandler;
	
	/**
	 * Slot i is filled by worker i's initialize and is the only route into that worker's message
	 * queue.
	 */
	private Handler[] workerHandlers = new Handler[6];
	
	/**
	 * Each thread is started before its handler is made because HandlerThread.getLooper waits for
	 * a started thread's looper and returns null for an unstarted one. Workers are set up before
	 * the dispatcher so that every worker handler exists before the dispatcher can route to it.
	 */
	private HttpManager(Context context) {
		appContext = context.getApplicationContext();
		for (int i=0; i<6; i++) {
			WorkerThread workerThread = new WorkerThread(i);
			workerThread.setDaemon(true);
			workerThread.start();
			workerThread.initialize();
		}
		
		DispatcherThread dispatcherThread = new DispatcherThread();
		dispatcherThread.setDaemon(true);
		dispatcherThread.start();
		dispatcherThread.createHandler();
	}
	
	/**
	 * Only the first caller's context is used and later ones are ignored. The null check and the
	 * construction share the class lock, so two threads cannot each build a set of threads.
	 */
	public static HttpManager getInstance(Context context) {
		synchronized (HttpManager.class) {
			if (instance == null) {
				instance = new HttpManager(context);
			}
		}
		return instance;
	}
	
	/**
	 * Hashes the decimal timestamp followed by a fixed suffix; for t=1000 the hashed text is
	 * "1000" plus that suffix.
	 */
	public static String generateSignature(long t) {
		return HashUtils.hash(t + "SIGNATURE_SALT_PLACEHOLDER");
	}
	
	private class DispatcherThread extends HandlerThread {
		DispatcherThread() {
			super("dispatcher");
		}

		public void createHandler() {
			dispatchHandler = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					DispatcherThread.this.dispatch(msg);
				}
			};
		}

		/**
		 * 63 has all six low bits set, meaning every worker is busy. Otherwise the lowest clear
		 * bit picks the worker: with busyWorkers at 5 (binary 101) the loop stops at i=1, and the
		 * mask becomes 7.
		 */
		private void dispatch(Message msg) {
			if (busyWorkers != 63) {
				int index = -1;
				for (int i = 0; i < 6; i++) {
					if ((busyWorkers & 1 << i) == 0) {
						index = i;
						break;
					}
				}

				// The bit is set before the worker runs, so the next dispatch skips this worker;
				// the worker clears the bit when it finishes.
				synchronized (HttpManager.this) {
					busyWorkers |= 1 << index;
				}
				// A fresh Message carries the request because the looper recycles msg once
				// handleMessage returns.
				Message message = Message.obtain();
				message.obj = msg.obj;
				workerHandlers[index].sendMessage(message);
			} else {
				// all workers busy, try again later
				Message message = Message.obtain();
				message.obj = msg.obj;
				// Requests posted during this 1000 ms delay may be dispatched ahead of this one.
				dispatchHandler.sendMessageDelayed(message, 1000);
			}
		}
	}
	
	private class WorkerThread extends HandlerThread {
		private int index;
		HttpClient client;

		WorkerThread(int index) {
			super("worker" + index);
			this.index = index;
		}

		public void initialize() {
			// Each worker owns its client, so the six threads never share one HttpClient.
			client = new ContextHttpClient(appContext);
			workerHandlers[index] = new Handler(getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Any exception from execute is logged and swallowed so that the busy bit
					// below is still cleared.
					if ((msg != null) && (msg.obj != null)) {
						try {
							execute((HttpManager.QueuedRequest) msg.obj);
						} catch (Exception e) {
							LogUtils.w("HttpManager", "Exception! "
									+ e.getMessage());
						}
					}
					synchronized (HttpManager.this) {
						// 1 << index ^ 0xFFFFFFFF parses as (1 << index) ^ -1, the complement of
						// this worker's bit. For index 2 that is ...11111011, which clears only
						// bit 2. The bit is cleared after execute returns, including when a retry
						// was scheduled.
						busyWorkers &= (1 << index ^ 0xFFFFFFFF);
					}
				}
			};
		}

		/**
		 * Builds the HTTP request from requestType, sends it and records the status and result on
		 * the request. It then chooses between a retry, a failure report and a success report.
		 */
		private void execute(HttpManager.QueuedRequest request) {
			boolean failure = false;
			org.apache.http.client.methods.HttpUriRequest httpRequest = null;
			if (request.requestType == QueuedRequest.requestTypeApi) {
				HttpPost httppost = new HttpPost(request.url);
				// Only API posts ask for gzip; the reader below decompresses when the response
				// says Content-Encoding gzip.
				httppost.addHeader("Accept-Encoding", "gzip");
				// With Expect: 100-continue turned off, the body is sent at once instead of
				// waiting for the server's interim reply.
				httppost.getParams().setBooleanParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				try {
					StringEntity entity = new UrlEncodedFormEntity(
							request.nameValuePairs, "utf-8");
					httppost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					// A body that cannot be encoded marks failure, which skips sending and goes
					// straight to the retry path.
					failure = true;
				}
				httpRequest = httppost;
			} else if (request.requestType == QueuedRequest.requestTypeLog) {
				HttpPost httppost = new HttpPost(request.url);
				httppost.getParams().setBooleanParameter(
						CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
				try {
					StringEntity entity = new UrlEncodedFormEntity(
							request.nameValuePairs, "utf-8");
					httppost.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					failure = true;
				}
				httpRequest = httppost;
			} else if (request.requestType == QueuedRequest.requestTypeGetApi) {
				httpRequest = new HttpGet(request.url);
			}
			
			// The proxy is applied to the client before every send rather than once when the
			// client is created.
			ClientSupport.applyProxy(appContext, client);

			// For API and GET requests any HTTP status counts as success once the body is read, so
			// callers must check responseHttpCode themselves.
			if ((!failure)
					&& ((request.requestType == QueuedRequest.requestTypeApi) || (request.requestType == QueuedRequest.requestTypeGetApi))) {
				try {
					StringBuffer stringBuffer = new StringBuffer();
					HttpResponse httpResponse = client.execute(httpRequest);
					
					StatusLine statusLine = httpResponse.getStatusLine();
					if (statusLine != null) {
						request.responseHttpCode = statusLine.getStatusCode();
					}
					Header httpHeader = httpResponse
							.getFirstHeader("Content-Encoding");
					String contentEncoding = "";
					if (httpHeader != null) {
						contentEncoding = httpHeader.getValue();
					}
					InputStreamReader inputReader = null;
					// The header must equal "gzip" exactly; any other value or a missing header
					// reads the body as plain UTF-8.
					if (contentEncoding.equals("gzip")) {
						inputReader = new InputStreamReader(
								new GZIPInputStream(
										httpResponse.getEntity()
												.getContent()));
					} else {
						inputReader = new InputStreamReader(httpResponse
								.getEntity().getContent(), "utf-8");
					}
					// Reads up to 1024 chars at a time until end of stream, so a 2500-char body
					// takes three reads.
					char[] buffer = new char[1024];
					int len = 0;
					while ((len = inputReader
							.read(buffer, 0, buffer.length)) != -1) {
						stringBuffer.append(buffer, 0, len);
					}

					request.result = stringBuffer.toString();
					inputReader.close();
				} catch (ClientProtocolException e) {
					failure = true;
				} catch (IOException e) {
					failure = true;
				} catch (Throwable t) {
					failure = true;
				}
			} else if ((!failure) && (request.requestType == QueuedRequest.requestTypeLog)) {
				try {
					HttpResponse httpResponse = client.execute(httpRequest);
					// Log requests never read the body; result is 1 only for status 200 and 0 for
					// any other status.
					request.result = 0;
					if (httpResponse != null) {
						StatusLine statusLine = httpResponse.getStatusLine();
						if (statusLine != null) {
							int statusCode = statusLine.getStatusCode();
							if (statusCode == HttpStatus.SC_OK) {
								request.result = 1;
							}
							
							request.responseHttpCode = statusCode;
						}
					}
				} catch (ClientProtocolException e) {
					failure = true;
				} catch (IOException e) {
					failure = true;
				} catch (Throwable t) {
					failure = true;
				}
			} else {
				// Reached for a request whose body failed to encode or whose requestType matches
				// no known type.
				failure = true;
			}

			if (failure) {
				// A new request starts with retry 5, so it is tried up to six times. Each retry
				// re-enters the dispatcher after 1000 ms, and only the last failure is reported.
				if (request.retry > 0) {
					request.retry -= 1;
					enqueueDelayed(request, 1000);
					return;
				}
				if (request.handler == null) {
					LogUtils.w("HttpManager", request.url + " - "
							+ "Failed with no response: " + request.result);
					return;
				}
				LogUtils.w("HttpManager", request.url + " - " + "Failed: "
						+ request.result);
				// Failure is what 0 and success is what 1. Each message carries the request itself
				// as obj, so the caller can read requestId, result and responseHttpCode.
				request.handler.sendMessage(request.handler.obtainMessage(0,
						request));
				return;
			}

			if (request.handler == null) {
				LogUtils.i("HttpManager", request.url + " - "
						+ "Success with no response: " + request.result);
				return;
			}
			request.handler.sendMessage(request.handler.obtainMessage(1,
					request));
			LogUtils.i("HttpManager", request.url + " - "
					+ "Success with response: " + request.result);
		}
	}
	
	/**
	 * Passed from the caller's thread to a worker and back. result holds the body String for API
	 * and GET requests and an Integer 0 or 1 for log requests.
	 */
	public static class QueuedRequest {
		public static final int requestTypeApi = 1;
		public static final int requestTypeLog = 3;
		public static final int requestTypeGetApi = 4;
		
		public int requestType;
		public int requestId;
		public int applicationId;
		public String packageName;
		public String url;
		public List<NameValuePair> nameValuePairs;
		public byte[] logContent;
		public String logName;
		public Handler handler;
		public Object result;
		public boolean checkAvailable = true;
		public int retry = 5;
		public int responseHttpCode;
	}
	
	/**
	 * Every request, new or retried, goes through the dispatcher thread, and only that thread
	 * picks a worker.
	 */
	private void enqueue(HttpManager.QueuedRequest request) {
		Message message = Message.obtain();
		message.obj = request;
		dispatchHandler.sendMessage(message);
	}
	
	private void enqueueDelayed(HttpManager.QueuedRequest request, int delay) {
		Message message = Message.obtain();
		message.obj = request;
		dispatchHandler.sendMessageDelayed(message, delay);
	}
	
	/**
	 * nameValuePairs must be non-null because its toString is logged before queuing. requestId
	 * comes back unchanged on the request in the reply message.
	 */
	public void postApi(List<NameValuePair> nameValuePairs, String url, Handler handler, int requestId) {
		HttpManager.QueuedRequest request = new HttpManager.QueuedRequest();
		request.requestType = QueuedRequest.requestTypeApi;
		request.requestId = requestId;
		request.url =  url;
		request.nameValuePairs = nameValuePairs;
		LogUtils.d("HttpManager", request.url + " - " + nameValuePairs.toString());
		request.handler = handler;
		enqueue(request);
	}
	
	/**
	 * Sent as a GET with no body, so any parameters must already be in url.
	 */
	public void getApi(String url, Handler handler, int requestId) {
		HttpManager.QueuedRequest request = new HttpManager.QueuedRequest();
		request.requestType = QueuedRequest.requestTypeGetApi;
		request.requestId = requestId;
		request.url =  url;
		request.nameValuePairs = null;
		request.handler = handler;
		enqueue(request);
	}

}
