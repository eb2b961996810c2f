/*
 * Decides how media is played on the device: which player to try first and which to fall back to,
 * which video decoder modes to attempt from hardware down to software, and which stream format to
 * request. Most answers combine the global MediaPlayerConfig.PlayerConfig values with device facts
 * such as OS level, device model, MediaCodec capabilities and whether the native player loads.
 * Several probes cache their answer in static fields for the rest of the process. Some also
 * persist crash or error counters in SharedPreferences or LocalCache, so their first call reads
 * and updates that stored state. The IS_TV flag switches many paths between phone and TV rules,
 * and the returned lists are ordered with the first choice at index 0.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.player.HWUtils;
import com.tencent.qqlive.mediaplayer.player.PlayerCommonEnum;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.LocalCache;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;

/****
 * PlayerStrategy
 * 根据客户端环境和下载视频的信息选择播放器类型
 */
public class PlayerStrategy
{

	private static final String TAG = "MediaPlayerMgr";

    public static final boolean SDK_VERSION = true;

    public static final String  SDK_PLATFORM_QQLIVE            = "10303";
    public static final String  SDK_PLATFORM_QQLIVE_TV         = "10603";
    
    public static final String  SDK_PLATFROM_TV_CHANGHONG      = "210603";
    public static final String  SDK_PLATFROM_TV_KONKA          = "210603";
    public static final String  SDK_PLATFORM_QQLIVE_TV_TENCENTBOX = "210603";
    
    public static boolean       IS_USE_OWN_MIDAD_COUNTDOWN     = true;   // 中插广告是否使用自己的片尾倒计时

    /**
     * 启用从TV迁移的特性
     */
    public static boolean       IS_TV     = true;

	/**
	 * Passed as the first argument of every QLogUtil.printTag call in this class.
	 */
	private static final String FILE_NAME = "PlayerStrategy.java";
    public static final int MODEL_TYPE_PLAYER = 100;
    public static final int MODEL_TYPE_DOWNLOAD = 200;
    /**
     * Values returned by getDownloadType; DOWN_TYPE_5MIN is also compared against the
     * download_type config value.
     */
    public static final int DOWN_TYPE_MP4   = 1;
    public static final int DOWN_TYPE_5MIN  = 3;

    // 播放器类型
    private static final int PLAYER_TYPE_SYSTEMPLAYER                   = 1;
    /**
     * Player ids 1, 2 and 3 are the entries of every try list built below, and
     * getFirstTryBackPlayerList accepts exactly the range 1..3, so an id outside it would be
     * dropped there.
     */
    private static final int PLAYER_TYPE_FFMPEG_PLAYER                  = 2;
    private static final int PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE  = 3;

    // 业务通过 player_forcetype 强制指定的播放器
    private static final int FORCE_SPECIFIC_SYSPLAYER       = 1;
    /**
     * Values parsed from the player_forcetype config-map entry, where 0 or a value Utils.optInt
     * cannot use means no force. Only the TV path handles 3; phones and the HEVC path react to 1
     * and 2 only.
     */
    private static final int FORCE_SPECIFIC_SELFPLAYER      = 2;
    private static final int FORCE_SPECIFIC_SELFPLAYER_SOFT = 3;
    
    /**
     * Returns the AppKeyManager value, or "" when it is null or empty, so callers can concatenate
     * without null checks; the getter is called a second time to produce the result.
     */
    public static String getSdtfrom()
    {
        return TextUtils.isEmpty(AppKeyManager.getSdtfrom()) ? "" : AppKeyManager.getSdtfrom();
    }
    
    public static String getPlatform()
    {
        return TextUtils.isEmpty(AppKeyManager.getPlatform()) ? "" : AppKeyManager.getPlatform();
    }
    
    /**
     * Falls back to "000" when no channel id is set, and records in sIsGotChannelId whether a real
     * id was found; getPlayerVersion reads that flag to decide whether its cached string may be
     * reused.
     */
    public static String getPlayerChannelId()
    {    	
        String strChannelId;
    	if (TextUtils.isEmpty(AppKeyManager.getChannelId()))
        {
    	    sIsGotChannelId = false;
    	    QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "channel id is empty, return \"000\" instead");
    	    strChannelId = "000";
        }else
        {
        	sIsGotChannelId = true;
        	strChannelId = AppKeyManager.getChannelId();
        }
    	
    	return strChannelId;
    }
    
    /**
     * Same null-to-empty rule as getSdtfrom.
     */
    public static String getPlayerConfigId()
    {
        return TextUtils.isEmpty(AppKeyManager.getConfigId()) ? "" : AppKeyManager.getConfigId();
    }
    
    public static String getAdChId()
    {
    	return TextUtils.isEmpty(AppKeyManager.getAdChid()) ? "" : AppKeyManager.getAdChid();
    }
    
    /**
     * Four dot-separated parts. getPlayerVersion keeps parts 1, 2 and 4 and puts the channel id in
     * place of the third, so a change to the part count makes it return this string unchanged.
     */
    private static final String PLAYER_CORE_VERSION = "V5.3.000.5893";
    
    /**
     * Cached result of getPlayerVersion; null until its first call.
     */
    private static String sPlayerVersion = null;

    /**
     * True only after getPlayerChannelId found a non-empty id. While it is false, getPlayerVersion
     * rebuilds its string on every call, so a channel id set later is picked up.
     */
    private static boolean sIsGotChannelId = false;
    
    /**
     * With channel id "123" the split gives ["V5", "3", "000", "5893"] and the result is
     * "V5.3.123.5893". With no channel id it yields "V5.3.000.5893" and is recomputed next time.
     * The dot is escaped because split takes a regular expression, in which a bare dot matches
     * every character.
     */
    public static String getPlayerVersion()
    {
    	if (TextUtils.isEmpty(sPlayerVersion) || !sIsGotChannelId) 
        {
        	// 用渠道号替换内核版本号的第三段
            String[] strs = PLAYER_CORE_VERSION.split("\\.");
            if (4 == strs.length)
            {
            	sPlayerVersion = strs[0] + "." + strs[1] + "." + getPlayerChannelId() + "." + strs[3];
            }
            else
            {	
            	sPlayerVersion = PLAYER_CORE_VERSION;
            }
        }
        
        return sPlayerVersion;
    }
	
    /**
     * Opens the app-private preferences file named after the package plus "_preferences", the same
     * name Android uses for default shared preferences, so the hardware-decoding keys live in that
     * file. Returns null if the lookup throws, for example with a null Context; every caller in
     * this class checks for null.
     */
    public static SharedPreferences getSharedPreferences(Context appEnv)
    {
    	SharedPreferences sp = null;
    	try
        {
    	    String spName = "_preferences";
    	    Log.i(TAG, "getSharedPreferences, name = " + spName);
    	    sp = appEnv.getSharedPreferences(appEnv.getPackageName() + spName, Context.MODE_PRIVATE);
        }catch (Exception e)
        {
            QLogUtil.e(TAG, e);
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getSharedPreferences] Failed to get SharedPreferences");
        }
        
        return sp;
    }

    /**
     * Keys in that preferences file: the user switch, a pending crash flag, and the two counters
     * that isEnabledHWDec carries from call to call.
     */
    public static final String HARDWARE_ACCELERATE_STATE = "hardware_accelerate_state";
    public static final String HARDWARE_ACCELERATE_CRASH = "hardware_accelerate_crash";
    public static final String HA_TURN_OFF_COUNT         = "ha_turn_off_count";
    public static final String HA_CRASH_COUNT            = "ha_crash_count";
    /**
     * Persisted running total of hardware decoding errors, compared against ha_max_err in
     * getHarewareAccelerationStrategy.
     */
    private static final String HARDWARE_TOTAL_ERR_COUNT = "hardware_total_err_count";
    /**
     * In-memory copy of that total; -1 means it has not been loaded yet.
     */
    private static int hATotalErr = -1;

    /**
     * Decides whether hardware decoding may be used, and advances the crash back-off state on
     * every call, so calling it twice in one session counts twice. A false user switch wins
     * outright. Otherwise a pending crash flag sets turnOffCount to ha_crash_retry_interval and
     * bumps crashCount; each call without a crash decrements turnOffCount, and decoding stays off
     * while it is above zero. Missing preferences or any exception leave decoding enabled.
     */
    public static boolean isEnabledHWDec(Context appEnv)
    {
    	boolean isHAEnabled = true;
    	SharedPreferences sp = getSharedPreferences(appEnv);
    	if (null == sp)
    	{
    		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[isEnabledHWDec] Failed to get SharedPreferences");
    		isHAEnabled = true;
    	}else
    	{
    		try
	    	{
    		    // Defaults to true, so a fresh install starts with hardware decoding on.
    		    boolean isHWUserSetting = sp.getBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, true);
				if (!isHWUserSetting)
				{
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[isEnabledHWDec] HA user setting: " + isHWUserSetting);
					isHAEnabled = isHWUserSetting;
				}else
				{
					boolean isCrash = sp.getBoolean(PlayerStrategy.HARDWARE_ACCELERATE_CRASH, false);
					int turnOffCount = sp.getInt(PlayerStrategy.HA_TURN_OFF_COUNT, 0);
					int crashCount = sp.getInt(PlayerStrategy.HA_CRASH_COUNT, 0);
					// Example with retry_interval 3 and retry_count 2: a crash sets turnOffCount 3
					// and crashCount 1, so this call returns false. The next three crash-free
					// calls see 2, 1 and 0 and return false, false and true.
					if(isCrash)
					{
						turnOffCount = MediaPlayerConfig.PlayerConfig.ha_crash_retry_interval;
						crashCount++;
						
						// After more than ha_crash_retry_count crashes, the user switch itself is
						// written false and both counters reset. Every later call then stops at
						// the first check and returns false until that key is set true again.
						if(crashCount > MediaPlayerConfig.PlayerConfig.ha_crash_retry_count)
						{
							crashCount = 0;
							turnOffCount = 0;
							isHAEnabled = false;
							// apply() is asynchronous and exists from API 9; older releases use
							// the synchronous commit().
							if (android.os.Build.VERSION.SDK_INT >= 9)
		        	        	sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, false).apply();
		        	        else
		        	        	sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_STATE, false).commit();
						}
						else if (turnOffCount > 0)
						{
							isHAEnabled = false;
						} else
						{
							isHAEnabled = true;
						}
									
	        	        // The crash flag is consumed here, so the same crash is not counted again
	        	        // on the next call.
	        	        if (android.os.Build.VERSION.SDK_INT >= 9)
	        	        	sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_CRASH, false).apply();
	        	        else
	        	        	sp.edit().putBoolean(PlayerStrategy.HARDWARE_ACCELERATE_CRASH, false).commit();	
					}else
					{
						// Crash-free calls keep counting below zero. Once turnOffCount drops under
						// -ha_crash_reset_interval both counters reset, so crashes separated by
						// that many clean calls no longer add up toward the permanent switch-off.
						turnOffCount--;
						if (turnOffCount < -MediaPlayerConfig.PlayerConfig.ha_crash_reset_interval)
						{
							turnOffCount = 0;
							crashCount = 0;
						}
						
						if (turnOffCount > 0)
							isHAEnabled = false;
						else
							isHAEnabled = true;
					}
	    	        
	    	        // Both counters are written back after every evaluation, with the same
	    	        // apply/commit split by API level.
	    	        if (android.os.Build.VERSION.SDK_INT >= 9)
	    	        {
	    	        	sp.edit().putInt(PlayerStrategy.HA_CRASH_COUNT, crashCount).apply();
	    	        	sp.edit().putInt(PlayerStrategy.HA_TURN_OFF_COUNT, turnOffCount).apply();
	    	        }else
	    	        {
	    	        	sp.edit().putInt(PlayerStrategy.HA_CRASH_COUNT, crashCount).commit();
	    	        	sp.edit().putInt(PlayerStrategy.HA_TURN_OFF_COUNT, turnOffCount).commit();
	    	        }
				
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, 
											"[isEnabledHWDec]"
											+ "isCrash:" + isCrash
    										+ ", crashCount:" + crashCount
											+ ", turnOffCount:" + turnOffCount
											+ ", HA enabled:" + isHAEnabled
											+ ", ha_crash_retry_interval:" + MediaPlayerConfig.PlayerConfig.ha_crash_retry_interval
											+ ", ha_crash_retry_count:" + MediaPlayerConfig.PlayerConfig.ha_crash_retry_count
											+ ", ha_crash_reset_interval:" + MediaPlayerConfig.PlayerConfig.ha_crash_reset_interval);
				}
	    	} catch (Exception e)
	    	{
	    		// Any exception, such as a stored value of the wrong type for getBoolean or
	    		// getInt, leaves hardware decoding enabled.
	    		QLogUtil.e(TAG, e);
	    		isHAEnabled = true;
	    		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[isEnabledHWDec] failed to get user setting: "+isHAEnabled+" by default");
	    	}
    	}
    	
    	return isHAEnabled;
    }
    
    /**
     * Loads the persisted total once and then serves the cached copy. When preferences are
     * unavailable it returns 0 and leaves the cache at -1, so a later call tries again.
     */
    public static int getHATotalErrCount(Context appEnv)
    {
    	if (-1 == hATotalErr)
    	{
    		SharedPreferences sp = getSharedPreferences(appEnv);
    		if (null == sp)
    			return 0;
    		hATotalErr = sp.getInt(HARDWARE_TOTAL_ERR_COUNT, 0);
    	}
    	return hATotalErr;
    }
    
    /**
     * Updates the cache first, so getHATotalErrCount reflects the new value even when preferences
     * cannot be opened. apply() is used here without the API-level check made in isEnabledHWDec.
     */
    public static void setHATotalErrCount(Context appEnv, int val)
    {
    	hATotalErr = val;
    	SharedPreferences sp = getSharedPreferences(appEnv);
    	if (null != sp)
    		sp.edit().putInt(HARDWARE_TOTAL_ERR_COUNT, val).apply();
    }

    
    /**
     * Names accepted in the comma-separated strategy string and matched case-insensitively by
     * parseHACloudStrategyList. ha_auto must be the whole string, matched exactly, and means
     * "probe the device locally".
     */
    private final static String HA_OMX                         = "ha_omx";
    private final static String HA_STAGEFRIGHT                 = "ha_stagefright";
    private final static String HA_SOFTWARE                    = "ha_software";
    private final static String HA_AUTO                        = "ha_auto";
	private final static String HA_NATIVE                      = "ha_native";
	private final static String HA_MEDIACODEC                  = "ha_mediacodec";
    /**
     * Decoder mode ids placed in the strategy lists returned to callers, ordered from first choice
     * to last fallback. No name maps to 5; only the local probe adds it.
     */
    private final static int HA_SOFTWARE_INT             = 1;
    private final static int HA_HARDWARE_OMX             = 2;
    private final static int HA_HARDWARE_STAGEFRIGHT     = 3;
	private final static int HA_HARDWARE_MEDIACODEC      = 4;
	// MediaCodec + OpenGLTexture渲染
	private final static int HA_HARDWARE_MEDIACODEC_OPENGL = 5;
	private final static int HA_HARDWARE_NATIVE = 6;
    /**
     * Lazy caches for the two audio capability probes; each Init flag records that the matching
     * Sup value has been computed.
     */
    private static boolean            sIsDDPInit           = false;
    private static boolean            sIsDDPSup            = false;
	private static boolean            sIsDDSInit           = false;
    private static boolean            sIsDDSSup            = false;
	/**
	 * Set by isMediaCodecSupported; public and mutable.
	 */
	public static boolean             mIsMediaCodecChecked   = false;
    public static boolean             mIsMediaCodecSupported   = false;
    /**
     * Built once by getFirstTryBackPlayerList and reused for the rest of the process.
     */
    private static ArrayList<Integer> firstTryBackPlayerList = null;
    // 硬解策略的结果码
    private static int                s_HaStrategyCode     = 0;
    /**
     * Debug override. When it is non-empty, getHarewareAccelerationStrategy delegates to the debug
     * variant, which parses this string instead of the configured list.
     */
    private static String             ha_test_list         = "";

    /**
     * Fills the caller's list from a strategy string, clearing it first so stale entries never
     * survive, and returns true only for exactly "ha_auto". Example:
     * "ha_mediacodec,HA_SOFTWARE,foo" yields [4, 1] and false. Unknown names are dropped,
     * duplicates and order are kept, and entries are not trimmed, so " ha_omx" with a leading
     * space is ignored.
     */
    private static boolean parseHACloudStrategyList(ArrayList<Integer> lstCloudStrategy, String strCloudStrategy)
    {
    	boolean isEnableLocalStrategy = false;
    	lstCloudStrategy.clear();
    	
    	try
    	{
	    	// An empty string means software only on phones and an empty list on TV.
	    	if (TextUtils.isEmpty(strCloudStrategy))
	    	{
	    		isEnableLocalStrategy = false;
	    		if(!IS_TV)
	    		{
		    		lstCloudStrategy.add(HA_SOFTWARE_INT);
	    		}
	    	}else if (TextUtils.equals(HA_AUTO, strCloudStrategy))
	    	{
	    		isEnableLocalStrategy = true;
	    	}else
	    	{
	    		isEnableLocalStrategy = false;
	    			
	    		String[] nameArray = strCloudStrategy.split(",");
	    	    if (null != nameArray)
	    	    {
	    	    	for (int i = 0; i <nameArray.length; i++) 
	    	    	{
	    	    		if (HA_OMX.equalsIgnoreCase(nameArray[i]))
	    	    			lstCloudStrategy.add(HA_HARDWARE_OMX);
	    	    		else if (HA_STAGEFRIGHT.equalsIgnoreCase(nameArray[i]))
	    	    			lstCloudStrategy.add(HA_HARDWARE_STAGEFRIGHT);
						else if (HA_MEDIACODEC.equalsIgnoreCase(nameArray[i]))
							lstCloudStrategy.add(HA_HARDWARE_MEDIACODEC);
	    	    		else if (HA_SOFTWARE.equalsIgnoreCase(nameArray[i]))
	    	    			lstCloudStrategy.add(HA_SOFTWARE_INT);
						else if (HA_NATIVE.equalsIgnoreCase(nameArray[i]))
							lstCloudStrategy.add(HA_HARDWARE_NATIVE);
	    	    	}
	    	    }else
	    	    {
	    	    	lstCloudStrategy.add(HA_SOFTWARE_INT);
	    	    }
	    	}
    	}catch (Exception e) 
    	{
	    	QLogUtil.e("PlayerStrategy", e);
			
	    	isEnableLocalStrategy = false;
			lstCloudStrategy.clear();
			lstCloudStrategy.add(HA_SOFTWARE_INT);
    	}
    	
    	// A result of software alone, including the fallback after an exception, records strategy
    	// code 3; otherwise the code is left as the caller set it.
    	if (1 == lstCloudStrategy.size())
    	{
    		int val = lstCloudStrategy.get(0);
    		if (HA_SOFTWARE_INT == val)
    			s_HaStrategyCode = 3;
    	}
    	
    	return isEnableLocalStrategy;
    }
    
    /**
     * Checks whether Build.MODEL appears, case-insensitively and untrimmed, in the configured
     * comma-separated blacklist for one decoder mode. Only OMX, Stagefright and MediaCodec have a
     * list; every other mode gets an empty string and is never blacklisted. Example: with the list
     * "ModelA,ModelB" and the model "modelb" the result is true.
     */
    private static boolean isInvolvedInBlacklist(int decoderMode)
    {
    	boolean isInList = false;
    	String strList = "";

    	switch(decoderMode)
    	{
    		case HA_HARDWARE_OMX:
    		{
    			strList = MediaPlayerConfig.PlayerConfig.ha_omx_blacklist;
    			break;
    		}
    		case HA_HARDWARE_STAGEFRIGHT:
    		{
    			strList = MediaPlayerConfig.PlayerConfig.ha_stagefright_blacklist;
    			break;
    		}
    		case HA_HARDWARE_MEDIACODEC:
    		{
    			strList = MediaPlayerConfig.PlayerConfig.ha_mediacodec_blacklist;
    			break;
    		}
	    	default:
	    		break;
    	}
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[isInvolvedInBlacklist] blacklist: " + strList);
    	if (!TextUtils.isEmpty(strList))
    	{
	    	try
	    	{
	    		String[] nameArray = strList.split(",");
	    	    if (null != nameArray)
	    	    {
	    	    	for (int i = 0; i <nameArray.length; i++) 
	    	    	{
	    	    		if (android.os.Build.MODEL.equalsIgnoreCase(nameArray[i]))
	    	    		{
	    	    			isInList = true;
	    	    			break;
	    	    		}  
	    	    	}
	    	    }
	    	}catch(Exception e)
	    	{
	    		QLogUtil.e("PlayerStrategy", e);
	    		
	    		isInList = false;
	    	}
    	}
    	
    	return isInList;
    }
    
    /**
     * Returns DOWN_TYPE_5MIN only when the config asks for it, the native player is usable, and
     * the first-try VOD format is not mp4 (1), hls (3) or 20min_mp4 (5), which leaves 0 or 4.
     * Every other case returns DOWN_TYPE_MP4, including a null Context when no application context
     * is available either.
     */
    public static int getDownloadType(Context appEnv)
    {
        int nDownloadType = DOWN_TYPE_MP4;
        Context ctx = appEnv;
        if (null == ctx)
            ctx = TencentVideo.getApplicationContext();

        if (null != ctx)
        {
        	// The format is judged for a blank video info and an empty definition.
        	TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
            int vodFormat = PlayerStrategy.getFirstTryFormatForVOD(ctx, videoInfo, "");
            if (DOWN_TYPE_5MIN == MediaPlayerConfig.PlayerConfig.download_type
                    && isSelfPlayerAvailable(ctx) 
                    && 1 != vodFormat
                    && 3 != vodFormat
                    && 5 != vodFormat)
                nDownloadType = DOWN_TYPE_5MIN;
        }

                  
        return nDownloadType;
    }

    /**
     * 获取自研播放器是否可用
     */
    public static boolean isSelfPlayerAvailable(Context appEnv)
    {        
	    // The checks run in this order and stop at the first failure: the native player instance
	    // must exist, then the static blacklist, then the crash blacklist. The crash check reads
	    // and clears stored crash state on its first evaluation, which therefore happens only once
	    // a native player instance exists.
	    if (null == PlayerNativeWrapper.GetPlayerInstance(appEnv))
	    {
	    	return false;
	    }
	     
	    if ( isBlackListForSelfPlayer(appEnv))
	    {
	    	return false;
	    }
	    
	    if (PlayerStrategy.isBlackListForSelfPlayerByCrash(appEnv))
        	return false;
	    
	    return true;
    }
    
    /**
     * 判断JAVA层对应的播放器Core版本是否匹配
     */
    public static boolean isMatchJavaAndPlayerCore(String playerJavaVersion, String playerCoreVersion)
    {
        // Compares only the first four characters, ignoring case: "V5.3.000.5893" and "v5.3.1"
        // both start with "V5.3" and match. A null or empty value, or one shorter than four
        // characters, gives false.
        return !TextUtils.isEmpty(playerJavaVersion) && !TextUtils.isEmpty(playerCoreVersion) && playerJavaVersion.regionMatches(true, 0, playerCoreVersion, 0, 4);
    }
    
    /**
     * Returns the code stored by the last strategy call: 0 none, 1 exception, 3 no config,
     * blacklisted device or software-only list, 4 user switched hardware off, 5 no usable hardware
     * path, 8 error limit reached.
     */
    public static int getHaStrategyCode()
    {
    	return s_HaStrategyCode;
    }
    
    /**
     * 获取播放器硬解策略,得到一个从硬到软的策略集合, 用于出错后的重试
     */
    public static ArrayList<Integer> getHarewareAccelerationStrategy(Context appEnv)
    {
    	// Reset first so the code describes only this call; every branch below either leaves 0 or
    	// records one reason.
    	s_HaStrategyCode = 0;
    	
    	// A non-empty debug list bypasses every check below, including the user switch, the
    	// blacklists and the error count.
    	if (!TextUtils.isEmpty(getHa_test_list()))
    		return getHarewareAccelerationStrategy_debug(appEnv);
    	
        ArrayList<Integer> retHAList       = new ArrayList<Integer>();
        // Phones start from [software]; on TV the list starts empty.
        if(!IS_TV)
    		retHAList.add(HA_SOFTWARE_INT);
        
        String strHAStrategy = MediaPlayerConfig.PlayerConfig.ha_test_list;
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] HA_test_list: " + strHAStrategy);
        // The checks run in priority order, and the first that matches keeps the starting list and
        // records its code. is_force_ha skips isEnabledHWDec entirely, so the crash counters do
        // not advance while it is set.
        if(TextUtils.isEmpty(strHAStrategy))
        {
        	// 没收到配置, 采用软件解码
        	s_HaStrategyCode = 3;
        }else if (!MediaPlayerConfig.PlayerConfig.is_force_ha && !isEnabledHWDec(appEnv))
        {
        	// 用户设置禁用硬解
        	s_HaStrategyCode = 4;
        }else if (isBlackListForHardwareDec(appEnv))
        {
        	// 本地配置的机型黑名单
        	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] Force S/W decoding for IMEI:" + VcSystemInfo.getDeviceIMEI(appEnv));
        	s_HaStrategyCode = 3;
        }else if (getHATotalErrCount(appEnv) >= MediaPlayerConfig.PlayerConfig.ha_max_err)
		{
			// 硬解失败次数超过阈值
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"Has reach HA max error count!!" );
			s_HaStrategyCode = 8;
		}else
        {
            try
            {
            	// 首先分析云控策略
            	boolean isUseLocalStrategy = false;
            	ArrayList<Integer> lstCloudStrategy = new ArrayList<Integer>();
            	// ha_auto returns true and leaves the parsed list empty. Any other string replaces
            	// the starting list outright, so the phone's leading software entry is dropped
            	// unless the string names it.
            	isUseLocalStrategy = parseHACloudStrategyList(lstCloudStrategy, strHAStrategy);
	            if (!isUseLocalStrategy)
	            {
	            	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] using cloud strategy");
	            	retHAList = lstCloudStrategy;
	            }else
	            {
	            	retHAList.clear();
	            	// The do-while(false) is a breakable block. Each break jumps to the append
	            	// below with HATypeID holding the chosen mode, while falling through to the
	            	// end marks the OS as unsupported and keeps software.
	            	int HATypeID = HA_SOFTWARE_INT;
	            	do
		            {	           
		                // On API 16+ with MediaCodec not blacklisted, the optional native and
		                // OpenGL-texture modes go ahead of plain MediaCodec. Example: native
		                // decoder on, OpenGL on, model not on the GL-render blacklist and
		                // switching to soft allowed gives [6, 5, 4, 1]. A blacklisted MediaCodec
		                // falls through to the Stagefright check.
		                if (VcSystemInfo.getOsVerInt() >= 16)
		                {
		                	if (!isInvolvedInBlacklist(HA_HARDWARE_MEDIACODEC))
		                	{
		                		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] local mediacodec");
								if (MediaPlayerConfig.PlayerConfig.is_use_native_decoder)
									retHAList.add(HA_HARDWARE_NATIVE);
								//openglRender解码模式
								boolean isGLCodecEnabled = false;
								if (isBlackListForMediaCodecGlRenderDec(appEnv))
									isGLCodecEnabled = false;
								else
									isGLCodecEnabled = MediaPlayerConfig.PlayerConfig.is_mediacodec_use_opengl;
								if (isGLCodecEnabled)
									retHAList.add(HA_HARDWARE_MEDIACODEC_OPENGL);
		                		HATypeID =  HA_HARDWARE_MEDIACODEC;
		                		break;
		                	}
		                }
		                
		                if (VcSystemInfo.getOsVerInt() >= 14)
		                {
		                	if (PlayerNative.isCanTryHwDec()
                                    && !isInvolvedInBlacklist(HA_HARDWARE_STAGEFRIGHT))
		                	{
		                		// With android40_stop_hw set, the break leaves HATypeID at
		                		// software without setting code 5.
		                		if (MediaPlayerConfig.PlayerConfig.android40_stop_hw)
		                		{
		                			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] local stagefright,config close");
		                			break;
		                		}
		                			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] local stagefright");
				                	HATypeID =  HA_HARDWARE_STAGEFRIGHT;
		                		break;
		                	}
		                }
		                
		                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[getHarewareAccelerationStrategy] unsupported OS");
		                s_HaStrategyCode = 5;
	            	}while(false);
	            	
	                // The chosen mode goes after any native or OpenGL entries. On TV a
	                // software-only choice is removed again, so the method returns an empty list.
	                retHAList.add(HATypeID);
	                
	                if(IS_TV && HA_SOFTWARE_INT == HATypeID)
	                	retHAList.remove(Integer.valueOf(HATypeID));
	                
	                // A hardware result gets software appended as the final fallback only when
	                // is_allow_switch_2_soft_in_ffmpeg is set.
	                if (HA_SOFTWARE_INT != HATypeID)
	                {
	                	if (MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg)
	                		retHAList.add(HA_SOFTWARE_INT);
	                }
	            }
            } catch (Exception e)
            {
                QLogUtil.e("PlayerStrategy", e);
                // Any exception yields [software] with code 1, on TV as well.
                s_HaStrategyCode = 1;
                
                retHAList.clear();
                retHAList.add(HA_SOFTWARE_INT);
            }
        }
        
        return retHAList;
    }

	/**
	 * Tri-state cache in a static int: -1 not checked, 0 not listed, 1 listed. The first call
	 * compares Build.MODEL exactly and case-sensitively against one model string; later calls
	 * return the cached answer.
	 */
	public static boolean isBlackListForMediaCodecGlRenderDec(Context appEnv)
	{
		boolean isInBlackList = false;
		if(-1 != isInBlackListForMediaCodecGLRenderDec)
			isInBlackList = (0 != isInBlackListForMediaCodecGLRenderDec);
		else
		{
			isInBlackListForMediaCodecGLRenderDec = 0;
			String deviceName = android.os.Build.MODEL;
			if (!TextUtils.isEmpty(deviceName) && deviceName.equals("R7Plus"))
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isBlackListForHardwareDec, deviceName: " + deviceName);
				isInBlackList = true;
				isInBlackListForMediaCodecGLRenderDec = 1;
			}
		}
		return isInBlackList;
	}

	/**
	 * Uses the same -1/0/1 convention and holds the GL-render blacklist result for the process.
	 */
	private static int isInBlackListForMediaCodecGLRenderDec = -1;

	/**
	 * Holds the result of isBlackListForHardwareDec; -1 until its first call.
	 */
	private static int isInBlackListForHardwareDec = -1;

    /**
     * 黑名单IMEI
	 * 862374021679556	红米note，无意义的log
	 * 352107063035304	华为C199，预览帧数不对
	 * 359950061442003	三星j110，预览没有图像
	 * 352514063538981	三星SM-G9208，有绿边
 	 * 864052022167536	硬件解码失败导致视频无法播放
	 * 864821021284769	CUBOT S350，硬件解码播放一直卡在buffering状态
	 * 863738029867885  硬解开启没有图像
	 * 359950063519113  硬解开启没有图像,软解正常
	 * 353360060459642  硬解开启没有图像,软解正常
	 * 354765050577808  硬解开启没有图像,软解正常
     */
    public static boolean isBlackListForHardwareDec(Context appEnv)
    {
    	// Computed once per process and then cached. The device IMEI is checked against a fixed
    	// list first, then Build.MODEL against a fixed list. On TV only, a device without a usable
    	// MediaCodec AVC decoder also counts as listed. Because the result is cached, changing
    	// IS_TV after the first call has no effect on it.
    	boolean isInBlackList = false;
    	if(-1 != isInBlackListForHardwareDec)
    		isInBlackList = (0 != isInBlackListForHardwareDec);
    	else
    	{
	    	isInBlackListForHardwareDec = 0;
		    // An empty IMEI skips straight to the model list.
		    String imei = VcSystemInfo.getDeviceIMEI(appEnv);
		    if (!TextUtils.isEmpty(imei) && (imei.equals("862374021679556")
                    || imei.equals("352107063035304")
                    || imei.equals("359950061442003")
                    || imei.equals("352514063538981")
                    || imei.equals("864052022167536")
                    || imei.equals("864821021284769")
                    || imei.equals("863738029867885")
                    || imei.equals("359950063519113")
                    || imei.equals("353360060459642")
                    || imei.equals("354765050577808")
                    ))
		    {
		    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isBlackListForHardwareDec, deviceIMEI: " + imei);
		    	isInBlackList = true;
		    	isInBlackListForHardwareDec = 1;
		    }else
		    {
			    // openmax问题比较多黑名单
		    	String deviceName = android.os.Build.MODEL;
			    if (!TextUtils.isEmpty(deviceName) && (
                        deviceName.equals("SM-J7008") ||                  // 三星galaxy j7 7008
                                deviceName.equals("SM-J5008") ||                  // 三星galaxy j5 5008
                                deviceName.equals("TCL i806") ||                  // 黑屏
                                deviceName.equals("NX511J") ||
                                deviceName.equals("vivo Y11i T") ||
                                deviceName.equals("\u957f\u8679\u667a\u80fd\u7535\u89c6") ||
                                deviceName.equals("MI 1S") ||
                                deviceName.equals("SP9832A") ||
                                deviceName.equals("SP9830A") ||
                                deviceName.equals("VOTO GT17")                   // 软硬解切换闪退
                ))
			    {
			    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isBlackListForHardwareDec, deviceName: " + deviceName);
			    	isInBlackList = true;
			    	isInBlackListForHardwareDec = 1;
			    }else
			    {
			    	// TV上不支持MediaCodec时也视为黑名单
			    	if (IS_TV)
			    	{
				    	if (!isMediaCodecSupported())
				    	{
				    		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isBlackListForHardwareDec, MediaCodec is not supported");
				    		isInBlackList = true;
				    		isInBlackListForHardwareDec = 1;
					    }else
					    {
					    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isBlackListForHardwareDec, MediaCodec is supported");
				    		isInBlackList = false;
				    		isInBlackListForHardwareDec = 0;
					    }
			    	}
			    }
		    }
    	}
    	
    	return isInBlackList;
    }
    
    public static String getHa_test_list()
	{
		return ha_test_list;
	}

	/**
	 * A non-empty value routes the next strategy call to the debug variant; an empty string
	 * restores normal behaviour.
	 */
	public static void setHa_test_list(String ha_test_list)
	{
		PlayerStrategy.ha_test_list = ha_test_list;
	}
    
	// 按调试用的 ha_test_list 生成硬解策略
	public static ArrayList<Integer> getHarewareAccelerationStrategy_debug(Context appEnv)
	{
        // Simplified strategy for the ha_test_list override, ignoring the user switch, the
        // blacklists, the error count and IS_TV. With "ha_auto" it picks [4, 1] on API 16+,
        // otherwise [3, 2, 1] when PlayerNative allows hardware decoding, otherwise [1] with code
        // 5. Any other string is parsed as an explicit list.
        ArrayList<Integer> retHAList = new ArrayList<Integer>();
        retHAList.add(HA_SOFTWARE_INT);
        
		
		if(TextUtils.isEmpty(getHa_test_list()))
        {
        	// 没收到配置, 采用软件解码
        	s_HaStrategyCode = 3;
        }else
        {
            try
            {
            	// 首先分析云控策略
            	boolean isUseLocalStrategy = false;
            	ArrayList<Integer> lstCloudStrategy = new ArrayList<Integer>();
            	isUseLocalStrategy = parseHACloudStrategyList(lstCloudStrategy, getHa_test_list());
	            if (!isUseLocalStrategy)
	            	retHAList = lstCloudStrategy;
	            else
	            {
	            	if (VcSystemInfo.getOsVerInt() >= 16)
					{
						retHAList.clear();
		                retHAList.add(HA_HARDWARE_MEDIACODEC);
		                retHAList.add(HA_SOFTWARE_INT);
					}else if (PlayerNative.isCanTryHwDec())
		            {
		            	retHAList.clear();
		                retHAList.add(HA_HARDWARE_STAGEFRIGHT);
		                retHAList.add(HA_HARDWARE_OMX);
		                retHAList.add(HA_SOFTWARE_INT);
		            }else
		            {
		            	s_HaStrategyCode = 5;
		            	retHAList.clear();
		                retHAList.add(HA_SOFTWARE_INT);
		            }
	            }
            } catch (Exception e)
            {
                QLogUtil.e("PlayerStrategy", e);
                s_HaStrategyCode = 1;
                
                retHAList.clear();
                retHAList.add(HA_SOFTWARE_INT);
            }
        }
        
        return retHAList;
	}

    /**
     * Computes once per process whether any MediaCodec declares the E-AC-3 MIME types audio/eac3
     * or audio/ec3. It uses reflection, so the class still loads on releases without
     * MediaCodecList. Devices on the hardware-decoding blacklist are reported unsupported without
     * probing.
     */
    public static boolean isDDPlusSupported(Context appEnv)
    {
        if (sIsDDPInit)
        {
        } else if (isBlackListForHardwareDec(appEnv))
        {
            sIsDDPInit = true;
            sIsDDPSup = false;
        } else
        {
            boolean ddp_supported = false;
            try
            {
                Class<?> MediaCodecListClass = Class.forName("android.media.MediaCodecList");
                Method getCodecCount = MediaCodecListClass.getDeclaredMethod("getCodecCount");
                Method getCodecInfoAt = MediaCodecListClass.getDeclaredMethod("getCodecInfoAt", int.class);

                Class<?> MediaCodecInfoClass = Class.forName("android.media.MediaCodecInfo");
                Method getSupportedTypes = MediaCodecInfoClass.getDeclaredMethod("getSupportedTypes");
                int count = (Integer) getCodecCount.invoke(null);
                // Scanning stops at the first codec that declares either type; the comparison is
                // exact and case-sensitive.
                for (int i = 0; i < count && !ddp_supported; i++)
                {
                    Object info = getCodecInfoAt.invoke(null, i);
                    String[] strings = (String[]) getSupportedTypes.invoke(info);
                    for (String s : strings)
                    {
                        if (s.equals("audio/eac3") ||
                                s.equals("audio/ec3"))
                        {
                            ddp_supported = true;
                            break;
                        }
                    }
                }
            } catch (Exception e)
            {
            }
            // A failed probe still marks the result as initialised, so false is cached and not
            // retried.
            sIsDDPSup = ddp_supported;
            sIsDDPInit = true;
        }

        return sIsDDPSup;
    }
    
    /**
     * 判断是否支持 Dolby Digital Plus 音效
     */
    public static boolean isDDPlusSupported_V2(Context appEnv)
    {
    	// Uncached: it re-evaluates through HWUtils on every call and overwrites sIsDDPSup.
    	// isDDPlusSupported also returns that field once initialised, so the two methods share and
    	// replace each other's answer. Exceptions from the probe count as unsupported.
    	if(isBlackListForHardwareDec(appEnv))
    	{
    		sIsDDPSup= false;
    	}else
    	{
    		boolean ddp_supported = false;
    		try 
    		{
    			ddp_supported = HWUtils.isSupportDDPlus();
    		} catch (Exception e) 
    		{
    			
    		}
    		
    		sIsDDPSup = ddp_supported;
    	}
    	
		return sIsDDPSup;
    }
    
    public static boolean isDolbyDSSupported() 
    {
    	// Reads the dolby.ds.state system property once through reflection on
    	// android.os.SystemProperties. Any non-blank value means supported; null, blank or a
    	// failed lookup means not. The answer is cached for the process, and the cached path only
    	// repeats the log line.
    	if (sIsDDSInit) 
    	{
			if(sIsDDSSup)
			{
				QLogUtil.printTag("", 0, 40, TAG, "dds ha suported " + sIsDDSSup );
			}
    	} 
    	else
    	{
			String val = null;
			try 
			{
				Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
				Method get = SystemProperties.getMethod("get", String.class);
				// The class is passed as the receiver because get is static; Method.invoke ignores
				// the receiver for static methods.
				val = (String) get.invoke(SystemProperties, "dolby.ds.state");
			} catch (Exception e) 
			{
				QLogUtil.e(TAG, e);
			}

			sIsDDSSup = (val != null && !val.trim().equals(""));
			sIsDDSInit = true;
			if(sIsDDSSup)
			{
				QLogUtil.printTag("", 0, 40, TAG, "dds ha suported " + sIsDDSSup );
			}
		}
    	
    	return sIsDDSSup;
    }
    
    /**
     * Returns true whenever is_use_dolby_ha is off. When it is on, the result needs is_dolby_on,
     * the cached capability probe and a false is_set_dolby_to_aac.
     */
    public static boolean isNeedPlayDolbyForLive(Context appEnv, boolean is_set_dolby_to_aac)
    {
    	boolean isSupported = true;
    	if(MediaPlayerConfig.PlayerConfig.is_use_dolby_ha)    	
			isSupported = MediaPlayerConfig.PlayerConfig.is_dolby_on && isDDPlusSupported(appEnv) && (!is_set_dolby_to_aac);

    	return isSupported;
    }
    
    /**
     * The checked flag is set before the API-level test, so below API 16 the first call returns
     * false and later calls return the stored false. The scan skips encoders and codecs whose name
     * contains ".google", and stops at the first remaining decoder listing video/avc, compared
     * case-insensitively. A reflective failure keeps whatever was found so far, and the flag stays
     * set, so no retry happens.
     */
    public static boolean isMediaCodecSupported()
    {
    	if (mIsMediaCodecChecked)
            return mIsMediaCodecSupported;

    	mIsMediaCodecChecked = true;
    	
        if (VcSystemInfo.getOsVerInt() < 16)
            return false;
            
        try
        {
            Class<?> MediaCodecListClass = Class.forName("android.media.MediaCodecList");
            Method getCodecCount = MediaCodecListClass.getDeclaredMethod("getCodecCount");
            Method getCodecInfoAt = MediaCodecListClass.getDeclaredMethod("getCodecInfoAt", int.class);
                    
            Class<?> MediaCodecInfoClass = Class.forName("android.media.MediaCodecInfo");
            Method getSupportedTypes = MediaCodecInfoClass.getDeclaredMethod("getSupportedTypes");
            Method getName = MediaCodecInfoClass.getDeclaredMethod("getName");
            Method isEncoder = MediaCodecInfoClass.getDeclaredMethod("isEncoder");
            int count = (Integer) getCodecCount.invoke(null);
            for (int i = 0; i < count && !mIsMediaCodecSupported; i++)
            {
                Object info = getCodecInfoAt.invoke(null, i);
                if((Boolean)isEncoder.invoke(info))
                	continue;
                
                if(((String)getName.invoke(info)).toLowerCase().contains(".google"))
                	continue;
                
                String[] strings = (String[]) getSupportedTypes.invoke(info);
                for (String s : strings)
                {
                    if (s.equalsIgnoreCase("video/avc"))
                    {
                    	mIsMediaCodecSupported = true;
                        break;
                    }
                }
            }
        } catch (Exception e)
        {
            QLogUtil.e(TAG, e);
        }
    	
    	return mIsMediaCodecSupported;
    }
    
    /**
     * 获取直播文件格式是走自研还是系统播放器
     * @param appEnv Android环境的Context
     * @param playerVideoInfo 播放器的VideoInfo
     */
    public static int getLiveStreamingFormat(Context appEnv, TVK_PlayerVideoInfo playerVideoInfo)
    {
        // Returns 2 for anything that is not live (play type 1), and for live when live_fmt is
        // hls. For live flv it returns 1 only when the native player is usable and live_player is
        // not system. Any other live case returns 0 when the native player is usable, else 2.
        // Example: live_fmt "flv", live_player "system" and a usable native player give 0.
        int streamFormat = 2;
        if (1 == playerVideoInfo.getPlayType())
        {
            if (MediaPlayerConfig.PlayerConfig.live_fmt.equalsIgnoreCase("hls"))
                streamFormat = 2;
            else if (MediaPlayerConfig.PlayerConfig.live_fmt.equalsIgnoreCase("flv") 
            		&& isSelfPlayerAvailable(appEnv)
                    && !MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("system"))
                streamFormat = 1;
            else if (isSelfPlayerAvailable(appEnv))
                streamFormat = 0;
        }
        return streamFormat;
    }

    /**
     * 获取点播文件第一次尝试时应该的格式
     * 
     * @return int 下载格式类型，没有匹配的配置时为0
     */
    @SuppressLint("DefaultLocale")
    public static int getFirstTryFormatForVOD(Context appEnv, TVK_PlayerVideoInfo playerVideoInfo, String sDefinition)
    {
        // Returns 1 for mp4, 3 for hls, 4 for 5min_mp4, 5 for 20min_mp4, or 0 when nothing
        // matches. With the native player usable and vod_player not system, cache-type playmodes
        // force 1 unless is_cache_video_fenpian is set; otherwise vod_fmt decides. Without it,
        // only hls on API 14+ gives 3 and everything else gives 1. Example: vod_fmt "5min_mp4", a
        // usable native player, vod_player "auto" and no playmode give 4.
        String phoneInfo = "Phone information: MODEL=" + android.os.Build.MODEL + " | MANUFACTURER="
                + android.os.Build.MANUFACTURER + " | VERSION.RELEASE=" + android.os.Build.VERSION.RELEASE;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, phoneInfo);
        
        String strVodFmt = MediaPlayerConfig.PlayerConfig.vod_fmt;
        String message = "player_config|vod_fmt=" + strVodFmt + ", vod_player=" + MediaPlayerConfig.PlayerConfig.vod_player 
                + ", isSelfPlayerAvailable=" + PlayerStrategy.isSelfPlayerAvailable(appEnv);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, message);
        if (isSelfPlayerAvailable(appEnv)
                && !MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("system"))
        {
        	// 缓存类播放且不分片时使用mp4
            if (!MediaPlayerConfig.PlayerConfig.is_cache_video_fenpian
                        && playerVideoInfo != null
	                    && (playerVideoInfo.getConfigMapValue("playmode", "").equals("cache_extend_video")
	                    || playerVideoInfo.getConfigMapValue("playmode", "").equals("extern_video_output")
	                    || playerVideoInfo.getConfigMapValue("playmode", "").equals("cache_video")))
            {
        		return 1;
            }
        	
        	if (!TextUtils.isEmpty(strVodFmt))
        	{
                if (strVodFmt.equalsIgnoreCase("hls"))
                	return 3;
                else if (strVodFmt.equalsIgnoreCase("mp4"))
                	return 1;
                else if (strVodFmt.equalsIgnoreCase("5min_mp4"))
                	return 4;
            	else if (strVodFmt.equalsIgnoreCase("20min_mp4"))
            		return 5;
        	}

        	return 0;
        }else
        {
        	if (!TextUtils.isEmpty(strVodFmt))
        	{
        		if(strVodFmt.equalsIgnoreCase("hls") && canAndroidSupportHLS())
        		{
	    			return 3;
        		}
        	}
        	
        	return 1;
        }
    }
    
    public static String getPlayerDef(Context appEnv, TVK_PlayerVideoInfo playerVideoInfo, String definition)
    {
        String retDef = "";
        // A configured force_definition replaces the request when
        // Utils.defLevelCompare(definition, force_definition) is positive. Otherwise an hd request
        // for play types 2 or 3 becomes "mp4" when the first-try VOD format is 1. An empty request
        // stays empty, and anything else passes through.
        if (!TextUtils.isEmpty(MediaPlayerConfig.PlayerConfig.force_definition)
                && Utils.defLevelCompare(definition, MediaPlayerConfig.PlayerConfig.force_definition) > 0)
        {
        	retDef = MediaPlayerConfig.PlayerConfig.force_definition;
        	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "openMediaPlayer force to set def:" + retDef);
        }else
        {
	        if (TextUtils.isEmpty(definition))
	            retDef = "";
	        else if (definition.equalsIgnoreCase("hd")
	                && playerVideoInfo != null
	                && (playerVideoInfo.getPlayType() == 2 
	                		|| playerVideoInfo.getPlayType() == 3)
	                && getFirstTryFormatForVOD(appEnv, playerVideoInfo, definition) == 1)
	            retDef = "mp4";
	        else
	            retDef = definition;
        }

        return retDef;
    }

    public static int getServerPreferredFormat(VideoInfo videoInfo)
    {
    	// Maps the server's download type: 3 or 8 to VOD HLS, 1 to whole MP4, 4 and 5 to the 5-
    	// and 20-minute MP4 formats, and anything else to unknown.
    	int retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_UNKNOW;
    	
    	if(3 == videoInfo.getDownloadType() || 8 == videoInfo.getDownloadType())
    		retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_HLS;
    	else if (1 == videoInfo.getDownloadType())
    		retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_WHOLE_MP4;
    	else if (4 == videoInfo.getDownloadType())
    		retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_5MIN_MP4;
    	else if (5 == videoInfo.getDownloadType())
    		retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_20MIN_MP4;
    		
    	return retFormat;
    }
    
    public static int getServerLiveFormat(LiveProgInfo data)
    {
        // Stream 2 maps to live HLS, 1 to live FLV, and anything else to unknown.
        int retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_UNKNOW;
        if (2 == data.getStream())
            retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_LIVE_HLS;
        else if (1 == data.getStream())
            retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_LIVE_FLV;

        return retFormat;
    }
    
    /**
     * 设备可选格式
     * @param appEnv 环境context
     * @param formatFromServer 后端建议格式
     */
    public static int getDevicePreferredFormat(Context appEnv, int formatFromServer)
    {
        // Keeps the server format unless the system player cannot play it and the device lacks
        // OpenGL ES 2.0 for the FFmpeg player. In that case whole MP4 is returned, which
        // isFormatSupported always accepts for the system player.
        int retFormat = formatFromServer;
        
        if(!isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, formatFromServer)
                && !PlayerStrategy.canUseFFmpegPlayer(appEnv))
        	retFormat = PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_WHOLE_MP4;

        return retFormat;
    }

    /**
     * HLS support in the system player is tied to API 14 and above.
     */
    private static boolean canAndroidSupportHLS()
    {
        // 系统播放器是否支持HLS
        return android.os.Build.VERSION.SDK_INT >= 14;
    }

    /**
     * 判断是否支持FFmpegPlayer解码器
     */
    private static boolean canUseFFmpegPlayer(Context appEnv)
    {
        // FFmpeg playback here requires OpenGL ES 2.0 or newer, as reported by getGLVersion.
        return 2 == PlayerStrategy.getGLVersion(appEnv);
    }

    public static boolean isFormatSupported(int playerDescID, int streamingFormat)
    {
        // The system player accepts VOD or live HLS only on API 14+, and whole MP4 always. Both
        // FFmpeg ids accept every format, and any other player id gets false. Example: the system
        // player with the 5-minute MP4 format gives false.
        boolean isSupported = false;
        
        if (PLAYER_TYPE_SYSTEMPLAYER == playerDescID)
        {
            if (canAndroidSupportHLS()
                    && (PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_HLS == streamingFormat
                    	|| PlayerCommonEnum.PLAYER_AV_FORMAT_LIVE_HLS == streamingFormat))
                isSupported = true;
            else if (PlayerCommonEnum.PLAYER_AV_FORMAT_VOD_WHOLE_MP4 == streamingFormat)
                isSupported = true;
        }else if (PLAYER_TYPE_FFMPEG_PLAYER == playerDescID
        		|| PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE == playerDescID)
            isSupported = true;

        return isSupported;
    }

    /**
     * Returns the ordered player ids to try, index 0 first, with later entries as fallbacks and
     * the system player repeated where retries are configured. HEVC streams go to
     * hevcPlayerTryList, TV goes to getPlayerTryListForTV, and phones use the rules below. A null
     * playerVideoInfo is replaced by an empty one so that config-map reads work.
     */
    public static ArrayList<Integer> getPlayerTryList(Context appEnv, 
    												  TVK_PlayerVideoInfo playerVideoInfo, 
    												  String sDefinition, 
    												  int streamingFormat, 
    												  boolean isHevc,
    												  TVK_NetVideoInfo netvideoInfo,
							                          int hevclv)
    {
		ArrayList<Integer> playerList;
		if (isHevc)
		{
			playerList = hevcPlayerTryList(IS_TV, appEnv, playerVideoInfo, sDefinition, hevclv);
		} else
		{
			if(IS_TV)
					playerList = getPlayerTryListForTV(appEnv, playerVideoInfo, sDefinition, streamingFormat, isHevc, netvideoInfo);
			else
            {
                playerList = new ArrayList<Integer>();		
                
				int playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
				
				String selectReason = "FFMPEG by default";
				if (null == playerVideoInfo)
				{
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "videoInfo is null");
					playerVideoInfo = new TVK_PlayerVideoInfo();
				}
				
				// Without the native player, the list is the system player repeated 1 +
				// system_max_retry times; with a retry setting of 2 that gives [1, 1, 1].
				if (!isSelfPlayerAvailable(appEnv))
				{
					playerDef = PLAYER_TYPE_SYSTEMPLAYER;
					selectReason = "ANDROID, Force SysPlayer, selfpalyer not support";
					
					playerList.add(playerDef);
					for (int i = 0; i < MediaPlayerConfig.PlayerConfig.system_max_retry; i++) 
					{
						playerList.add(playerDef);
					}
				}else 
				{
					  // Force types 1 and 2 win over every config setting. Force type 3 is not
					  // handled on phones and falls through to the config rules.
					  int playForceType = Utils.optInt(playerVideoInfo.getConfigMapValue("player_forcetype", String.valueOf(0)), 0);	
			    		if(FORCE_SPECIFIC_SYSPLAYER == playForceType)
			    		{
			    			playerDef = PLAYER_TYPE_SYSTEMPLAYER;
			    			selectReason = "ANDROID, Force SysPlayer, app force";
			    			
			    			playerList.add(playerDef);
			    			for (int i = 0; i < MediaPlayerConfig.PlayerConfig.system_max_retry; i++) 
			    			{
			    				playerList.add(playerDef);
			    			}
			    		}else if(FORCE_SPECIFIC_SELFPLAYER == playForceType)
			    		{
			    			playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    			selectReason = "FFMPEG, Force self Player, app force";
			    			
		    				playerList.add(playerDef);
			    		}else
			    		{
			    			if(isHevc)
				    		{
				    			if ("system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
				    			{
				    				playerDef =  PLAYER_TYPE_SYSTEMPLAYER;
				    				selectReason = "ANDROID, SysPlayer for config,hevc_use_player = " + MediaPlayerConfig.PlayerConfig.hevc_player;
				    			}else if ("self".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
				    			{
				    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER;
				    				selectReason = "FFMPEG, SelfPlayer for config,hevc_use_player = " + MediaPlayerConfig.PlayerConfig.hevc_player;
				    			} else if ("self_soft".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
				    			{
				    				playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
				    				selectReason = "FFMPEG, SelfPlayer soft dec for config,hevc_use_player = " + MediaPlayerConfig.PlayerConfig.hevc_player;
				    			} else
				    			{
				    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER;
				    				selectReason = "FFMPEG, SelfPlayer for default,hevc_use_player = " + MediaPlayerConfig.PlayerConfig.hevc_player;
				    			}
				    		}
			    			else if (1 == playerVideoInfo.getPlayType())
			    			{
			    				// 直播
			    				if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("system"))
			    				{
			    					// Live playback follows live_player. Values other than system,
			    					// self or auto keep the FFmpeg default, and auto picks FFmpeg
			    					// for both hls and flv.
			    					playerDef = PLAYER_TYPE_SYSTEMPLAYER;
			    					selectReason = "ANDROID for live config";
			    				}else if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("self"))
			    				{
			    					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    					selectReason = "FFMPEG for live config";
			    				}else if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("auto"))
			    				{
			    					if (MediaPlayerConfig.PlayerConfig.live_fmt.equalsIgnoreCase("hls"))
			    					{
			    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    						selectReason = "FFMPEG for live hls";
			    					}else
			    					{
			    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    						selectReason = "FFMPEG for live flv";
			    					}
			    				}
			    			}
			    			else if (8 == playerVideoInfo.getPlayType())
			    			{
			    				// 轮播
			    				if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("system"))
			    				{
			    					// Loop playback (type 8) follows loop_player the same way, and
			    					// unmatched values keep FFmpeg.
			    					playerDef = PLAYER_TYPE_SYSTEMPLAYER;
			    					selectReason = "ANDROID for loop config";
			    				}else if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("self"))
			    				{
			    					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    					selectReason = "FFMPEG for loop config";
			    				}else if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("auto"))
			    				{
			    					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    					selectReason = "FFMPEG for loop default";
			    				}
			    			}
			    			else if (2 != playerVideoInfo.getPlayType() && 3 != playerVideoInfo.getPlayType())
			    			{
			    				// Play types other than live, loop, 2 and 3, including local files
			    				// (4) and external URLs (5), always use FFmpeg.
			    				if (4 == playerVideoInfo.getPlayType())
			    				{
			    					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    					selectReason = "FFMPEG for local files";
			    				}else if (5 == playerVideoInfo.getPlayType())
			    				{
			    					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    					selectReason = "FFMPEG for external url";
			    				}else
			    				{
			    					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    					selectReason = "FFMPEG for Unknown playbackType:" + playerVideoInfo.getPlayType();
			    				}
			    			}
			    			else if (MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("system"))
			    			{
			    				// VOD (types 2 and 3) follows vod_player. For other values FFmpeg
			    				// is chosen, because isFormatSupported accepts every format for
			    				// it.
			    				playerDef =  PLAYER_TYPE_SYSTEMPLAYER;
			    				selectReason = "ANDROID for vod config";
			    			}else if (MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("self"))
			    			{
			    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER;
			    				selectReason = "FFMPEG for vod config";
			    			} else if (isFormatSupported(PLAYER_TYPE_FFMPEG_PLAYER, streamingFormat))
			    			{
			    				playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    				selectReason = "FFMPEG for mediaFormat:" + streamingFormat;
			    			}else if (isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat))
			    			{	
			    				playerDef = PLAYER_TYPE_SYSTEMPLAYER;
			    				selectReason = "ANDROID for mediaFormat:" + streamingFormat;
			    			} else
			    			{
			    				playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    				selectReason = "FFMPEG for None players support mediaFormat:" + streamingFormat;
			    			}		
			    			
			    			// The first choice leads the list, and fallbacks follow in a fixed
			    			// order.
			    			playerList.add(playerDef);
			    			if (IS_TV && isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat))
			    			{
			    				playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
			    			}

			    			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "first player id:" + playerDef
			    					+ ", is_allow_system_2_self:" + MediaPlayerConfig.PlayerConfig.is_allow_system_2_self
			    					+ ", is_allow_switch_2_soft_in_ffmpeg:" + MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
			    					+ ", is_allow_switch_2_soft_in_mgr:" + MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr);

			    			// For a system first choice, FFmpeg may be added next. For an FFmpeg
			    			// first choice, the system player may be added when it can play the
			    			// format. Either adds software-decoded FFmpeg when the manager, not
			    			// FFmpeg, does the switch to soft. Example: vod_player auto, HLS on
			    			// API 21, self-to-system and soft-in-mgr on, soft-in-ffmpeg off gives
			    			// [2, 1, 3].
			    			if (PLAYER_TYPE_SYSTEMPLAYER == playerDef)
			    			{
			    				if (MediaPlayerConfig.PlayerConfig.is_allow_system_2_self)
			    				{
			    					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER);
			    				}

			    				if (MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr
			    						&& !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
			    						&& playerVideoInfo != null)
			    				{
			    					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
			    				}
			    			}else if (PLAYER_TYPE_FFMPEG_PLAYER == playerDef)
			    			{
			    				if (MediaPlayerConfig.PlayerConfig.is_allow_self_2_system
			    						&& isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat))
			    				{
			    					playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
			    				}

			    				if (MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr
			    						&& !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
			    						&& playerVideoInfo != null)
			    				{
			    					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
			    				}
			    			}
			    		}
				
			    	// An external video output playmode overrides everything, forced choices
			    	// included, with software-decoded FFmpeg only.
			    	if("extern_video_output".equalsIgnoreCase(playerVideoInfo.getConfigMapValue("playmode", "")))
		    		{
		    			playerList.clear();
		    			playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
		    		}
				}
		    	
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[selectPlayer]:" + selectReason + ", chip:" + android.os.Build.CPU_ABI + ", chip2: " + android.os.Build.CPU_ABI2 + ", arch: "+VcSystemInfo.getCpuArchitecture());
			}
		}
		
		return playerList;
	}

	/**
	 * On TV the list stays empty unless hevclv is at least 16. On phones it depends on the native
	 * player, the force type, hevc_player and the decoder levels. Only the phone branch applies
	 * the external-output override.
	 */
	private static ArrayList<Integer> hevcPlayerTryList(boolean isTv, Context appEnv, 
														TVK_PlayerVideoInfo playerVideoInfo, 
														String sDefinition,
														int hevclv) 
	{
		ArrayList<Integer> playerList = new ArrayList<Integer>();
		
		if (isTv)
		{
			if(hevclv>=16)
			{
				playerList.clear();
				
				int playerDef;
								
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, 
								"currDef:" + sDefinition + ", self soft hd:" + MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition 
				                  + ", is_use_hevc:" + MediaPlayerConfig.PlayerConfig.is_use_hevc 
				                  + ", hevc level:" + VcSystemInfo.getPlayerHevcLevel() 
				                  + ", selfavailable:" + isSelfPlayerAvailable(appEnv) + " , hevclv:" + hevclv + ", hevc config player:" + MediaPlayerConfig.PlayerConfig.hevc_player);			
				// -1 marks that hevc_player named no fixed player; a fixed player is added twice.
				playerDef = -1;
				if ("system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
				{
					playerDef = PLAYER_TYPE_SYSTEMPLAYER;
				}else if ("self".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
				{
					playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
				}else if ("self_soft".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
				{
					playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
				}
				
				if(-1 != playerDef)
				{
					playerList.add(playerDef);
					playerList.add(playerDef);
				} else
					if ( ((!TextUtils.isEmpty(sDefinition) && Utils.defLevelCompare(MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition, sDefinition) >= 0)
						&& MediaPlayerConfig.PlayerConfig.is_use_hevc
						&& VcSystemInfo.getPlayerHevcLevel() >= MediaPlayerConfig.PlayerConfig.self_soft_hevc_least_level
						&& isSelfPlayerAvailable(appEnv)
						&& hevclv < 28)
						|| MediaPlayerConfig.PlayerConfig.hevc_hd_force_software)
				{
					// Software decoding is chosen when the definition is at or below
					// self_soft_hevc_definition, HEVC is enabled, the device meets
					// self_soft_hevc_least_level, the native player is usable and hevclv is below
					// 28, or when hevc_hd_force_software is set. Otherwise the system player is
					// repeated system_max_retry_hevc times.
					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
					playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
				}else
				{
					for (int i = 0; i < MediaPlayerConfig.PlayerConfig.system_max_retry_hevc; i++) 
					{
						playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
					}
					playerDef = PLAYER_TYPE_SYSTEMPLAYER;
				}
				// This tail adds software decoding after a system or FFmpeg choice under the same
				// conditions minus the hevclv limit. With hevc_hd_force_software set it also fires
				// after a software choice, so the list becomes [3, 3]. Example: hevc_player "self"
				// and a qualifying low definition give [2, 2, 3].
				if (
						((!TextUtils.isEmpty(sDefinition) && Utils.defLevelCompare(MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition, sDefinition) >= 0)
						&& MediaPlayerConfig.PlayerConfig.is_use_hevc
						&& VcSystemInfo.getPlayerHevcLevel() >= MediaPlayerConfig.PlayerConfig.self_soft_hevc_least_level
						&& isSelfPlayerAvailable(appEnv)
						&& (PLAYER_TYPE_SYSTEMPLAYER == playerDef||PLAYER_TYPE_FFMPEG_PLAYER == playerDef))
						|| MediaPlayerConfig.PlayerConfig.hevc_hd_force_software)
				{
					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
				}
			}
		}else
		{
			// Without the native player, phones get the system player system_max_retry times,
			// which is an empty list when that setting is 0.
			if (!isSelfPlayerAvailable(appEnv))
			{
				for (int i = 0; i < MediaPlayerConfig.PlayerConfig.system_max_retry; i++) 
				{
					playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
				}
			}else
			{
				if (null == playerVideoInfo)
				{
					playerVideoInfo = new TVK_PlayerVideoInfo();
				}
	    		int playForceType = Utils.optInt(playerVideoInfo.getConfigMapValue("player_forcetype", String.valueOf(0)), 0);
				if(FORCE_SPECIFIC_SYSPLAYER == playForceType)
				{
					playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
				}else if(FORCE_SPECIFIC_SELFPLAYER == playForceType)
				{
					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER);
				}else 
				{
					if ("system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
					{
						playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
					}else if ("self".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
					{
						playerList.add(PLAYER_TYPE_FFMPEG_PLAYER);
					}else if ("self_soft".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
					{
						playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
					}else
					{
						// In auto mode, FFmpeg is chosen when the hardware HEVC level covers the
						// definition's level. Software decoding is chosen when only the player's
						// software level covers it, and FFmpeg otherwise.
						if(HWUtils.getHevcHWDecLevel() >= VcSystemInfo.getDefnLevel(sDefinition))
							playerList.add(PLAYER_TYPE_FFMPEG_PLAYER);
						else if(VcSystemInfo.getPlayerHevcLevel() >= VcSystemInfo.getDefnLevel(sDefinition))
							playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
						else
							playerList.add(PLAYER_TYPE_FFMPEG_PLAYER);
					}
				}
				
		    	if("extern_video_output".equalsIgnoreCase(playerVideoInfo.getConfigMapValue("playmode", "")))
	    		{
	    			playerList.clear();
	    			playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
	    		}
			}
		}
		
		if (playerList != null)
		{
			StringBuffer sb = new StringBuffer();
			for(Integer id:playerList)
				sb.append(id + ",");
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "HEVC [selectPlayer], players:" + sb.toString());
		}
		
		return playerList;
	}
	

	/**
	 * TV player selection. A non-empty force_player_list short-circuits everything. Otherwise the
	 * user choice from ConfigStorage comes first, then the HEVC or play-type config, then the
	 * fallbacks and a definition-decrease check. The system player is the default here, unlike on
	 * phones.
	 */
	private static ArrayList<Integer> getPlayerTryListForTV(Context appEnv, 
															TVK_PlayerVideoInfo playerVideoInfo, 
															String sDefinition, 
															int streamingFormat, 
															boolean isHevc, TVK_NetVideoInfo netVideoInfo) 
	{
			if (!TextUtils.isEmpty(MediaPlayerConfig.PlayerConfig.force_player_list))
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG,"force player list:" + MediaPlayerConfig.PlayerConfig.force_player_list );
				ArrayList<Integer> playerList = new ArrayList<Integer>();
				
				do
				{				
					int playerID = -1;
					// Names map case-insensitively: self to 2, system to 1, self_soft to 3. Blank
					// and unknown names are skipped, and order and duplicates are kept. Example:
					// "self,,system,foo" gives [2, 1].
					String[] playerNameArray = MediaPlayerConfig.PlayerConfig.force_player_list.split(",");
			    	    if (null == playerNameArray)
							break;
			    	    
					for (int i = 0; i < playerNameArray.length; i++) 
					{
						if (TextUtils.isEmpty(playerNameArray[i]))
							continue;
								
						playerID = -1;
						if(playerNameArray[i].equalsIgnoreCase("self"))
							playerID = PLAYER_TYPE_FFMPEG_PLAYER;
						else if(playerNameArray[i].equalsIgnoreCase("system"))
							playerID = PLAYER_TYPE_SYSTEMPLAYER;
						else if(playerNameArray[i].equalsIgnoreCase("self_soft"))
							playerID = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
							
						if(-1 == playerID)
							continue;
								
						playerList.add(playerID);
					}
				}while(false);
				
				// Software decoding is appended when the definition is at or below
				// self_soft_avc_definition, the player level reaches self_soft_avc_least_level and
				// the native player is usable, or when avc_hd_force_software is set, even if the
				// list already ends with 3.
				if ((!TextUtils.isEmpty(sDefinition)
						&& Utils.defLevelCompare(MediaPlayerConfig.PlayerConfig.self_soft_avc_definition, sDefinition) >= 0
                        && VcSystemInfo.getPlayerLevel() >= MediaPlayerConfig.PlayerConfig.self_soft_avc_least_level 
                        && isSelfPlayerAvailable(appEnv)) 
						|| MediaPlayerConfig.PlayerConfig.avc_hd_force_software)
					playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
				
				return playerList;
			}
		
		
			ArrayList<Integer> playerList = new ArrayList<Integer>();
			
			int playerDef = PLAYER_TYPE_SYSTEMPLAYER;
			String selectReason = "ANDROID by default";
			if (null == playerVideoInfo)
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "videoInfo is null");
				playerVideoInfo = new TVK_PlayerVideoInfo();
			}
			
			// Same 1 + system_max_retry system entries as on phones.
			if (!isSelfPlayerAvailable(appEnv))
			{
				playerDef = PLAYER_TYPE_SYSTEMPLAYER;
				selectReason = "ANDROID, Force SysPlayer, selfpalyer not support";
				
				playerList.add(playerDef);
				for (int i = 0; i < MediaPlayerConfig.PlayerConfig.system_max_retry; i++) 
				{
					playerList.add(playerDef);
				}
			}else 
	    	{
	    		// Unlike phones, force type 3 selects software-decoded FFmpeg here.
	    		int playForceType = Utils.optInt(playerVideoInfo.getConfigMapValue("player_forcetype", String.valueOf(0)), 0);
	    		if(FORCE_SPECIFIC_SYSPLAYER == playForceType)
	    		{
	    			playerDef = PLAYER_TYPE_SYSTEMPLAYER;
	    			selectReason = "ANDROID, Force SysPlayer, app force";
	    			
	    			playerList.add(playerDef);
	    			for (int i = 0; i < MediaPlayerConfig.PlayerConfig.system_max_retry; i++) 
	    			{
	    				playerList.add(playerDef);
	    			}
	    		}else if(FORCE_SPECIFIC_SELFPLAYER == playForceType)
	    		{
	    			playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    			selectReason = "FFMPEG, Force self Player, app force";
	    			
	    			playerList.add(playerDef);
	    		}
	    		else if(FORCE_SPECIFIC_SELFPLAYER_SOFT == playForceType)
	    		{
	    			playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
	    			selectReason = "FFMPEG_SOFT, Force self Player, app force";
	    			
	    			playerList.add(playerDef);
	    		}else
	    		{
	    			// A stored user choice of system, self or self_soft outranks the HEVC and
	    			// play-type config. A choice of self falls back to the system player when
	    			// neither a MediaCodec AVC decoder nor soft-in-ffmpeg switching is available.
	    			String playerChoice = ConfigStorage.getPlayerChoiceConfig(appEnv, "player_choice");
	    			if("system".equalsIgnoreCase(playerChoice))
	    			{
	    			    playerDef = PLAYER_TYPE_SYSTEMPLAYER;
	    			    selectReason = "ANDROID, Force SysPlayer, user choice";
	    			}else if("self".equalsIgnoreCase(playerChoice))
	    			{
                        if (isMediaCodecSupported() || MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg)
                        {
                            playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
                            selectReason = "FFMPEG, Force self, user choice";
                        }else
    			    	{
    			    		playerDef = PLAYER_TYPE_SYSTEMPLAYER;
    			    		selectReason = "ANDROID,  user chose self, but MediaCodec aren't supported,";	
    			    	}
	    			}else if("self_soft".equalsIgnoreCase(playerChoice))
	    			{
		    			playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
		    			selectReason = "FFMPEG, Force self, force solfware dec, user choice";
	    			}else if(isHevc)
		    		{
		    			if ("system".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
		    			{
		    				playerDef =  PLAYER_TYPE_SYSTEMPLAYER;
		    				selectReason = "ANDROID, SysPlayer for config,hevc_use_player = " + MediaPlayerConfig.PlayerConfig.hevc_player;
		    			}else if ("self".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player))
		    			{
		    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER;
		    				selectReason = "FFMPEG, SelfPlayer for config,hevc_use_player = " + MediaPlayerConfig.PlayerConfig.hevc_player;
		    			} else if ("self_soft".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.hevc_player)
		    					&& !TextUtils.isEmpty(sDefinition)
				    			&& Utils.defLevelCompare(MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition, sDefinition) >= 0)
		    			{
		    				playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
		    				selectReason = "FFMPEG, SelfPlayer soft dec for config,hevc_use_player = " +
		    						MediaPlayerConfig.PlayerConfig.hevc_player +
		    						", self_soft_hevc_definition = " +
									MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition +
									" mLastPlaybackDef = " + sDefinition;
		    			} else
		    			{
		    				playerDef =  PLAYER_TYPE_SYSTEMPLAYER;
		    				selectReason = "ANDROID, SysPlayer for config,hevc_use_player =  " + MediaPlayerConfig.PlayerConfig.hevc_player;
		    			}

		    			// This final check overrides the hevc_player result whenever the
		    			// definition is at or below self_soft_hevc_definition, selecting software
		    			// decoding even when hevc_player is system.
		    			if(Utils.defLevelCompare(MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition, sDefinition) >= 0)
		    			{
		    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
		    				selectReason = "Force hevc 480P, hevc_use_player =  " + MediaPlayerConfig.PlayerConfig.hevc_player;
		    			}
		    		}
	    			else
		    		{
	    				// Play types follow the phone rules, except that self_soft is also
	    				// accepted in the live, loop and VOD config. For VOD with no matching
	    				// vod_player value, the system player is tried before FFmpeg when it can
	    				// play the format.
	    				if (1 == playerVideoInfo.getPlayType())
	    				{
	    					// 直播
	    					if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("system"))
	    					{
	    						playerDef = PLAYER_TYPE_SYSTEMPLAYER;
	    						selectReason = "ANDROID for live config";
	    					}else if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("self"))
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    						selectReason = "FFMPEG for live config";
	    					}else if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("self_soft"))
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
	    						selectReason = "FFMPEG soft for live config";
	    					}else if (MediaPlayerConfig.PlayerConfig.live_player.equalsIgnoreCase("auto"))
	    					{
	    						if (MediaPlayerConfig.PlayerConfig.live_fmt.equalsIgnoreCase("hls"))
	    						{
	    							playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    							selectReason = "FFMPEG for live hls";
	    						}else
	    						{
	    							playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    							selectReason = "FFMPEG for live flv";
	    						}
	    					}
	    				}
	    				else if (8 == playerVideoInfo.getPlayType())
	    				{
	    					// 轮播
	    					if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("system"))
	    					{
	    						playerDef = PLAYER_TYPE_SYSTEMPLAYER;
	    						selectReason = "ANDROID for loop config";
	    					}else if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("self"))
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    						selectReason = "FFMPEG for loop config";
	    					}else if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("self_soft"))
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
	    						selectReason = "FFMPEG soft for loop config";
	    					}else if (MediaPlayerConfig.PlayerConfig.loop_player.equalsIgnoreCase("auto"))
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    						selectReason = "FFMPEG for loop default";
	    					}
	    				}
	    				else if (2 != playerVideoInfo.getPlayType() && 3 != playerVideoInfo.getPlayType())
	    				{
	    					if (4 == playerVideoInfo.getPlayType())
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    						selectReason = "FFMPEG for local files";
	    					}else if (5 == playerVideoInfo.getPlayType())
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    						selectReason = "FFMPEG for external url";
	    					}else
	    					{
	    						playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
	    						selectReason = "FFMPEG for Unknown playbackType:" + playerVideoInfo.getPlayType();
	    					}
	    				}
	    				else if (MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("system"))
		    			{
		    				playerDef =  PLAYER_TYPE_SYSTEMPLAYER;
		    				selectReason = "ANDROID for vod config";
		    			}else if (MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("self"))
		    			{
		    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER;
		    				selectReason = "FFMPEG for vod config";
		    			}else if (MediaPlayerConfig.PlayerConfig.vod_player.equalsIgnoreCase("self_soft"))
		    			{
		    				playerDef =  PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE;
		    				selectReason = "FFMPEG soft for vod config";
		    			}
		    			else if (isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat))
		    			{	
		    			    playerDef = PLAYER_TYPE_SYSTEMPLAYER;
		    			    selectReason = "ANDROID for mediaFormat:" + streamingFormat;
			    		} else if (isFormatSupported(PLAYER_TYPE_FFMPEG_PLAYER, streamingFormat))
		    			{
			    			playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
			    			selectReason = "FFMPEG for mediaFormat:" + streamingFormat;			    			
			    		} else
		    			{
		    			    playerDef = PLAYER_TYPE_FFMPEG_PLAYER;
		    			    selectReason = "FFMPEG for None players support mediaFormat:" + streamingFormat;
		    			}		
		    			
		    			// A general-config counter self_player_retry_times above
		    			// use_self_max_retry turns an FFmpeg choice into the system player;
		    			// optInt's fallback here is 0.
		    			int selfPlayerRetryTimes = Utils.optInt(ConfigStorage.getGerenalConfig(TencentVideo.getApplicationContext(), "self_player_retry_times"),0);
		    			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "selectPlayer(),selfPlayerRetryTimes="+selfPlayerRetryTimes+"use_self_max_retry="+MediaPlayerConfig.PlayerConfig.use_self_max_retry);
		    			if(PLAYER_TYPE_FFMPEG_PLAYER == playerDef
		    					&& selfPlayerRetryTimes > MediaPlayerConfig.PlayerConfig.use_self_max_retry)
		    			{
		    				playerDef = PLAYER_TYPE_SYSTEMPLAYER;
		    				selectReason = "ANDROID, FFMPEG beyond max try";
		    			}
		    		}
			    		
		    		// Every non-forced choice is followed by an extra system entry whenever the
		    		// system player can play the format, so a system first choice then appears at
		    		// least twice.
		    		playerList.add(playerDef);			    			
		    		
		    		if(isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat))
		    			playerList.add(PLAYER_TYPE_SYSTEMPLAYER);

		    		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "first player id:" + playerDef
		    				+ ", is_allow_system_2_self:" + MediaPlayerConfig.PlayerConfig.is_allow_system_2_self
		    				+ ", is_allow_switch_2_soft_in_ffmpeg:" + MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
		    				+ ", is_allow_switch_2_soft_in_mgr:" + MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr
		    				+ ", isMediaCodecSupported:" + isMediaCodecSupported());
		    		
		    		// For a system first choice, FFmpeg is added only when system-to-self is
		    		// allowed, soft-in-ffmpeg is off and a MediaCodec AVC decoder exists;
		    		// otherwise another system entry is added if the format suits. Software
		    		// decoding is appended for definitions at or below hd on devices with four or
		    		// more cores. Example: HLS on API 21, vod_player system and no fallbacks
		    		// enabled give [1, 1, 1].
		    		if (PLAYER_TYPE_SYSTEMPLAYER == playerDef)
		    		{
		    			if(MediaPlayerConfig.PlayerConfig.is_allow_system_2_self
		    					&& !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg && isMediaCodecSupported())
		    				playerList.add(PLAYER_TYPE_FFMPEG_PLAYER);
		    			else if (isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat)) 
				    		playerList.add(PLAYER_TYPE_SYSTEMPLAYER);

		    			if (MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr && !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
		    					&& playerVideoInfo != null
		    					&& Utils.defLevelCompare("hd", sDefinition) >= 0 && VcSystemInfo.getNumCores() >= 4)
		    			{
		    				playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
		    			}
		    		}
		    		else if (PLAYER_TYPE_FFMPEG_PLAYER == playerDef)
		    		{
		    			if (MediaPlayerConfig.PlayerConfig.is_allow_self_2_system
		    					&& isFormatSupported(PLAYER_TYPE_SYSTEMPLAYER, streamingFormat))
						{
		    				playerList.add(PLAYER_TYPE_SYSTEMPLAYER);
						}

		    			if (MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr && !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg
		    					&& playerVideoInfo != null
		    					&& Utils.defLevelCompare("hd", sDefinition) >= 0 && VcSystemInfo.getNumCores() >= 4)
		    			{
		    				playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
		    			}
		    		}
			    		
			    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "is_allow_decreases_definition:" + MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition);
			    	// For play types 1 and 2 with definition decreasing allowed, a definition
			    	// index of 0 or below adds software decoding if it is not already present. The
			    	// -1 kept when netVideoInfo is null counts here.
			    	if((2 == playerVideoInfo.getPlayType() || 1 == playerVideoInfo.getPlayType())
			    			&& MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition)
			    	{
			    			int defIndex = -1;
			    			if (netVideoInfo != null) {
								defIndex = PlayerStrategyHelper.definitionIndex(netVideoInfo.getCurDefinition(), netVideoInfo.getDefinitionList());
							}
			    			if(defIndex <= 0)
			    			{
								QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "definitionList.size = "
										+ (netVideoInfo != null ? netVideoInfo.getDefinitionList().size() : 0));
								QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ignore decrease definition");
								if (!playerList.contains(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE)
										&& isSelfPlayerAvailable(appEnv)
										&& MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_mgr
										&& !MediaPlayerConfig.PlayerConfig.is_allow_switch_2_soft_in_ffmpeg)
								{
									QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "add soft_dec player");
									playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
								}
			    			}
			    	}
		    	}
	    	}
			
			
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isHevc=" + isHevc + ",self_soft_hevc_definition = "
							+ MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition + " mLastPlaybackDef = " + sDefinition);
			// An HEVC request with a qualifying low definition replaces the whole list, forced
			// entries included, with [3].
			if (isHevc 
					&& !TextUtils.isEmpty(sDefinition)
					&& ((Utils.defLevelCompare(MediaPlayerConfig.PlayerConfig.self_soft_hevc_definition, sDefinition) >= 0)
					&& MediaPlayerConfig.PlayerConfig.is_use_hevc
					&& VcSystemInfo.getPlayerHevcLevel() >= MediaPlayerConfig.PlayerConfig.self_soft_hevc_least_level 
					&& isSelfPlayerAvailable(appEnv)))
			{
				playerList.clear();			
				playerList.add(PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE);
				selectReason = "isHevc&low definition, force use self_soft";
			}
			if (playerList != null)
		    {
		    	StringBuffer sb_players = new StringBuffer();
		    	for(Integer id:playerList)
		    		sb_players.append(id + ",");
		    	QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "AVC [selectPlayer], players:" + sb_players.toString());
		    }
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "[selectPlayer]:" + selectReason + ", chip:" + android.os.Build.CPU_ABI + ", chip2: " + android.os.Build.CPU_ABI2 + ", arch: "+VcSystemInfo.getCpuArchitecture());
	
		return playerList;
	}

    private static int getGLVersion(Context appEnv)
    {
        // reqGlEsVersion packs the major version in its upper 16 bits, so 0x20000 is OpenGL ES
        // 2.0, and 0x30000 for ES 3.0 also yields 2. Missing configuration info yields 1.
        int glVersion = 1;
        ActivityManager am = (ActivityManager) appEnv.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        if (null != info && info.reqGlEsVersion >= 0x20000)
        {
        	glVersion = 2;
		}
        return glVersion;
    }

    public static String getErrorCode(boolean isCGIErr, int nWorkFlowType, int errCode)
    {
        String  retCode      = "3.";

        retCode += isCGIErr ? "0." : "1.";
        retCode += nWorkFlowType;
        retCode += ".";
        retCode += errCode;

        return retCode;
    }
	
	private static int isInBlackListForSelfPlayer = -1;
	/**
	 * Uses the same -1/0/1 cache. The first call stores 0 and returns false, and later calls
	 * return the stored value.
	 */
	public static boolean isBlackListForSelfPlayer(Context appEnv)
	{
		boolean isInBlackList = false;
		if(-1 != isInBlackListForSelfPlayer)
			isInBlackList = (0 != isInBlackListForSelfPlayer);
		else
			isInBlackListForSelfPlayer = 0;
		
		return isInBlackList;
	}

	private static int isInBlackListForSelfPlayerByCrash = -1;
	/**
	 * Computed once per process from two LocalCache entries, a crash flag and a count of crashed
	 * evaluations in a row. A flagged crash bumps the count; beyond
	 * self_player_crash_count_to_switch, the native player is blacklisted for this process and the
	 * count restarts at 0. A clean state resets the count, and the flag is cleared afterwards
	 * either way. Example with threshold 2: three crashes in a row give counts 1, 2 and then 3,
	 * which blacklists.
	 */
	public static boolean isBlackListForSelfPlayerByCrash(Context appEnv)
    {
    	boolean isInBlackList = false;
    	if(-1 != isInBlackListForSelfPlayerByCrash)
    		isInBlackList = (0 != isInBlackListForSelfPlayerByCrash);
    	else
    	{
    		isInBlackListForSelfPlayerByCrash = 0;
    	
    		try
    		{
    			LocalCache cache = LocalCache.get(appEnv);
    			Integer storedCrashState = (Integer) cache.getAsObject("qqlive_selfplayer_crash_state");
    			Integer storedCrashCount = (Integer) cache.getAsObject("qqlive_selfplayer_crash_count");
    			// Missing entries read as not crashed and a count of 0. An entry of another type
    			// throws a ClassCastException, caught below, which leaves the player off the
    			// blacklist.
    			boolean isCrash = (null == storedCrashState ? 0 : storedCrashState) == 1;
    			int crashCount = null == storedCrashCount ? 0 : storedCrashCount;
    			if (isCrash) 
    			{
    				crashCount++;
    				if (crashCount > MediaPlayerConfig.PlayerConfig.self_player_crash_count_to_switch)
    				{
    					isInBlackListForSelfPlayerByCrash = 1;
    					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isBlackListForSelfPlayerByCrash, crashCountInt: " + crashCount);
    					crashCount = 0;
    				}else
    					isInBlackListForSelfPlayerByCrash = 0;
    				
    				cache.put("qqlive_selfplayer_crash_count", Integer.valueOf(crashCount));
    			}else
    			{
    				isInBlackListForSelfPlayerByCrash = 0;
    				cache.put("qqlive_selfplayer_crash_count", Integer.valueOf(0));
    			}
    			
    			// Clearing the flag means a later crash must set it again to be counted.
    			cache.put("qqlive_selfplayer_crash_state", Integer.valueOf(0));
    		} catch (Exception e)
    		{
    			QLogUtil.e(TAG, e);
    		}
    		isInBlackList = (0 != isInBlackListForSelfPlayerByCrash);
    	}
    	
        return isInBlackList;
    }

    /**
     * Parses first_try_back_player once, keeping only ints 1 to 3. The system player is always
     * kept, while the FFmpeg ids need a usable native player, system-to-self switching and a
     * MediaCodec AVC decoder. Example: "1,2,x,4" with all of these met gives [1, 2]. The list is
     * cached even when empty, so later config changes are not seen, and an exception leaves
     * whatever was added so far.
     */
    private static ArrayList<Integer> getFirstTryBackPlayerList()
    {
    	if (null != firstTryBackPlayerList)
    		return firstTryBackPlayerList;

    	firstTryBackPlayerList = new ArrayList<Integer>();
    	if (!TextUtils.isEmpty(MediaPlayerConfig.PlayerConfig.first_try_back_player))
    	{
    		try
    		{
    			String[] players = MediaPlayerConfig.PlayerConfig.first_try_back_player.split(",");
    			if (null != players)
    			{
    				for (String s : players)
    				{
    					int player = Utils.optInt(s, -1);
    					QLogUtil.i(TAG, " xxx player = " + player);
    					if (player >= PLAYER_TYPE_SYSTEMPLAYER && player <= PLAYER_TYPE_FFMPEG_PLAYER_SOFTWARE_DECODE
    							&& (player == PLAYER_TYPE_SYSTEMPLAYER
    								|| isSelfPlayerAvailable(TencentVideo.getApplicationContext())
    								&& MediaPlayerConfig.PlayerConfig.is_allow_system_2_self && isMediaCodecSupported())
    							&& (player == PLAYER_TYPE_SYSTEMPLAYER
    								|| isSelfPlayerAvailable(TencentVideo.getApplicationContext())))
    					{
    						firstTryBackPlayerList.add(player);
    					}
    				}
    			}
    		} catch (Exception e)
    		{
    		}
    	}

    	return firstTryBackPlayerList;
    }

}
