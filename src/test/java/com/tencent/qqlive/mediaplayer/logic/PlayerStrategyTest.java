/*
 * Checks PlayerStrategy's choices: the hardware-decoding list and strategy code, the ordered list
 * of player types to try, the first format and definition, and the Dolby checks. setUp saves every
 * public static PlayerConfig field by reflection and tearDown writes them back, along with IS_TV =
 * true, so a test may change any of them. The per-process caches are reset before and after each
 * test, so every test computes its answers as a fresh process would.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.HWUtils;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class PlayerStrategyTest {
	private final Context mCtx = RuntimeEnvironment.getApplication();
	/**
	 * Each public PlayerConfig field mapped to its value before the test, restored in tearDown.
	 */
	private final Map<Field, Object> mConfig = new HashMap<Field, Object>();

	@Before
	public void setUp() throws Exception {
		for (Field f : PlayerConfig.class.getFields()) {
			mConfig.put(f, f.get(null));
		}
		resetCaches(true);
		PlayerConfig.is_allow_switch_2_soft_in_mgr = false; // its TV rule counts the machine's cores
	}

	@After
	public void tearDown() throws Exception {
		for (Map.Entry<Field, Object> e : mConfig.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
		PlayerStrategy.IS_TV = true;
		resetCaches(false);
	}

	// the per-process caches, as in a new process; mediaCodec: a vendor AVC decoder is there
	private static void resetCaches(boolean mediaCodec) throws Exception {
		// -1 is written into each of these int caches as their fresh-process value.
		for (String name : new String[] {"isInBlackListForHardwareDec", "isInBlackListForSelfPlayerByCrash", "hATotalErr"}) {
			Field f = PlayerStrategy.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(null, -1);
		}
		// Marks the MediaCodec probe as done, with its result given by mediaCodec.
		PlayerStrategy.mIsMediaCodecChecked = mediaCodec;
		PlayerStrategy.mIsMediaCodecSupported = mediaCodec;
	}

	private static TVK_PlayerVideoInfo video(int playType, String configKey, String configValue) {
		TVK_PlayerVideoInfo info = new TVK_PlayerVideoInfo(playType, "v1", "c1");
		info.getConfigMap().put(configKey, configValue);
		return info;
	}

	private void assertHa(int code, Integer... list) {
		assertEquals(Arrays.asList(list), PlayerStrategy.getHarewareAccelerationStrategy(mCtx));
		assertEquals(code, PlayerStrategy.getHaStrategyCode());
	}

	private void assertPlayers(TVK_PlayerVideoInfo info, String defn, int format, boolean hevc, int hevclv, Integer... list) {
		assertEquals(Arrays.asList(list), PlayerStrategy.getPlayerTryList(mCtx, info, defn, format, hevc, null, hevclv));
	}

	@Test
	public void identityStringsStayEmptyWithoutLicence() {
		assertEquals("", PlayerStrategy.getSdtfrom());
		assertEquals("", PlayerStrategy.getPlatform());
		assertEquals("000", PlayerStrategy.getPlayerChannelId());
		assertEquals("", PlayerStrategy.getPlayerConfigId());
		assertEquals("", PlayerStrategy.getAdChId());
		assertEquals("V5.3.000.5893", PlayerStrategy.getPlayerVersion());
	}

	@Test
	public void hardwareStrategyFromCloudListOrLocalProbe() {
		// The arguments are the strategy code, then the expected list. With no cloud list the code
		// is 3 and nothing is tried. mediacodec and software map to 4 and 1 in list order, with
		// code 0. ha_auto with both flags adds 5 in front.
		assertHa(3);
		PlayerConfig.ha_test_list = "ha_mediacodec,ha_software";
		assertHa(0, 4, 1);
		PlayerConfig.ha_test_list = "ha_auto";
		PlayerConfig.is_mediacodec_use_opengl = true;
		PlayerConfig.is_allow_switch_2_soft_in_ffmpeg = true;
		assertHa(0, 5, 4, 1);
	}

	@Test
	public void hardwareStrategyBlacklists() throws Exception {
		PlayerConfig.ha_test_list = "ha_auto";
		PlayerConfig.ha_mediacodec_blacklist = "x," + Build.MODEL;
		// A blacklisted device model gives code 5 and an empty list.
		assertHa(5); // and the native stand-in offers no stagefright
		resetCaches(true);
		ShadowBuild.setModel("MI 1S");
		// Model MI 1S gives code 3 and an empty list. So does a box model once resetCaches(false)
		// marks MediaCodec unsupported.
		assertHa(3);
		resetCaches(false);
		ShadowBuild.setModel("box");
		assertHa(3); // a TV without a vendor AVC decoder
	}

	@Test
	public void hardwareStrategyUserSettingAndCrashBackOff() {
		PlayerConfig.ha_test_list = "ha_mediacodec";
		SharedPreferences sp = PlayerStrategy.getSharedPreferences(mCtx);
		sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, false).commit();
		// With the user's hardware-accelerate setting false, the list is empty and the code is 4.
		assertHa(4);
		sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, true).commit();
		// After a crash flag, mediacodec (4) is withheld with code 4, then comes back with code 0
		// on the fourth call.
		sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_CRASH, true).commit();
		assertHa(4); // off for ha_crash_retry_interval (3) calls
		assertHa(4);
		assertHa(4);
		assertHa(0, 4);
		// A second crash flag withholds it again but still leaves the stored setting true.
		sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_CRASH, true).commit();
		assertHa(4);
		assertTrue(sp.getBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, false));
		sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_CRASH, true).commit();
		assertHa(4); // the third crash in a row turns it off for good
		// The third crash has written the stored setting to false.
		assertFalse(sp.getBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, true));
	}

	@Test
	public void hardwareErrorCountIsKeptUpToMax() throws Exception {
		PlayerConfig.ha_test_list = "ha_mediacodec";
		// One below ha_max_err, mediacodec is still offered.
		PlayerStrategy.setHATotalErrCount(mCtx, PlayerConfig.ha_max_err - 1);
		assertHa(0, 4);
		PlayerStrategy.setHATotalErrCount(mCtx, PlayerConfig.ha_max_err);
		// Clears the cached hATotalErr, so the next read checks the value kept by
		// setHATotalErrCount. At ha_max_err that value gives code 8 with no list.
		resetCaches(true);
		assertEquals(PlayerConfig.ha_max_err, PlayerStrategy.getHATotalErrCount(mCtx));
		assertHa(8);
	}

	@Test
	public void playerTryListOnTv() {
		TVK_PlayerVideoInfo vod = video(2, "playmode", "");
		// On TV the default VOD list is 1, 1, 2, and player_forcetype 3 yields only 3.
		assertPlayers(vod, "hd", 6, false, 0, 1, 1, 2);
		assertPlayers(video(2, "player_forcetype", "3"), "hd", 6, false, 0, 3);
		// self maps to 2 and system to 1, and the unknown bogus entry is dropped.
		PlayerConfig.force_player_list = "self,bogus,system";
		assertPlayers(vod, "hd", 6, false, 0, 2, 1);
		// For hd, avc_hd_force_software appends 3 to the forced list.
		PlayerConfig.avc_hd_force_software = true;
		assertPlayers(vod, "hd", 6, false, 0, 2, 1, 3);
	}

	@Test
	public void playerTryListForHevc() {
		PlayerConfig.hevc_player = "self";
		// With hevc_player self, hevclv 28 gives 2, 2, while hevclv 0 on TV gives an empty list.
		assertPlayers(video(2, "playmode", ""), "shd", 5, true, 28, 2, 2);
		assertPlayers(video(2, "playmode", ""), "shd", 5, true, 0);
		PlayerStrategy.IS_TV = false;
		// Off TV, a forced player 1 gives 1, a null video info gives 2, and extern_video_output
		// gives 3.
		assertPlayers(video(2, "player_forcetype", "1"), "shd", 5, true, 0, 1);
		assertPlayers(null, "shd", 5, true, 0, 2);
		assertPlayers(video(2, "playmode", "extern_video_output"), "shd", 5, true, 0, 3);
	}

	@Test
	public void playerTryListOnPhone() throws Exception {
		PlayerStrategy.IS_TV = false;
		PlayerConfig.is_allow_switch_2_soft_in_mgr = true;
		PlayerConfig.live_player = "system";
		// A live video (playType 1) with live_player system gives 1, 2, 3.
		assertPlayers(video(1, "playmode", ""), "hd", 2, false, 0, 1, 2, 3);
		assertPlayers(video(2, "player_forcetype", "1"), "hd", 6, false, 0, 1, 1, 1);
		assertPlayers(video(2, "playmode", "extern_video_output"), "hd", 6, false, 0, 3);
		// A recorded self-player crash, with the count at self_player_crash_count_to_switch, makes
		// the self player unavailable after the cache reset. The default list then holds only 1.
		LocalCache.get(mCtx).put("qqlive_selfplayer_crash_state", 1);
		LocalCache.get(mCtx).put("qqlive_selfplayer_crash_count", PlayerConfig.self_player_crash_count_to_switch);
		resetCaches(true);
		assertPlayers(video(2, "playmode", ""), "hd", 6, false, 0, 1, 1, 1);
		assertFalse(PlayerStrategy.isSelfPlayerAvailable(mCtx));
	}

	@Test
	public void formatAndDefinitionChoice() throws Exception {
		PlayerConfig.vod_fmt = "hls";
		assertEquals(3, PlayerStrategy.getFirstTryFormatForVOD(mCtx, video(2, "playmode", ""), "hd"));
		// cache_video playmode gives format 1 even though vod_fmt asks for hls (3).
		assertEquals(1, PlayerStrategy.getFirstTryFormatForVOD(mCtx, video(2, "playmode", "cache_video"), "hd"));
		PlayerConfig.vod_fmt = "5min_mp4";
		PlayerConfig.download_type = PlayerStrategy.DOWN_TYPE_5MIN;
		// download_type DOWN_TYPE_5MIN is reported as 3.
		assertEquals(3, PlayerStrategy.getDownloadType(mCtx));
		PlayerConfig.live_fmt = "flv";
		PlayerConfig.live_player = "self";
		assertEquals(1, PlayerStrategy.getLiveStreamingFormat(mCtx, video(1, "playmode", "")));
		// With live_fmt flv, a live video (playType 1) gets format 1 and a VOD video (playType 2)
		// gets 2.
		assertEquals(2, PlayerStrategy.getLiveStreamingFormat(mCtx, video(2, "playmode", "")));
		PlayerConfig.vod_fmt = "mp4";
		assertEquals("mp4", PlayerStrategy.getPlayerDef(mCtx, video(2, "playmode", ""), "hd"));
		PlayerConfig.force_definition = "shd";
		// force_definition overrides the requested fhd.
		assertEquals("shd", PlayerStrategy.getPlayerDef(mCtx, video(2, "playmode", ""), "fhd"));
		// Server dltype 8 maps to format 5.
		assertEquals(5, PlayerStrategy.getServerPreferredFormat(new VideoInfo(new JSONObject("{dltype:8,defns:[{defn:sd}]}"), "sd")));
		assertEquals(1, PlayerStrategy.getServerLiveFormat(new LiveProgInfo(new JSONObject("{stream:1,url:u}"))));
		assertFalse(PlayerStrategy.isFormatSupported(1, 7));
		assertTrue(PlayerStrategy.isFormatSupported(3, 7));
		// The parts are joined with dots, and the negative code keeps its sign.
		assertEquals("3.1.2.-5", PlayerStrategy.getErrorCode(false, 2, -5));
	}

	@Test
	public void dolbyChecks() throws Exception {
		MediaFormat eac3 = new MediaFormat();
		eac3.setString(MediaFormat.KEY_MIME, "audio/eac3");
		// Registers a decoder whose capabilities carry the audio/eac3 mime.
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("vendor.eac3.decoder")
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(eac3).build()).build());
		Field decoders = HWUtils.class.getDeclaredField("mDecoderList");
		decoders.setAccessible(true);
		// Clears HWUtils' cached decoder list so it is built again with the new codec. It is
		// cleared again before the next check for the same reason.
		decoders.set(null, null);
		assertTrue(PlayerStrategy.isDDPlusSupported_V2(mCtx));
		decoders.set(null, null);
		assertTrue(PlayerStrategy.isNeedPlayDolbyForLive(mCtx, true));
		PlayerConfig.is_use_dolby_ha = true;
		PlayerConfig.is_dolby_on = true;
		// With is_use_dolby_ha and is_dolby_on set, live Dolby is no longer needed, though the
		// codec is still present.
		assertFalse(PlayerStrategy.isNeedPlayDolbyForLive(mCtx, true));
	}
}
