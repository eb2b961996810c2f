package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import org.json.JSONObject;

/**
 * The addresses of the servers the library asks. They name no host until a host config sets them
 * (setHostConfigBeforeInitSDK, or the host config a licence grants); an empty address is a server
 * that can't be reached.
 */
public class ConfigUrl {
	private static final String FILE_NAME = "ConfigUrl.java";
	private static final String TAG = "MediaPlayerMgr";

	// on-demand video info
	public static String vinfo_url = "";
	// live programme info
	public static String live_info_url = "";
	// player config
	public static String config_url = "";
	// ad config
	public static String ad_config_url = "";
	// server time
	public static String time_url = "";

	// the host config that the licence grants, "" when none
	public static String licence_host_config = "";

	/**
	 * Takes a JSON host config such as {"vinfo_url": "http://host:port/vinfo"}: each address it
	 * names is set, the others stay.
	 */
	public static void parseHostConfig(String config) {
		// Either every address the config names is set, or none is when the config is not a JSON
		// object.
		try {
			JSONObject obj = new JSONObject(config);
			// Falling back to the current value keeps any address the config does not name.
			vinfo_url = obj.optString("vinfo_url", vinfo_url);
			live_info_url = obj.optString("live_info_url", live_info_url);
			config_url = obj.optString("config_url", config_url);
			ad_config_url = obj.optString("ad_config_url", ad_config_url);
			time_url = obj.optString("time_url", time_url);
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseHostConfig, bad host config: " + config);
		}
	}

	/**
	 * Takes the licence's own host config ("host_config"), if it holds one.
	 */
	public static void parseLicenceConfig(String licence) {
		try {
			// A licence without host_config clears an earlier one to "".
			licence_host_config = new JSONObject(licence).optString("host_config", "");
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseLicenceConfig, bad licence");
			// An unreadable licence clears it as well.
			licence_host_config = "";
		}
	}
}
