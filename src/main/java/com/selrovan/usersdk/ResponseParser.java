/*
 * Turns JSON response bodies into model objects for user info, balance, gift pages, grant results,
 * sub-accounts, Cp messages and private letters. Most methods return null for an empty body, and
 * several also reject bodies of two characters or fewer. Otherwise a method creates the result
 * first and fills it key by key. A JSONException from a required key therefore leaves the keys
 * read so far set and the rest at their defaults. parseCpMessage and parsePrivateLetter differ:
 * they return null on any JSONException. Optional keys use opt* reads, which give 0, false, empty
 * text or NaN when the key is absent.
 */
package com.selrovan.usersdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ResponseParser {

    public static AccountResponse parseUserInfo(String json) {
        // A length of 2 or less rules out bodies like {} or [] before parsing.
        if (TextUtils.isEmpty(json) || json.length() <= 2) {
            return null;
        }
        AccountResponse response = new AccountResponse();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // status and message are required. If either is missing, the exception is caught and a
            // response without an account is returned.
            response.status = jsonObject.getInt("status");
            response.message = jsonObject.getString("message");

            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                Account account = new Account();
                account.nickName = data.optString("nick_name");
                account.userName = data.optString("user_name");
                account.phone = data.optString("phone");
                account.avatarUrl = data.optString("avatar_url");
                account.token = data.optString("email");
                account.salt = data.optString("qq");
                account.ticket = data.optString("ticket");
                account.state = data.optString("state");
                // A missing user_id gives -1 here, while parseSubAccounts leaves it at optInt's
                // default of 0.
                account.userId = data.optInt("user_id",-1);
                account.actived = data.optBoolean("actived");
                account.password = data.optString("password");
                account.accountType = data.optString("account_type");
                account.accountProperty = data.optInt("account_property");
                account.name = data.optString("name");
                account.idcard = data.optString("idcard");
                // loginTime is this device's clock at parse time, not a value from the server.
                account.loginTime = System.currentTimeMillis();
                response.account = account;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * On bad JSON the result keeps whatever defaults UserInfo has.
     */
    public static UserInfo parseBaseResponse(String json) {
        UserInfo userInfo = new UserInfo();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString turns numbers into text, so a numeric status of 0 arrives as "0". If
            // status is missing, data and message are not read.
            userInfo.status = jsonObject.getString("status");
            userInfo.data = jsonObject.getString("data");
            userInfo.message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    public static ApiResult parseBalance(String json) {
        ApiResult result = new ApiResult();
        if (TextUtils.isEmpty(json)) {
            result = ApiResult.empty();
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // code comes from the success key and message from msg, not from the status and
            // message keys used by the other methods here.
            result.code = jsonObject.optInt("success");
            result.message = jsonObject.optString("msg");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) {
                // With no data object the amount is 0. With a data object that lacks balance,
                // optDouble gives NaN.
                result.amount = 0D;
            } else {
                result.amount = dataObject.optDouble("balance");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static GiftListResponse parseGiftPage(String json) {
        if (TextUtils.isEmpty(json) || json.length() <= 2) {
            LogUtils.d("yyh_account", "json error");
            return null;
        }

        LogUtils.d("yyh_account", "json is " + json);
        GiftListResponse result = new GiftListResponse();
        try {
            JSONObject response = new JSONObject(json);

            result.status = response.optInt("status");
            result.message = response.optString("message");

            // A missing or null data key still returns status and message, with the page fields
            // left at their defaults.
            if (!response.has("data") || response.isNull("data")) {
                return result;
            }

            JSONObject data = response.getJSONObject("data");
            result.size = data.optInt("size");
            result.start = data.optInt("start");
            result.end = data.optInt("end");
            result.ongoingCount = data.optInt("ongoingCount");

            if (!data.has("list") || data.isNull("list")) {
                return result;
            }

            JSONArray giftsArray = data.getJSONArray("list");
            if (giftsArray == null) {
                return result;
            }

            ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();
            for (int i = 0; i < giftsArray.length(); i++) {
                GiftItem giftItem = new GiftItem();
                // A null or non-object element throws a JSONException, caught below, and the
                // page is returned without a list.
                JSONObject obj = giftsArray.getJSONObject(i);

                // Several keys differ from the field names: modifiedTime reads lastModifiedTime,
                // hasCode reads grantUserId, displayType reads actType and remaining reads
                // leftCount.
                giftItem.status = obj.optInt("status");
                giftItem.giftId = obj.optLong("id");

                giftItem.packageName = obj.optString("packageName");
                giftItem.iconUrl = obj.optString("icon");
                giftItem.title = obj.optString("title");
                giftItem.content = obj.optString("content");

                giftItem.startTime = obj.optLong("startTime");
                giftItem.endTime = obj.optLong("endTime");

                giftItem.createTime = obj.optLong("createTime");
                giftItem.modifiedTime = obj.optLong("lastModifiedTime");

                giftItem.codeId = obj.optLong("codeId");

                giftItem.code = obj.optString("code");
                giftItem.hasCode = obj.optLong("grantUserId");
                giftItem.grantTime = obj.optLong("grantTime");

                giftItem.grantChannel = obj.optString("grantchannel");
                giftItem.displayType = obj.optInt("actType");
                giftItem.remaining = obj.optInt("leftCount");

                gifts.add(giftItem);
            }
            result.list = gifts;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static AccountInfo parseGrantResult(String json) {
        if (TextUtils.isEmpty(json) || json.length() <= 2) {
            LogUtils.d("yyh_account", "json error");
            return null;
        }

        LogUtils.d("yyh_account", "json is " + json);
        AccountInfo result = new AccountInfo();
        try {
            JSONObject response = new JSONObject(json);

            result.status = response.optInt("status");
            result.message = response.optString("message");

            if (!response.has("data") || response.isNull("data")) {
                return result;
            }

            JSONObject data = response.getJSONObject("data");
            result.resultId = data.optInt("resultid");
            result.code = data.optString("code");
            // resultMessage is the message inside data, kept separate from the top-level message
            // read above.
            result.resultMessage = data.optString("message");

            result.activityId = data.optLong("activityId");
            result.codeId = data.optLong("codeId");
            result.grantUserId = data.optLong("grantUserId");
            result.grantTime = data.optLong("grantTime");

            result.grantChannel = data.optString("grantchannel");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static AccountResponse parseSubAccounts(List<Account> subAccount, String json) {
        if (TextUtils.isEmpty(json) || json.length() <= 2) {
            LogUtils.e("yyh_account", "json error");
            return null;
        }
        // A null list is only logged, and parsing goes on.
        if (subAccount == null) {
            LogUtils.e("yyh_account_sub", "内部错误，subAccount不能为空啊！");
        }

        // the response carries login tickets, so only its size is logged
        LogUtils.i("yyh_account", "json length is " + json.length());
        AccountResponse response = new AccountResponse();
        try {
            JSONObject responseJsonObject = new JSONObject(json);
            response.status = responseJsonObject.getInt("status");
            response.message = responseJsonObject.getString("message");

            // data is required here; without it, the caught exception leaves only status and
            // message set.
            JSONObject dataObject = responseJsonObject.getJSONObject("data");
            JSONArray array = dataObject.optJSONArray("accounts");
            if (array == null) {
                return response;
            }

            // Accounts are appended to the caller's list as they are read. If a later element
            // fails, the accounts added before it stay and the response is still returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                if (item == null) {
                    continue;
                }
                Account account = new Account();

                account.userName = item.optString("user_name");
                account.userId = item.optInt("user_id");
                account.accountType = item.optString("account_type");
                account.accountProperty = item.optInt("account_property");
                account.avatarUrl = item.optString("avatar_url");
                // sessionId is filled from last_login_time, and lastActiveTime from
                // last_login_time_origin.
                account.sessionId = item.optString("last_login_time");
                account.ticket = item.optString("ticket");
                account.token = item.optString("email");
                account.phone = item.optString("phone");
                account.nickName = item.optString("nick_name");
                account.actived = item.optBoolean("actived");
                account.salt = item.optString("qq");
                account.lastActiveTime = item.optLong("last_login_time_origin");
                account.name = item.optString("name");
                account.idcard = item.optString("idcard");

                subAccount.add(account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return response;
    }

    public static NotifyMessage parseCpMessage(String json) {
        // Only an empty string or one of exactly two characters is rejected up front.
        if (TextUtils.isEmpty(json) || json.length() == 2) {
            LogUtils.e("yyh_account", "json error");
            return null;
        }

        NotifyMessage result = null;
        try {
            JSONObject responseJsonObject = new JSONObject(json);
            result = new NotifyMessage();
            result.status = responseJsonObject.optInt("status");
            result.message = responseJsonObject.optString("message");

            JSONObject dataObject = responseJsonObject.optJSONObject("data");
            // hasData is false both for a missing data key and for {}, and handleCpMessage ignores
            // the message in either case.
            result.hasData = dataObject != null && (dataObject.length() != 0);
            if (dataObject != null) {
                result.content = dataObject.optString("content");
                result.title = dataObject.optString("title");
                result.nid = dataObject.optLong("nid");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON error yields null rather than a partly filled message.
            result = null;
        }

        return result;
    }

    public static PrivateLetter parsePrivateLetter(String json) {
        if (TextUtils.isEmpty(json) || json.length() == 2) {
            return null;
        }

        PrivateLetter result = null;
        try {
            JSONObject responseJsonObject = new JSONObject(json);
            result = new PrivateLetter();
            result.status = responseJsonObject.optInt("status");
            result.message = responseJsonObject.optString("message");

            JSONObject dataObject = responseJsonObject.optJSONObject("data");
            // hasData is true only for a non-empty data object; handlePrivateLetter requires
            // status 0 and hasData.
            result.hasData = dataObject != null && (dataObject.length() != 0);
            if (dataObject != null) {
                result.content = dataObject.optString("content");
                result.title = dataObject.optString("subtitle");
                result.link = dataObject.optString("sublink");
                // handlePrivateLetter compares this value with the stored letter's timestamp to
                // decide whether the letter is new.
                result.timestamp = dataObject.optLong("mid");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    public static boolean isSuccess(String json) {
        if (TextUtils.isEmpty(json) || json.length() == 2) {
            return false;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // A missing status defaults to -1, so only an explicit 0 counts as success.
            // {"status":0} gives true, while {"status":1} or {"msg":"x"} gives false.
            return 0 == jsonObject.optInt("status", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
