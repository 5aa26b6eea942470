/*
 * Holds an order ID, a payment-parameter string and a payment channel number decoded from one JSON
 * object.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo_Schema extends ABSIO {

    public String OrderID;
    /**
     * Boxed Integer, so it stays null when PayChannel is absent, which callers can tell apart from
     * a channel of 0.
     */
    public Integer payChannel;
    public String PayParam;

    @Override
    public void readFrom(JSONObject schemeObject) throws JSONException {
        if (schemeObject == null) {
            return;
        }
        if (schemeObject.has("OrderID")) {
            OrderID = schemeObject.getString("OrderID");
        }
        if (schemeObject.has("PayParam")) {
            PayParam = schemeObject.getString("PayParam");
        }
        if (schemeObject.has("PayChannel")) {
            payChannel = schemeObject.getInt("PayChannel");
        }
    }

    @Override
    public JSONObject writeTo(JSONObject schemeObject) {
        return null;
    }

}
