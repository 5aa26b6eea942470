/*
 * Decodes an account description: login name, account ID, resource and recharge-channel arrays, a
 * no-password limit, a status number, tips and an account type. readFrom copies each key only when
 * present, so absent keys leave the declared defaults.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Account_Schema extends ABSIO {
    public String LoginName;
    public Resource_Schema ResrcList[];
    public Paytype_Schema RechrTypeList[];
    public int NoPwdLimit;
    // 账号类型
    public static final String ACCOUNT_TYPE_WAIT = "W";
    public static final String ACCOUNT_TYPE_ACTIVITED = "A";
    public static final String ACCOUNT_TYPE_SECURE = "S";
    // 默认0
    public int AStatus = 0;
    // 账户ID
    public String AccountID;
    /**
     * Starts as an empty string, so an account decoded without a Status key still has a non-null
     * type; readFrom fills it from the Status key, not from a key named AccountType.
     */
    public String AccountType = "";
    public String tips = "";

    @Override
    public JSONObject writeTo(JSONObject schemeObject) {
        if (schemeObject == null)
            return null;

        return null;
    }

    @Override
    public void readFrom(JSONObject schemeObject) throws JSONException {
        if (schemeObject == null) {
            return;
        }
        if (schemeObject.has("LoginName")) {
            LoginName = schemeObject.getString("LoginName");
        }
        if (schemeObject.has("AccountID")) {
            AccountID = schemeObject.getString("AccountID");
        }
        // Both arrays go through decodeSchemaArray with the key name and the enclosing object, not
        // with the nested array itself.
        if (schemeObject.has("ResrcList")) {
            ResrcList = (Resource_Schema[]) decodeSchemaArray(
                    Resource_Schema.class, "ResrcList", schemeObject);
        }
        if (schemeObject.has("RechrTypeList")) {
            RechrTypeList = (Paytype_Schema[]) decodeSchemaArray(
                    Paytype_Schema.class, "RechrTypeList", schemeObject);
        }
        if (schemeObject.has("NoPwdLimit")) {
            NoPwdLimit = schemeObject.getInt("NoPwdLimit");
        }
        if (schemeObject.has("AStatus")) {
            AStatus = schemeObject.getInt("AStatus");
        }
        if (schemeObject.has("Tips")) {
            tips = schemeObject.getString("Tips");
        }
        if (schemeObject.has("Status")) {
            AccountType = schemeObject.getString("Status");
        }


    }

}
