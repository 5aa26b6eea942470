/*
 * Holds the keys, login id, app id and display settings that the init methods store globally;
 * needAccount picks account mode, and orientation defaults to portrait.
 */
package com.telmevia.sdk;

import java.io.Serializable;

/**
 * CP信息封装类
 *
 */
public class CPInfo implements Serializable {
	public String privateKey;
    public String publicKey;
    public String loginKey;
    public int loginId;
    public String appid;
    public boolean needAccount = true;
    public boolean isFullScreen = false;
    public static final int LANDSCAPE = 0;
	public static final int PORTRAIT = 1;
    /**
     * 1为竖屏 0为横屏
     */
    public int orientation = PORTRAIT;
}
