/*
 * Drives login through an external market client's activity and turns its result into callback
 * calls. create returns an instance only when some activity answers the login action, and null
 * otherwise. startLogin builds the request with a one-off verify string and its encrypted form,
 * optionally adds saved quick-login credentials, then launches an explicit intent to the matching
 * activity with request code 770. The hosting activity must forward onActivityResult to
 * onLoginResult, which checks that same code.
 */
package com.selrovan.usersdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

class LoginHelper {
    /**
     * For request code 770, exactly one of these methods fires per result.
     */
    interface ClientLoginCallback {
        void onClientLoginSuccess(String ticket);

        void onClientLoginFailed();

        void onClientLoginCancel();
    }

    private ClientLoginCallback callback;

    private LoginHelper(ClientLoginCallback callback) {
        this.callback = callback;
    }

    static boolean isLoginAvailable(Context context) {
        return canResolveLogin(context, loginIntent());
    }

    /**
     * A lookup failure is the normal not-installed case; it is printed and reported as false.
     */
    static boolean isMarketInstalled(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.yingyonghui.market", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    static LoginHelper create(Context context, ClientLoginCallback callback) {
        boolean isAvailable = isLoginAvailable(context);
        if (isAvailable) {
            return new LoginHelper(callback);
        } else {
            return null;
        }
    }

    private static Intent loginIntent() {
        return new Intent("com.yingyonghui.market.intent.action.LOGIN");
    }

    private static boolean canResolveLogin(Context context, Intent intent) {
        List<ResolveInfo> res = context.getPackageManager().queryIntentActivities(intent, 0);

        if (res != null && res.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * A fixed prefix, the current milliseconds and a random UUID make each verify message
     * different. Its MD5 hex is what gets sent, alongside its encrypted form.
     */
    private static String buildVerifyMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("app-china-game-sdk");
        sb.append(System.currentTimeMillis());
        sb.append(UUID.randomUUID().toString());
        return md5(sb.toString());
    }

    private static String md5(String str) {
        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            digest = md.digest(str.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }

        StringBuilder sb = new StringBuilder(40);
        // Each byte becomes two lowercase hex digits. 0x0a has a zero high nibble, so it is padded
        // to 0a, while 0xff gives ff; a 16-byte digest yields 32 characters.
        for (byte element : digest)
            if (((element & 0xff) >> 4) == 0) {
                sb.append("0").append(Integer.toHexString(0xff & element));
            } else {
                sb.append(Integer.toHexString(0xff & element));
            }

        return sb.toString();
    }

    /**
     * Copies action, extras and type onto an intent aimed at one resolved component, so only that
     * activity receives it. The activity's declared flags are added as intent flags.
     */
    private static Intent toComponentIntent(Intent intent, ResolveInfo ri) {
        Intent componentIntent = new Intent();
        componentIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        componentIntent.setAction(intent.getAction());
        componentIntent.putExtras(intent.getExtras());
        componentIntent.setType(intent.getType());
        componentIntent.addFlags(ri.activityInfo.flags);
        return componentIntent;
    }

    boolean startLogin(Activity activity, boolean isNew) {
        Intent intent = loginIntent();
        String verifyMessage = buildVerifyMessage();
        String encryptResult = CryptoUtils.encryptString(verifyMessage);
        intent.putExtra("PARAM_REQUIRED_STRING_VERIFY_MESSAGE", verifyMessage);
        intent.putExtra("PARAM_REQUIRED_STRING_ENCRYPT_RESULT", encryptResult);

        // 将保存的快速登录账号密码加密后发给应用汇
        String userName = SpUtils.getString(activity, "yyh_quick_login_username", null);
        if (!TextUtils.isEmpty(userName)) {
            String password = SpUtils.getString(activity, "yyh_quick_login_password", null);
            // The auto-login flag is stored per user, under the username followed by a fixed
            // suffix; user bob reads key bob plus that suffix. Credentials are sent only when a
            // password exists and this flag is true.
            boolean needAutoLogin = SpUtils.getBoolean(activity, userName + "yyh_is_quick_login_password_reset", false);
            if (!TextUtils.isEmpty(password) && needAutoLogin) {
                String encryptedUserName = CryptoUtils.encryptString(userName);
                String encryptedPassword = CryptoUtils.encryptString(password);
                intent.putExtra("PARAM_OPTIONAL_STRING_GSOU_ACCOUNT", encryptedUserName);
                intent.putExtra("PARAM_OPTIONAL_STRING_GSOU_PASSWORD", encryptedPassword);
            }
        }

        intent.putExtra("PARAM_NEW_LOGIN", isNew);

        List<ResolveInfo> ris = activity.getPackageManager().queryIntentActivities(intent, 0);
        if (ris != null && ris.size() > 0) {
            ResolveInfo ri = null;
            // Only an activity from the expected client package is accepted. Other apps answering
            // the same action are ignored, and with no match nothing is launched.
            for (ResolveInfo candidate : ris) {
                if ("com.yingyonghui.market".equals(candidate.activityInfo.packageName)) {
                    ri = candidate;
                    break;
                }
            }

            if (ri == null) {
                return false;
            }

            intent = toComponentIntent(intent, ri);

            // 770 must match the request code checked in onLoginResult.
            activity.startActivityForResult(intent, 770);
            return true;
        }
        return false;
    }

    void onLoginResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 770) {
            // A non-OK result or a missing data intent counts as cancel. An OK result with an
            // empty or absent ticket counts as failure.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // only the extra keys are logged, the ticket stays out of the log
                LogUtils.d("login result from client: " + (data.getExtras() == null ? null : data.getExtras().keySet()));
                String ticket = data.getStringExtra("RETURN_STRING_TICKET");
                if (!TextUtils.isEmpty(ticket)) {
                    callback.onClientLoginSuccess(ticket);
                } else {
                    callback.onClientLoginFailed();
                }
            } else {
                callback.onClientLoginCancel();
            }
        }
    }
}
