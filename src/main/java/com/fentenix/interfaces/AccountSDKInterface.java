package com.fentenix.interfaces;

/**
 * 账户插件的类型，插件由HubFactory按AccountSDK_Schema中的类名加载
 */
public interface AccountSDKInterface {
}
