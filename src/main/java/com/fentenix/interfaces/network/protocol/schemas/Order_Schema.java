/*
 * Decodes an order: transaction ID, vendor, app and ware names, an optional service number, one
 * fee record and a list of payment types, the last two built through the ABSIO decoders.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Order_Schema extends ABSIO {
    public String TransID;
    public String CpName;
    public String AppName;
    public String WaresName;
    public String ServiceNo;
    public Feeinfo_Schema Feeinfo;
    public Paytype_Schema PaytypeList[];

    @Override
    public JSONObject writeTo(JSONObject schemaObject) {
        if (schemaObject == null) {
            return null;
        }
        return null;
    }

    @Override
    public void readFrom(JSONObject schemaObject) throws JSONException {
        if (schemaObject == null) {
            return;
        }
        // These four keys are mandatory: getString throws JSONException if any is missing, ending
        // readFrom before the optional keys are read.
        TransID = schemaObject.getString("TransID");
        CpName = schemaObject.getString("CpName");
        AppName = schemaObject.getString("AppName");
        WaresName = schemaObject.getString("WaresName");
        if (schemaObject.has("ServiceNo")) {
            ServiceNo = schemaObject.getString("ServiceNo");
        }
        // Despite its key name, FeeinfoList is decoded as a single object via getJSONObject.
        if (schemaObject.has("FeeinfoList")) {
            Feeinfo = (Feeinfo_Schema) decodeSchema(Feeinfo_Schema.class,
                    schemaObject.getJSONObject("FeeinfoList"));
        }
        if (schemaObject.has("PaytypeList")) {
            PaytypeList = (Paytype_Schema[]) decodeSchemaArray(
                    Paytype_Schema.class, "PaytypeList", schemaObject);
        }
    }



}
