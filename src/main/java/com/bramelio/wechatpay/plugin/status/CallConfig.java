/*
 * Holds one static mutable flag, debugEnabled, shared process-wide and off by default.
 */
package com.bramelio.wechatpay.plugin.status;

public final class CallConfig {

	public static boolean debugEnabled=false;
}
