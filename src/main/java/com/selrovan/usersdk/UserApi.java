/*
 * Builds the parameter lists for the SDK's account, captcha, gift, balance and pay-order requests
 * and passes them to a shared HttpManager, together with the caller's Handler and request id.
 * Every POST method starts from addCommonParams, which adds app credentials, the SDK version, the
 * channel, and a timestamp with its signature, before appending its own fields. The two GET
 * methods, getBalance and queryPayOrder, instead build a query string by hand and URL-encode each
 * value through encodeQueryValue. A single instance is kept in a static field, and getInstance
 * must run before any request so that the static HttpManager is set.
 */
package com.selrovan.usersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.telmevia.sdk.YYHSDKAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UserApi {
    /**
     * Created on the first getInstance call and reused for every later call.
     */
    @SuppressLint("StaticFieldLeak")
    private static UserApi instance;
    @SuppressLint("StaticFieldLeak")
    private static HttpManager httpManager;
    /**
     * Only the application context is kept, so holding the instance statically does not keep a
     * caller's Activity alive.
     */
    private Context context;

    /**
     * The HttpManager is obtained from the Context passed in, not from the application context
     * stored above.
     */
    private UserApi(Context ctx) {
        this.context = ctx.getApplicationContext();
        httpManager = HttpManager.getInstance(ctx);
    }

    /**
     * The first caller's Context decides how the instance is built; Contexts passed on later calls
     * are ignored.
     */
    public static UserApi getInstance(Context ctx) {
        if (instance == null)
            instance = new UserApi(ctx);
        return instance;
    }

    /**
     * String.valueOf turns null into the text "null", so a null value is sent as that word rather
     * than left out. UTF-8 is a charset every Java platform must support, so the wrapped exception
     * is not expected to occur. Example: "a b&c" becomes "a+b%26c".
     */
    private static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds seven pairs, always in the same order, ahead of any pairs specific to a method.
     */
    private void addCommonParams(List<NameValuePair> params) {
        params.add(new BasicNameValuePair("app_id", String.valueOf(GlobalUtils.getLoginId())));
        params.add(new BasicNameValuePair("app_key", GlobalUtils.getLoginKey()));
        params.add(new BasicNameValuePair("sdk_version_name", GlobalUtils.getSDKVersionName()));
        params.add(new BasicNameValuePair("apiVer", String.valueOf(1)));
        params.add(new BasicNameValuePair("channel", ChannelUtils
                .getChannel(context)));
        // The clock is read once and feeds both t and generateSignature, so the two values always
        // match within one request.
        long time = System.currentTimeMillis();
        params.add(new BasicNameValuePair("t", time + ""));
        params.add(new BasicNameValuePair("sk", HttpManager.generateSignature(time)));
    }

    void login(String phoneNumber, String password, Handler handler, int requestId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("login", phoneNumber));
        params.add(new BasicNameValuePair("password", password));
        // The device id goes out under imei; besides this method, only loginByTicket sends it.
        params.add(new BasicNameValuePair("imei", GlobalUtils.getDeviceId(context)));
        httpManager.postApi(params, HttpManager.getLoginUrl(), handler, requestId);
    }

    void loginByPhone(String phoneNumber, String code, Handler handler,
                      int requestId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("code", code));
        // Sends the phone and the code the user entered, and no password.
        httpManager
                .postApi(params, HttpManager.getFastLoginUrl(), handler, requestId);
    }

    /**
     * This is the only ticket-based call here that also sends the device id.
     */
    void loginByTicket(String ticket, Handler handler, int requestId) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        addCommonParams(list);
        list.add(new BasicNameValuePair("ticket", ticket));
        list.add(new BasicNameValuePair("imei", GlobalUtils.getDeviceId(context)));
        httpManager.postApi(list, HttpManager.getUserLoginUrl(), handler, requestId);
    }

    /**
     * Sends only the common pairs.
     */
    void quickRegister(Handler handler, int requestId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        httpManager.postApi(params, HttpManager.getQuickRegisterUrl(), handler,
                requestId);
    }

    void changePassword(Handler handler, int requestId, String oldPwd,
                        String newPwd, String phoneNumber) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        // The old password goes under password and the replacement under new_password, next to the
        // login it belongs to.
        params.add(new BasicNameValuePair("login", phoneNumber));
        params.add(new BasicNameValuePair("password", oldPwd));
        params.add(new BasicNameValuePair("new_password", newPwd));
        httpManager.postApi(params, HttpManager.getChangePasswordUrl(), handler, requestId);
    }

    /**
     * The ticket is signed with its own clientTime, read before addCommonParams reads the clock
     * again, so clientTime and t can differ by a few milliseconds; the server receives both. The
     * password passes through CryptoUtils.encryptString before it is sent.
     */
    void setPassword(Handler handler, int requestId, String ticket, String pwd) {
        long time = System.currentTimeMillis();
        String sig = new TicketSignature().setTicket(ticket).setClientTime(time)
                .toSignedString();
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("password", CryptoUtils.encryptString(pwd)));
        params.add(new BasicNameValuePair("clientTime", String.valueOf(time)));
        params.add(new BasicNameValuePair("sig", sig));
        httpManager.postApi(params, HttpManager.getSetPasswordUrl(), handler, requestId);
    }

    /**
     * msg_type is 1 when ignoreCheck is true and 0 otherwise; type is sent as its decimal text.
     */
    void sendCaptcha(Handler handler, int requestId, int type, String phoneNumber, boolean ignoreCheck) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        params.add(new BasicNameValuePair("type", type + ""));
        params.add(new BasicNameValuePair("receiver", phoneNumber));
        params.add(new BasicNameValuePair("msg_type", String.valueOf(ignoreCheck ? 1 : 0)));
        httpManager.postApi(params, HttpManager.getCaptchaSendUrl(), handler, requestId);
    }

    /**
     * Sends the same receiver and type pairs as sendCaptcha, in a different order, plus the code
     * that was entered.
     */
    void verifyCaptcha(Handler handler, int requestId, String phoneNumber, int type,
                      String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("receiver", phoneNumber));
        params.add(new BasicNameValuePair("type", String.valueOf(type)));
        params.add(new BasicNameValuePair("code", code));
        httpManager
                .postApi(params, HttpManager.getCaptchaVerifyUrl(), handler, requestId);
    }

    /**
     * cardNum is sent under idcard, together with the ticket, phone and name.
     */
    void submitRealName(Handler handler, int requestId, String ticket,
                        String phoneNumber, String name, String cardNum) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("idcard", cardNum));
        httpManager.postApi(params, HttpManager.getFillRealInfoUrl(), handler,
                requestId);
    }

    /**
     * The single phoneNumber argument fills both email and nick_name.
     */
    void register(String phoneNumber, String pwd, Handler handler, int requestId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        params.add(new BasicNameValuePair("email", phoneNumber));
        params.add(new BasicNameValuePair("password", pwd));
        params.add(new BasicNameValuePair("nick_name", phoneNumber));
        httpManager.postApi(params, HttpManager.getEmailRegisterUrl(), handler, requestId);
    }

    void resetPassword(Handler handler, int requestId, String phoneNumber,
                       String pwd, String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        // The login, the new password and the code are sent as given.
        params.add(new BasicNameValuePair("login", phoneNumber));
        params.add(new BasicNameValuePair("password", pwd));
        params.add(new BasicNameValuePair("code", code));
        httpManager.postApi(params, HttpManager.getResetPasswordUrl(), handler, requestId);
    }

    void getGiftList(Handler handler, int requestId, String ticket,
                     String gamePackageName, int index, int pageSize) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("package_name", gamePackageName));
        // After the seven common pairs and the ticket, package_name, start and size, the list
        // holds 11 entries, so subList(8, 11) in the log call below picks out exactly those last
        // three.
        params.add(new BasicNameValuePair("start", String.valueOf(index)));
        params.add(new BasicNameValuePair("size", String.valueOf(pageSize)));
        // only the page asked for: the app key, signature and ticket stay out of the log file
        GlobalUtils.writeDebugLog(params.subList(params.size() - 3, params.size()).toString());
        httpManager.postApi(params, HttpManager.getActivityListUrl(), handler, requestId);
    }

    /**
     * Sends the same ticket and package pairs as getGiftList, in the opposite order, plus the gift
     * id as activity_id.
     */
    void receiveGift(Handler handler, int requestId, String ticket,
                     String gamePackageName, long giftId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("package_name", gamePackageName));
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("activity_id", String
                .valueOf(giftId)));
        httpManager.postApi(params, HttpManager.getActivityCodeUrl(), handler, requestId);
    }

    /**
     * Uses a GET with its own query string instead of addCommonParams, so only username, channel,
     * sk and t are sent. The host depends on YYHSDKAPI.connectTestServer; in test mode, the
     * yyh.testserver system property can replace the built-in default.
     */
    void getBalance(Handler handler, String userId, int requestId) {
        long time = System.currentTimeMillis();
        String base = YYHSDKAPI.connectTestServer
                ? System.getProperty("yyh.testserver", "http://172.16.30.32:9002") + "/balance"
                : "http://pay.example/balance";
        // t is appended without encoding because it is a plain number. Every other value goes
        // through encodeQueryValue, so a character such as & in a channel cannot split the query.
        String url = base + "?username=" + encodeQueryValue(userId)
                + "&channel=" + encodeQueryValue(ChannelUtils.getChannel(context)) + "&sk=" + encodeQueryValue(HttpManager.generateSignature(time)) + "&t=" + time;
        httpManager.getApi(url, handler, requestId);
    }

    /**
     * Phone and email binding send the same ticket-plus-code shape; they differ only in the phone
     * or email key and in the target URL.
     */
    void bindPhone(Handler handler, int requestId, String ticket,
                   String phoneNumber, String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("phone", phoneNumber));
        params.add(new BasicNameValuePair("code", code));
        httpManager.postApi(params, HttpManager.getPhoneBindingUrl(), handler, requestId);
    }

    void bindEmail(Handler handler, int requestId, String ticket, String mailBox,
                   String code) {
        List<NameValuePair> params = new ArrayList<NameValuePair>(5);
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        params.add(new BasicNameValuePair("email", mailBox));
        params.add(new BasicNameValuePair("code", code));
        httpManager.postApi(params, HttpManager.getEmailBindingUrl(), handler, requestId);
    }

    /**
     * Builds a GET query like getBalance does; appKey goes out as app_id, and appKey, packageName,
     * payId, channel and sk are all URL-encoded.
     */
    void queryPayOrder(Handler handler, int requestId, String appKey,
                       String packageName, String payId) {
        long time = System.currentTimeMillis();
        String url = HttpManager.getCpAppValidUrl() + "?sig=YOUR_SIGNATURE" + "&app_id=" + encodeQueryValue(appKey) + "&package_name=" + encodeQueryValue(packageName) + "&pay_id=" + encodeQueryValue(payId)
                + "&channel=" + encodeQueryValue(ChannelUtils.getChannel(context)) + "&sk=" + encodeQueryValue(HttpManager.generateSignature(time)) + "&t=" + time;
        httpManager.getApi(url, handler, requestId);
    }

    /**
     * This method and the next three send the same pairs, the common ones plus the ticket, and
     * differ only in the URL. Mind the parameter order: the first two take ticket before
     * requestId, the last two take it after.
     */
    void getSubAccounts(Handler handler, String ticket, int requestId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        httpManager.postApi(params, HttpManager.getViceAccountUrl(), handler, requestId);
    }

    void updateLoginTime(Handler handler, String ticket, int requestId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        httpManager.postApi(params, HttpManager.getLoginTimeUpdateUrl(), handler, requestId);
    }

    void refreshTicket(Handler handler, int requestId, String ticket) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        httpManager.postApi(params, HttpManager.getNoticeLatestUrl(), handler, requestId);
    }

    void checkTicket(Handler handler, int requestId, String ticket) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("ticket", ticket));
        httpManager
                .postApi(params, HttpManager.getMessageLatestUrl(), handler, requestId);
    }

    /**
     * The whole log text is sent as a single form value, and this method puts no limit on its
     * length.
     */
    void uploadLog(Handler handler, int requestId, String log) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        addCommonParams(params);
        params.add(new BasicNameValuePair("log", log));
        httpManager.postApi(params, HttpManager.getBusinessUrl(), handler, requestId);
    }
}
