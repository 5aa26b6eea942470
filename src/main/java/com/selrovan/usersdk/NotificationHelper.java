/*
 * Schedules the repeating alarm that starts the message service and handles two kinds of pushed
 * JSON: Cp messages and private letters. Both handlers parse the payload and drop it unless status
 * is 0 and the data object is non-empty. Each then compares the payload's id or timestamp with the
 * latest item in MessageStore to spot something new. A new item is stored first, and only when the
 * insert returns 0 does the code either post a delayed dialog (on reconnect) or broadcast
 * ACTION_NEW_MESSAGE and set an unread flag. The delayed dialogs look up the current activity when
 * they run, not when they are posted.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

/**
 * 消息轮询及新消息提醒
 */
class NotificationHelper {
    @SuppressLint("NewApi")
    static void startMessagePolling(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, YYHMessageService.class);
        intent.setAction("com.selrovan.usersdk.YYHMessageService");

        // Request code 0 and FLAG_UPDATE_CURRENT make repeat calls reuse one PendingIntent, so
        // setRepeating replaces the earlier alarm rather than adding a second one.
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // ELAPSED_REALTIME fires the first time right away and then every 300000 ms (5 minutes).
        // It does not wake a sleeping device.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 5 * 60 * 1000L, alarmIntent);
    }

    static void handleCpMessage(final Context context, String json, boolean isReconnect) {
        NotifyMessage notifyMessage = ResponseParser.parseCpMessage(json);
        if (notifyMessage == null) {
            return;
        }
        if (notifyMessage.status != 0 || !notifyMessage.hasData) {
            return;
        }

        boolean isLocalCpDialogOn = false;
        // -1 stands for no stored message, so an incoming nid counts as new whenever it differs
        // from the stored one.
        long localNid = -1;
        NotifyMessage currentMessage = MessageStore.getInstance(AccountManager.getCurrentActivity()).getLatestNotify();
        if (currentMessage != null) {
            localNid = currentMessage.nid;

            // A message that is already stored is shown again only if the setting (on by default)
            // allows it and the stored copy is not marked deleted.
            isLocalCpDialogOn = SpUtils.getBoolean(context, "key_if_show_cp_notification_dialog", true)
                    && currentMessage.isDeleted == 0;
        }

        if (isReconnect) {
            // 新消息入库后弹窗；已保存的消息按设置决定是否再次弹窗
            if (localNid != notifyMessage.nid) {
                int result = MessageStore.getInstance(AccountManager.getCurrentActivity()).insertNotify(notifyMessage);
                if (0 == result) {
                    showCpNotificationDialog(notifyMessage.title, notifyMessage.content);
                }
            } else {
                if (isLocalCpDialogOn) {
                    showCpNotificationDialog(notifyMessage.title, notifyMessage.content);
                }
            }
        } else {
            // 新消息入库后发送广播并标记未读
            if (localNid != notifyMessage.nid) {
                int result = MessageStore.getInstance(AccountManager.getCurrentActivity()).insertNotify(notifyMessage);
                if (0 == result) {
                    Activity currentActivity = AccountManager.getCurrentActivity();
                    // Without a live activity the method returns before the broadcast, so the
                    // unread flag is not set either, although the message is already stored.
                    if (currentActivity == null || currentActivity.isFinishing()) {
                        return;
                    }

                    currentActivity.sendBroadcast(new Intent("com.selrovan.usersdk.ACTION_NEW_MESSAGE"));
                    SpUtils.putBoolean(context, "key_cp_notification_unread", true);
                }
            }
        }
    }

    private static void showCpNotificationDialog(final String title, final String content) {
        // The no-argument Handler binds to the calling thread's Looper, so this needs a thread
        // that has one. The dialog appears 5000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is read again when the runnable runs, because after the delay it
                // may have changed or be finishing.
                Activity currentActivity = AccountManager.getCurrentActivity();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                new NotificationDialog(currentActivity, NotificationDialog.TYPE_CP_NOTIFY)
                        .setTitle(title)
                        .setContent(content).show();
            }
        }, 5 * 1000L);
    }

    /**
     * 通知中有私信数据
     */
    static void handlePrivateLetter(Context context, String json, boolean isReconnect) {
        PrivateLetter privateLetter = ResponseParser.parsePrivateLetter(json);
        if (privateLetter == null) {
            return;
        }
        if (privateLetter.status != 0 || !privateLetter.hasData) {
            return;
        }

        // Letters are matched by timestamp, which is parsed from the mid field; -1 means no letter
        // is stored.
        long localTimestamp = -1;

        PrivateLetter letter = MessageStore.getInstance(AccountManager.getCurrentActivity()).getLatestLetter();
        if (letter != null) {
            localTimestamp = letter.timestamp;
        }

        // 表明新的可以更新
        if (localTimestamp != privateLetter.timestamp) {
            int result = MessageStore.getInstance(AccountManager.getCurrentActivity()).insertLetter(privateLetter);
            if (0 == result) {
                // On reconnect the unread flag is set only if the delayed dialog actually shows.
                if (isReconnect) {
                    showPrivateLetterDialog();
                } else {
                    // 发出通知即可
                    Activity currentActivity = AccountManager.getCurrentActivity();
                    if (currentActivity == null || currentActivity.isFinishing()) {
                        return;
                    }
                    currentActivity.sendBroadcast(new Intent("com.selrovan.usersdk.ACTION_NEW_MESSAGE"));
                    SpUtils.putBoolean(context, "key_private_letter_unread", true);
                }
            }
        }
    }

    private static void showPrivateLetterDialog() {
        // The dialog is posted 180000 ms, i.e. three minutes, after the insert.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = AccountManager.getCurrentActivity();
                if (currentActivity == null || currentActivity.isFinishing()) {
                    return;
                }
                new PersonalDialog(currentActivity).show();
                SpUtils.putBoolean(currentActivity, "key_private_letter_unread", true);

            }
        }, 3 * 60 * 1000L);
    }

}
