/*
 * Stores the channel id in the fentenix_config preferences and reads it back. The id falls back to
 * "999" when there is no context or no id has been stored.
 */
package com.fentenix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 渠道ID，由接入方通过FenteNix.setChannelID设置并保存
 */
public class ChannelUtils {

	private static final String PREFS_NAME = "fentenix_config";
	private static final String KEY_CHANNEL_ID = "channel_id";
	/** 未设置渠道时使用的渠道ID，与ABSHeader.ACID的初始值相同 */
	private static final String DEFAULT_CHANNEL_ID = "999";

	public static void setChannelId(Context context, String channelId) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(KEY_CHANNEL_ID, channelId);
		// commit writes synchronously, so the new id is on disk before this method returns.
		editor.commit();
	}

	public static String getChannelId(Context context) {
		if (context == null) {
			return DEFAULT_CHANNEL_ID;
		}
		String channelId = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_CHANNEL_ID, null);
		// A stored empty string counts as unset and also gives "999".
		if (TextUtils.isEmpty(channelId)) {
			return DEFAULT_CHANNEL_ID;
		}
		return channelId;
	}

}
