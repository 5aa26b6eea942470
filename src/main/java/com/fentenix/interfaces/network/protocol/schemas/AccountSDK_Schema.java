/*
 * Enumerates account SDK bundles, pairing each constant with a package-style bundle name and the
 * fully qualified name of its entry class, both exposed through final getters.
 */
package com.fentenix.interfaces.network.protocol.schemas;

public enum AccountSDK_Schema {
	FENTENIX(
			"com.fentenix.accountid.channel.ipay",
			"com.fentenix.accountid.channel.ipay.IpayAccountApi");

	private String sdkName;
	private String sdkEntry;

	private AccountSDK_Schema(String sdkName, String sdkEntry) {
		this.sdkName = sdkName;
		this.sdkEntry = sdkEntry;
	}

	public final String getidSDKName() {
		return this.sdkName;
	}

	public final String getidSDKEntry() {
		return this.sdkEntry;
	}

}
