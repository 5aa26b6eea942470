/*
 * Sends ticket refresh and check, login-time update, log upload and log delete requests through
 * UserApi, and handles their replies on a Handler bound to the main looper. Each request carries
 * one of five request ids. A reply arrives as message what 1 holding a HttpManager.QueuedRequest
 * whose requestId picks the result branch, while what 0 marks a network failure. getInstance must
 * be called first, because it stores the application context used by the Handler, toasts and
 * notifications. pendingLog keeps the last uploaded log text so that a failed upload can be
 * written back to the local log.
 */
package com.selrovan.usersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * 用户刷新令牌和登录时间更新、日志上传，日志删除实现，实质是也使用了Handler，只不过只拿来做了网络请求处理
 */
class LogSender {
	private static final int CP_TICKET_REFRESH = 205;
	private static final int CP_TICKET_CHECK = 206;
	private static final int LOGIN_TIME_UPDATE = 212;
	private static final int LOG_UPLOAD = 213;
	private static final int LOG_DELETE = 214;

	private static UserApi requestSender = null;
	private static LogSender instance = null;
	private static Handler handler;
	private String pendingLog;
	private static Context appContext = null;
	
	/**
	 * 入口
	 * @param context
	 * @return
	 */
	public static LogSender getInstance(Context context) {
		// The context is replaced on every call, but the instance and requestSender are created
		// only once.
		appContext = context.getApplicationContext();
		if(instance == null) {
			instance = new LogSender();
		}
		if(requestSender == null) {
			requestSender = UserApi.getInstance(context);
		}
		return instance;
	}
	
	private LogSender() {
		// handler is static, so only the first instance builds it, using the context current at
		// that time.
		if(handler == null) {
			initHandler();
		}
	}

	private void initHandler() {
		handler = new Handler(appContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 0) { // 请求失败
					GlobalUtils.dismissLoading();
					GlobalUtils.showToast(appContext, "网络错误");
					// After a failed upload, pendingLog is recorded again with a trailing comma
					// and then cleared, so the same text is not recorded twice.
					if(msg.obj != null) {
						HttpManager.QueuedRequest qr = (HttpManager.QueuedRequest) msg.obj;
						if(qr.requestId == LOG_UPLOAD && !TextUtils.isEmpty(pendingLog)) {
							YYHLogUtils.recordLog(pendingLog + ",");
							pendingLog = null;
						}
					}
				} else if(msg.what == 1) { // 请求有结果
					handleResultMessage(msg);
				}
			}
			
			private void handleResultMessage(Message msg) {
				if (msg.obj != null) {
					handleResult((HttpManager.QueuedRequest) msg.obj);
				}
			}
			
			/**
			 * 处理结果
			 * @param qr
			 */
			private void handleResult(HttpManager.QueuedRequest qr) {
				// The reply body is read as a string; each branch parses it as needed.
				String result = (String) qr.result;
				AccountResponse item;
				switch (qr.requestId) {
				case CP_TICKET_REFRESH: // 刷新令牌回应
					NotificationHelper.handleCpMessage(appContext, result, true);
					break;
				case CP_TICKET_CHECK: // 验证令牌状态
					NotificationHelper.handlePrivateLetter(appContext, result, true);
					break;
				case LOGIN_TIME_UPDATE: // 刷新时间
					item = ResponseParser.parseUserInfo(result);
					if(item == null) {
						LogUtils.i("yyh_login_time_update", "failed");
					} else if(item.status == 0) {
						LogUtils.i("yyh_login_time_update", "success");
					} else {
						LogUtils.i("yyh_login_time_update", item.message);
					}
					break;
				case LOG_UPLOAD: // 日志上传，失败则重新记录
					// Only a failed upload result restores pendingLog locally; a success leaves it
					// set until the next upload overwrites it.
					if (!ResponseParser.isSuccess(result)) {
						if(!TextUtils.isEmpty(pendingLog)) {
							YYHLogUtils.recordLog(pendingLog + ",");
							pendingLog = null;
						}
					}
					break;
				case LOG_DELETE: // 日志删除，成功后删文件
					if (ResponseParser.isSuccess(result)) {
						YYHLogUtils.deleteLogFile();
					}
					break;
				default:
					break;
				}

				// Runs after every branch, including unknown request ids, so the loading indicator
				// always closes on a result.
				GlobalUtils.dismissLoading();
			}
		};
	}

	public void sendTicket() {
		Account currentUser = AccountManager.getCurrentUser();
		// Does nothing without a current user or with an empty ticket; the same holds for
		// sendTicketCheck.
		if (currentUser == null) {
			return;
		}
		String ticket = currentUser.ticket;
		if (!TextUtils.isEmpty(ticket)) {
			requestSender.refreshTicket(handler, CP_TICKET_REFRESH, ticket);
		}
	}
	
	public void sendTicketCheck() {
		Account currentUser = AccountManager.getCurrentUser();
		if (currentUser == null) {
			return;
		}
		String ticket = currentUser.ticket;
		if (!TextUtils.isEmpty(ticket)) {
			requestSender.checkTicket(handler, CP_TICKET_CHECK, ticket);
		}
	}

	public void sendLoginTimeUpdate(String time) {
		requestSender.updateLoginTime(handler, time, LOGIN_TIME_UPDATE);
	}
	
	public void sendLogUpload(String log) {
		// Each upload overwrites pendingLog, so with two uploads in flight only the latest text
		// can be restored on failure.
		pendingLog = log;
		requestSender.uploadLog(handler, LOG_UPLOAD, log);
	}
	
	public void sendLogDelete(String data) {
		// Goes through the upload call but tagged LOG_DELETE, so the reply takes the delete branch
		// and removes the local log file only on success.
		requestSender.uploadLog(handler, LOG_DELETE, data);
	}
}
