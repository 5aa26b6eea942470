/*
 * Contract for turning a raw reply string into a JSONObject.
 */
package com.fentenix.interfaces.network.framwork;

import org.json.JSONObject;

public interface IABSParaser {

	public JSONObject paraser(String reply);
}
