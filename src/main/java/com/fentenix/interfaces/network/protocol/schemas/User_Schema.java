/*
 * Holds login session data: a token with its expiry, login name, user ID and a voucher with its
 * own expiry, each copied from its capitalised JSON key when present.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class User_Schema extends ABSIO {
    // 登陆令牌
    public String token;
    // 有效期
    public long tExpire;
    // 登陆账号
    public String loginName;
    // 用户ID
    public String userID;
    // 凭证
    public String voucher;
    // 凭证有效期
    public long voExpire;

    @Override
    public void readFrom(JSONObject schemeObject) throws JSONException {
        if (schemeObject == null) {
            return;
        }
        if (schemeObject.has("Token")) {
            token = schemeObject.getString("Token");
        }
        // Both expiries are read with getLong, so values beyond the int range survive; this class
        // does not compare them with the current time.
        if (schemeObject.has("TExpire")) {
            tExpire = schemeObject.getLong("TExpire");
        }
        if (schemeObject.has("LoginName")) {
            loginName = schemeObject.getString("LoginName");
        }
        if (schemeObject.has("UserID")) {
            userID = schemeObject.getString("UserID");
        }
        if (schemeObject.has("Voucher")) {
            voucher = schemeObject.getString("Voucher");
        }
        if (schemeObject.has("VoExpire")) {
            voExpire = schemeObject.getLong("VoExpire");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject schemeObject) {
        return null;
    }
}
