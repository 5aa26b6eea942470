/*
 * Carries device and app details set one field at a time; with setters only, the values are read
 * back only through serialization or reflection.
 */
package com.bramelio.wechatpay.plugin.device.info;

import com.bramelio.wechatpay.plugin.device.type.ClientType;

import java.io.Serializable;

/**
 * Stand-in for the WeChat pay plugin's device data sent with a payment, which can't be had here.
 */
public class PayRequestInfo implements Serializable {

    private ClientType clientType;
    private String imei;
    private String deviceId;
    private String deviceModel;
    private String osVersion;
    private String macAddress;
    private String networkType;
    private String operator;
    private String screenDensity;
    private boolean rooted;
    private String appVersion;
    private String packageName;
    private String appName;
    private String ipAddress;
    private String location;

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setScreenDensity(String screenDensity) {
        this.screenDensity = screenDensity;
    }

    public void setRooted(boolean rooted) {
        this.rooted = rooted;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
