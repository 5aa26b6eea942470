/*
 * Builds a device description: writeTo queries DeviceInfo and ABSHeader at call time and nests the
 * result under TInfo, while readFrom ignores its input.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.DeviceInfo;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalInfo_Schema extends ABSIO {

    public String IMSI;
    public String IMEI;
    public String AndroidID;
    public String MacID;
    // 网络类型
    public String NetType;
    public String Model;
    public String OsVersion; // os版本
    public String AppVersion; // 当前SDK版本

    @Override
    public void readFrom(JSONObject schemeObject) {

    }

    @Override
    public JSONObject writeTo(JSONObject schemeObject) throws JSONException {
        // A null target returns before DeviceInfo is touched; otherwise the caller's object gains
        // a TInfo key and is returned.
        if (schemeObject == null)
            return null;
        JSONObject myinfo = null;
        DeviceInfo info = DeviceInfo.getInstance();
        myinfo = new JSONObject();
        // Subscriber ID and network type come from static DeviceInfo calls, the rest from the
        // shared instance.
        myinfo.put("IMSI", DeviceInfo.getSubscriberId());
        myinfo.put("IMEI", info.getDeviceId());
        myinfo.put("AndroidID", info.getAndroidId());
        myinfo.put("MacID", info.getIpAddress());
        myinfo.put("NetType", DeviceInfo.getNetworkTypeName());
        myinfo.put("Model", info.getModel());
        myinfo.put("OsVersion", info.getOsVersion());
        myinfo.put("AppVersion", ABSHeader.Version);
        schemeObject.put("TInfo", myinfo);
        return schemeObject;
    }

}
