/*
 * Immutable holder for the player's user, server and role identifiers and names, serialized to
 * JSON for the statistics record under keys that match the field names.
 */
package com.fentenix.core.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's player details for the statistics records; "N/A" where the game gave none.
 */
public final class ExtraInfo {
	public final String userId;
	public final String userName;
	public final String serverId;
	public final String serverName;
	public final String roleId;
	public final String roleName;

	public ExtraInfo(String userId, String userName, String serverId, String serverName,
			String roleId, String roleName) {
		this.userId = userId;
		this.userName = userName;
		this.serverId = serverId;
		this.serverName = serverName;
		this.roleId = roleId;
		this.roleName = roleName;
	}

	/**
	 * Builds a fresh JSONObject on each call, so a caller may change the result without affecting
	 * this holder.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("userName", userName);
		json.put("serverId", serverId);
		json.put("serverName", serverName);
		json.put("roleId", roleId);
		json.put("roleName", roleName);
		return json;
	}
}
