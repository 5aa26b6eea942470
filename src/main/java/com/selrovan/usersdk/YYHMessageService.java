/*
 * A started, unbound service that, each time it is started, sends two ticket requests for the
 * current user and turns their replies into notifications. The ticket refresh goes out with
 * request id 257 and its reply goes to NotificationHelper.handleCpMessage; the ticket check uses
 * 258 and its reply goes to handlePrivateLetter. Replies come back through MessageHandler, which
 * holds the service only through a weak reference.
 */
package com.selrovan.usersdk;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

public class YYHMessageService extends Service {

    public static final String ACTION = "com.selrovan.usersdk.YYHMessageService";
    private UserApi userApi;
    private MessageHandler handler;



	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind, so the service runs only when started.
		return null;
	}

    @Override
    public void onCreate() {
        super.onCreate();
        userApi = UserApi.getInstance(this);
        // Replies to both requests are posted to this handler and reach dispatchMessage.
        handler = new MessageHandler(this);
    }

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.d("YYHMessageService","message service start..");
        // Every start command sends the requests again, so repeated starts repeat the network
        // calls.
        sendPendingNotifications();
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void sendPendingNotifications() {
        Account account = AccountManager.getCurrentUser();
        // With no logged-in user, no request is sent.
        if(account==null){
            return;
        }
        String ticket = account.ticket;
        sendGetActivityNotification(ticket);
        sendGetPrivateLetterNotification(ticket);
    }

    public void sendGetActivityNotification(String ticket){
        // A null or empty ticket skips the request; the same check guards the private letter
        // request.
        if (!TextUtils.isEmpty(ticket)) {
            userApi.refreshTicket(handler,257,ticket);
        }
    }

    public void sendGetPrivateLetterNotification(String ticket){
        if (!TextUtils.isEmpty(ticket)) {
            userApi.checkTicket(handler,258,ticket);
        }
    }


    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Only messages whose what is 1 and whose obj is non-null are read; anything else is
            // ignored.
            case 1:
                if(msg.obj!=null){
                    HttpManager.QueuedRequest request = (HttpManager.QueuedRequest)msg.obj;
                    String result = (String) request.result;
                    // The request id set when sending picks the handler: 257 for the refresh
                    // reply, 258 for the check reply.
                    switch (request.requestId) {
                        case 257:
                            NotificationHelper.handleCpMessage(getBaseContext(), result, false);
                            break;
                        case 258:
                            NotificationHelper.handlePrivateLetter(getBaseContext(), result, false);
                            break;
                    }
                }
                break;

            default:
                break;
        }
    }

    static class MessageHandler extends Handler {
        WeakReference<YYHMessageService> serviceRef;

        MessageHandler(YYHMessageService service) {
            // The weak reference lets the service be collected while replies are still pending.
            serviceRef = new WeakReference<YYHMessageService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            YYHMessageService service = serviceRef.get();
            // Replies that arrive after the service is gone are dropped.
            if (service == null) {
                return;
            }
            service.dispatchMessage(msg);
        }
    }
}
