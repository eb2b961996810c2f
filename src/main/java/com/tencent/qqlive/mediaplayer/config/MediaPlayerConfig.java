package com.tencent.qqlive.mediaplayer.config;

import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The player's runtime settings. PlayerConfig holds the values the server's player config may
 * change, AdConfig the ad switches, kept for each cid.
 */
public class MediaPlayerConfig {
	private static final String FILE_NAME = "MediaPlayerConfig.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Player settings, read where they are used. Player names are "system", "self", "self_soft"
	 * or "auto"; definitions are msd, sd, hd, shd, fhd, uhd; lists are comma-separated.
	 */
	public static class PlayerConfig {
		// player choice
		public static String vod_player = "auto";
		public static String live_player = "auto";
		public static String loop_player = "auto";
		public static String hevc_player = "";
		public static String force_player_list = "";
		public static String first_try_back_player = "";
		public static int system_max_retry = 2;
		public static int system_max_retry_hevc = 2;
		public static int use_self_max_retry = 3;
		public static int self_player_crash_count_to_switch = 2;
		public static boolean is_allow_system_2_self = true;
		public static boolean is_allow_self_2_system = true;
		public static boolean is_allow_switch_2_soft_in_mgr = true;
		public static boolean is_allow_switch_2_soft_in_ffmpeg = false;

		// formats and definitions
		public static String vod_fmt = "";
		public static String live_fmt = "hls";
		public static int download_type = 1;
		public static boolean is_cache_video_fenpian = false;
		public static String force_definition = "";
		public static boolean is_allow_decreases_definition = true;
		public static boolean is_use_hevc = false;
		public static String self_soft_hevc_definition = "sd";
		public static int self_soft_hevc_least_level = 21;
		public static boolean hevc_hd_force_software = false;
		public static String self_soft_avc_definition = "sd";
		public static int self_soft_avc_least_level = 21;
		public static boolean avc_hd_force_software = false;
		public static int hevclv = 0;

		// hardware decoding: an empty ha_test_list means no config, so software decoding
		public static String ha_test_list = "";
		public static boolean is_force_ha = false;
		public static int ha_max_err = 5;
		public static int ha_crash_retry_interval = 3;
		public static int ha_crash_retry_count = 2;
		public static int ha_crash_reset_interval = 10;
		public static String ha_omx_blacklist = "";
		public static String ha_stagefright_blacklist = "";
		public static String ha_mediacodec_blacklist = "";
		public static boolean is_use_native_decoder = false;
		public static boolean is_mediacodec_use_opengl = false;
		public static boolean android40_stop_hw = false;
		public static int mediacodec_retry_times = 2;
		public static boolean is_use_dolby_ha = false;
		public static boolean is_dolby_on = false;

		// self player: buffer_timeout_1080 in ms, 0 or less means no buffering timeout
		public static int buffer_timeout_1080 = 0;
		public static boolean enable_multi_decode_thread = false;
		public static String player_audio_render_type = "";
		public static boolean is_shouq = false;

		// views
		public static boolean use_ratio = true;
		public static boolean reset_del_view = false;
		public static boolean is_allow_reset_logo = true;

		// download proxy and preloading (preload_default_time in seconds)
		public static boolean use_proxy = true;
		public static int encrypt_ver = 0;
		public static int cache_default_service_type = 1;
		public static String preload_download_folder = "preload";
		public static int preload_default_time = 10;

		// ads and reports (live_process_report_sample in percent of live sessions)
		public static boolean is_ad_on = true;
		/**
		 * 100 reports every live session; 50 would report half of them.
		 */
		public static int live_process_report_sample = 100;
		public static int report_db_max_store_num = 100;
	}

	/**
	 * Ad switches; with one off the ad request is still sent, in "CONTROL" mode.
	 */
	public static class AdConfig {
		public boolean use_ad = true;
		public boolean loop_ad_on = true;
		public boolean mid_ad_on = true;
	}

	/**
	 * Shared by every cid without its own entry, so changing a switch on the returned default
	 * changes it for all of those cids.
	 */
	private static AdConfig mDefaultAdConfig = new AdConfig();
	/**
	 * Both reads and writes happen under the class lock: getAdConfig is static synchronized, and
	 * asynGetAdConfig locks MediaPlayerConfig.class.
	 */
	private static final Map<String, AdConfig> mAdConfigMap = new HashMap<String, AdConfig>();

	/**
	 * The ad switches of the cid, or the default ones when the cid has none; never null.
	 */
	public static synchronized AdConfig getAdConfig(String cid) {
		AdConfig config = mAdConfigMap.get(cid);
		// The default is returned as is, not copied.
		return null == config ? mDefaultAdConfig : config;
	}

	/**
	 * Asks the player config address on a worker thread. Each name of the JSON reply that is a
	 * PlayerConfig field sets that field; the reply is stored (ConfigStorage) for the next start.
	 */
	public static void asynGetPlayerConfig() {
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					String reply = HttpUtils.getContent(ConfigUrl.config_url);
					// With no reply, every field and the stored config stay as they were.
					if (null == reply) {
						return;
					}
					JSONObject config = new JSONObject(reply);
					// getFields lists only public fields. A new setting must be public static,
					// non-final, and of type boolean, int or String. A final field, or one of
					// another type, fails to set and is logged, and the other fields still apply.
					for (Field field : PlayerConfig.class.getFields()) {
						String name = field.getName();
						if (!config.has(name)) {
							continue;
						}
						try {
							Class<?> type = field.getType();
							// org.json also takes strings such as "true" or "3" here, and getInt
							// truncates a double, so 2.9 sets 2.
							field.set(null, boolean.class == type ? config.getBoolean(name)
									: int.class == type ? config.getInt(name) : config.getString(name));
						} catch (Exception e) {
							QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "asynGetPlayerConfig, bad " + name + ": " + e.toString());
						}
					}
					// The whole reply is stored even when some fields failed; with no application
					// context, nothing is stored.
					ConfigStorage.setPlayerConfig(TencentVideo.getApplicationContext(), reply);
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "asynGetPlayerConfig, applied: " + reply);
				} catch (Exception e) {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "asynGetPlayerConfig failed: " + e.toString());
				}
			}
		});
	}

	/**
	 * Asks the ad config address on a worker thread; the JSON reply holds the ad switches for each
	 * cid, {"<cid>": {"use_ad": true, "loop_ad_on": false, "mid_ad_on": true}}, a missing switch on.
	 */
	public static void asynGetAdConfig() {
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					String reply = HttpUtils.getContent(ConfigUrl.ad_config_url);
					if (null == reply) {
						return;
					}
					JSONObject configs = new JSONObject(reply);
					// Entries are put one at a time. A cid whose value is not an object stops the
					// loop, with the earlier cids already applied. A cid missing from the reply
					// keeps what an earlier reply gave it.
					for (Iterator<String> cids = configs.keys(); cids.hasNext();) {
						String cid = cids.next();
						JSONObject obj = configs.getJSONObject(cid);
						AdConfig config = new AdConfig();
						config.use_ad = obj.optBoolean("use_ad", true);
						config.loop_ad_on = obj.optBoolean("loop_ad_on", true);
						config.mid_ad_on = obj.optBoolean("mid_ad_on", true);
						// This is the same lock that the static synchronized getAdConfig takes.
						synchronized (MediaPlayerConfig.class) {
							mAdConfigMap.put(cid, config);
						}
					}
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "asynGetAdConfig, applied: " + reply);
				} catch (Exception e) {
					QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "asynGetAdConfig failed: " + e.toString());
				}
			}
		});
	}
}
