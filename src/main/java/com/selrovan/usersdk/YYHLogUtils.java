/*
 * Builds JSON-style log records about SDK init and logins, and either uploads each one at once
 * through LogSender or, when there is no network, appends it with a trailing comma to a log file
 * under the app's files directory. recordInitLog has to run first, because it sets the paths that
 * recordLog, readLogs and deleteLogFile use. sendLogServer later reads the whole file on a
 * background thread, wraps the stored records in square brackets and passes them to LogSender.
 * recordLog and readLogs are both static synchronized, so an append and a read never overlap.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 日志记录工具
 *
 */
public class YYHLogUtils {

    // In the app's own files folder, out of other apps' reach; set by recordInitLog, which init runs
    // before anything else is recorded.
    private static String logDir;
    /**
     * Always logDir plus "/log.txt", and null until recordInitLog runs.
     */
    private static String logFile;

    public static void recordInitLog(Activity activity) {
        // The paths are reset on every init, so later appends and reads follow whichever activity
        // called this last.
        logDir = activity.getFilesDir() + "/YYH_SDK/Log";
        logFile = logDir + "/log.txt";
        // Init records pass an empty account, so userName is written as an empty string.
        String logInfo = buildLogString(activity, "init", "");

        if (ClientSupport.isNetworkAvailable(activity)) {
            LogSender.getInstance(activity).sendLogUpload(logInfo);
        } else {
            // The trailing comma separates stored records, so readLogs can later join them into
            // one array.
            recordLog(logInfo + ",");
        }
    }

    public static void recordLoginLog(Activity activity) {
        Account account = AccountManager.getCurrentUser();

        if (account == null) {
            // With no logged-in user there is no user name to record, so nothing is sent or
            // stored.
            return;
        }
        // 网络处于无连接时，将未能处理的信息写到指定日志文件中
        String logInfo = buildLogString(activity, "login", account.userName);

        if (ClientSupport.isNetworkAvailable(activity)) {
            LogSender.getInstance(activity).sendLogUpload(logInfo);
        } else {
            recordLog(logInfo + ",");
        }
    }

    public static synchronized void recordLog(String str) {
        try {
            File fileDir = new File(logDir);
            if (!fileDir.exists()) {
                // The directory and its parents are created on first use.
                fileDir.mkdirs();
            }

            File file = new File(logFile);
            if (!file.exists()) {
                file.createNewFile();
            }

            // Opened in append mode, so each offline record goes after the earlier ones instead of
            // replacing them.
            FileOutputStream fos = new FileOutputStream(logFile, true);
            try {
                fos.write(str.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so that record is lost and the caller carries
            // on.
            e.printStackTrace();
        }
    }

    public static void deleteLogFile() {
        try {
            File file = new File(logFile);
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 将本地日志发送给服务端
    public static void sendLogServer(final Activity activity) {
        if (ClientSupport.isNetworkAvailable(activity)) {
            // Reading runs off the calling thread; without a network nothing is read and the file
            // is left as it is.
            new Thread() {
                @Override
                public void run() {
                    String logInfo = readLogs();
                    if (!TextUtils.isEmpty(logInfo)) {
                        LogSender.getInstance(activity).sendLogDelete(logInfo);
                    }
                }
            }.start();
        }
    }

    public static String buildLogString(Context context, String type, String account) {
        // Fields are joined as plain text into one object; time is the current epoch time in
        // milliseconds, written as a string.
        return "{"
                + "\"logType\":\"" + type + "\","
                + "\"time\":\"" + System.currentTimeMillis() + "\","
                + "\"sdkType\":\"" + GlobalUtils.getSDKType() + "\","
                + "\"userName\":\"" + account + "\","
                + "\"imei\":\"" + GlobalUtils.getDeviceId(context) + "\","
                + "\"puid\":\"" + GlobalUtils.generateDeviceId() + "\","
                + "\"mac\":\"" + GlobalUtils.getMacAddress(context) + "\","
                + "\"appid\":\"" + GlobalUtils.getAppid() + "\","
                + "\"packageName\":\"" + context.getPackageName() + "\","
                + "\"sdkVersion\":\"" + "7.5.1" + "\""
                + "}";
    }

    private static synchronized String readLogs() {
        try {
            FileInputStream fin = new FileInputStream(logFile);
            // The buffer is sized from available() and filled by a single read call.
            byte[] bytes = new byte[fin.available()];
            fin.read(bytes);
            String content = EncodingUtils.getString(bytes, "UTF-8");
            fin.close();
            // Drops the last character, which is the trailing comma: a file holding "{a},{b},"
            // becomes "[{a},{b}]". An empty file makes substring(0, -1) throw, which lands in the
            // catch below.
            return "[" + content.substring(0, content.length() - 1) + "]";
        } catch (Exception e) {
            e.printStackTrace();
            // Any read failure, including a missing or empty file, deletes the log file and
            // returns null, which sendLogServer treats as nothing to send.
            deleteLogFile();
        }
        return null;
    }
}
