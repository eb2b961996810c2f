package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;

/**
 * Values kept across runs in SharedPreferences: the player config last got from the server, the
 * user's player choice ("player_choice": "system", "self" or "self_soft") and general values
 * such as "self_player_retry_times". A missing value or context reads as "".
 */
public class ConfigStorage {
	private static final String SP_PLAYER_CONFIG = "tvk_player_config";
	private static final String SP_PLAYER_CHOICE = "tvk_player_choice";
	private static final String SP_GENERAL = "tvk_general_config";
	private static final String KEY_PLAYER_CONFIG = "player_config";

	public static String getPlayerConfig(Context context) {
		return get(context, SP_PLAYER_CONFIG, KEY_PLAYER_CONFIG);
	}

	public static void setPlayerConfig(Context context, String config) {
		set(context, SP_PLAYER_CONFIG, KEY_PLAYER_CONFIG, config);
	}

	public static String getPlayerChoiceConfig(Context context, String key) {
		return get(context, SP_PLAYER_CHOICE, key);
	}

	/**
	 * Reads from its own preferences file, apart from the player config and the player choice.
	 */
	public static String getGerenalConfig(Context context, String key) {
		return get(context, SP_GENERAL, key);
	}

	private static String get(Context context, String spName, String key) {
		if (null == context) {
			return "";
		}
		// A missing key reads as "", the same as a missing context.
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, "");
	}

	private static void set(Context context, String spName, String key, String value) {
		// With no context, nothing is stored.
		if (null != context) {
			// apply writes to disk in the background, but a read in this process right after
			// already sees the new value.
			context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
		}
	}
}
