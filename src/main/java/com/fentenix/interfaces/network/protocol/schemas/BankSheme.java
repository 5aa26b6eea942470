/*
 * Describes a bank entry: its name as text, and its ID and card type as integers, each copied from
 * the same-named JSON key when present.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class BankSheme extends ABSIO {

    /**
     * 银行的名称
     */
    public String BankName;
    /**
     * 银行id
     */
    public int BankID;
    /**
     * 银行卡类型
     */
    public int CardType;

    @Override
    public void readFrom(JSONObject schemeObject) throws JSONException {
        if (schemeObject == null) {
            return;
        }
        if (schemeObject.has("BankName")) {
            BankName = schemeObject.getString("BankName");
        }
        // getInt throws JSONException when the value cannot be read as a number, ending readFrom
        // before CardType is reached.
        if (schemeObject.has("BankID")) {
            BankID = schemeObject.getInt("BankID");
        }
        if (schemeObject.has("CardType")) {
            CardType = schemeObject.getInt("CardType");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject schemeObject) {
        if (schemeObject == null)
            return null;
        return null;
    }

}
