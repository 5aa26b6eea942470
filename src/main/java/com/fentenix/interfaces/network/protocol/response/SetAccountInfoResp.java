/*
 * Decodes the Body of a server reply into account, order, user and recharge-channel schema
 * objects, each filled only when its key is present. bodyReadFrom passes each nested JSON object,
 * or the array key with its enclosing object, to ABSIO's decoders and stores the cast results in
 * public fields, which callers read directly or through getAccountInfo.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.ABSIO;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Account_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Order_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.network.protocol.schemas.User_Schema;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAccountInfoResp extends Response {

    // 账户信息
    public Account_Schema AccountInfo;
    // 订单基础信息
    public Order_Schema order;
    // 用户信息
    public User_Schema userInfo;
    // 快充渠道表
    public Paytype_Schema RechrTypeList[];

    /**
     * Returns silently, leaving every field null, when the reply or its Body key is missing. Keys
     * are decoded in a fixed order: AccountInfo, OrderInfo into order, RechrTypeList, then User
     * into userInfo. A JSONException stops the sequence, so fields decoded before the failure keep
     * their values and later ones stay null.
     */
    @Override
    public void bodyReadFrom(JSONObject json) {
        if (json == null)
            return;
        if (!json.has("Body"))
            return;
        try {
            JSONObject info = json.getJSONObject("Body");
            if (info == null)
                return;
            if (info.has("AccountInfo")) {
                AccountInfo = (Account_Schema) ABSIO.decodeSchema(
                        Account_Schema.class,
                        info.getJSONObject("AccountInfo"));
            }
            if (info.has("OrderInfo")) {
                order = (Order_Schema) ABSIO.decodeSchema(Order_Schema.class,
                        info.getJSONObject("OrderInfo"));
            }
            if (info.has("RechrTypeList")) {
                RechrTypeList = (Paytype_Schema[]) ABSIO.decodeSchemaArray(
                        Paytype_Schema.class, "RechrTypeList", info);
            }
            if (info.has("User")) {
                userInfo = (User_Schema) ABSIO.decodeSchema(User_Schema.class,
                        info.getJSONObject("User"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * @return 账户信息
     */
    public Account_Schema getAccountInfo() {
        return AccountInfo;
    }



}
