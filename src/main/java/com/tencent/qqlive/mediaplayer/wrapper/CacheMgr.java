/*
 * Turns preload and cache queries into calls on the play manager from FactoryManager, the video
 * proxy from VideoProxyFactory, and a new CacheIml per request. The two id-based preLoadVideoById
 * overloads work out an hevclv level for the definition and either write it into the request map
 * or remove a stale one. They then pass the request to setNextVid, whose play id stopPreloadById
 * later takes to stop that preload. isVideoCached builds a file id from the vid and definition, or
 * from the url, and reports the clip as complete (2), partial (1) or absent (0). The class holds
 * no state of its own.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_ICacheMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyFactory;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.HashMap;
import java.util.Map;

public class CacheMgr implements TVK_ICacheMgr {
	static private String		FILE_NAME		= "CacheMgr.java";
	static private String		TAG				= "MediaPlayerMgr";
	
	/**
	 * The context is not kept, so every call goes straight to static factories and instances share
	 * nothing.
	 */
	public CacheMgr(Context context){    
		
	}
	
	@Override
	public int preLoadVideoById( Context context,String vid,String def, boolean isCharge,boolean isNewFirst,boolean isHotSport,long startTime,long endTime , Map<String, String> requestExtParamsMap){
		// The base passed here is 0; the overload below may pass 28 instead, taken from its
		// configMap.
		int hevclv = VcSystemInfo.getDefnHevcLevel(def, 0);
		
		if(hevclv > 0) {
			//如果defn是高清的，则param中加入hevclv
			if( null == requestExtParamsMap ) {
				// A null map is replaced only in this local parameter, so the caller's reference
				// still points to null.
				requestExtParamsMap = new HashMap<String, String>();
			}
			// A positive PlayerConfig.hevclv overrides the computed level. For example, a
			// configured 0 and a computed 3 send "3", while a configured 5 sends "5" whatever was
			// computed.
			if(MediaPlayerConfig.PlayerConfig.hevclv > 0) {
				requestExtParamsMap.put("hevclv", String.valueOf(MediaPlayerConfig.PlayerConfig.hevclv));
			} else {
				requestExtParamsMap.put("hevclv", String.valueOf(hevclv));				
			}
		}
		// 如果不是高清的，先清除param中之前的hevclv
		else if ( null != requestExtParamsMap && requestExtParamsMap.containsKey("hevclv") ) {
			// The caller's own map is changed, so a map reused from an earlier high-definition
			// request does not carry hevclv into this one.
			requestExtParamsMap.remove("hevclv");
		}

		// -1 is returned when no play manager exists; otherwise the id from setNextVid is returned
		// unchanged.
		int playId = -1;
		if(FactoryManager.getPlayManager() != null){
			playId = FactoryManager.getPlayManager().setNextVid(context, vid, def, isCharge, isNewFirst, isHotSport, startTime, endTime, requestExtParamsMap, null);
		}
		return playId;
	}

	@Override
	public int preLoadVideoById( Context context,String vid,String def, boolean isCharge,boolean isNewFirst,boolean isHotSport,long startTime,long endTime , Map<String, String> requestExtParamsMap, Map<String, Object> configMap){
		
		int hevclv = 0;
		// Only a non-empty "sysplayer_hevc_cap" string is parsed, and an unparsable one gives 0
		// through optInt's default.
		if( null != configMap && configMap.containsKey("sysplayer_hevc_cap")  ) {
			if( !TextUtils.isEmpty( (String)configMap.get("sysplayer_hevc_cap") ) ) {
					hevclv = Utils.optInt( (String) configMap.get("sysplayer_hevc_cap"), 0);
			}
		}
		
		// Any positive capability collapses to 28 before it becomes the base for getDefnHevcLevel,
		// so "1" and "9" give the same result.
		if ( hevclv > 0 ) {
			hevclv = 28;
		}
		
		hevclv = VcSystemInfo.getDefnHevcLevel(def, hevclv);
		if(hevclv > 0) {
			//如果defn是高清的，则param中加入hevclv
			if( null == requestExtParamsMap ) {
				requestExtParamsMap = new HashMap<String, String>();
			}
			
			if(MediaPlayerConfig.PlayerConfig.hevclv > 0) {
				requestExtParamsMap.put("hevclv", String.valueOf(MediaPlayerConfig.PlayerConfig.hevclv));
			} else {
				requestExtParamsMap.put("hevclv", String.valueOf(hevclv));				
			}
		}
		// 如果不是高清的，先清除param中之前的hevclv
		else if ( null != requestExtParamsMap && requestExtParamsMap.containsKey("hevclv") ) {
			requestExtParamsMap.remove("hevclv");
		}

		int playId = -1;
		if(FactoryManager.getPlayManager() != null){
			// configMap is read only for the capability above and is not forwarded; the last
			// argument is null, as in the other overload.
			playId = FactoryManager.getPlayManager().setNextVid( context,  vid, def, isCharge, isNewFirst, isHotSport, startTime, endTime, requestExtParamsMap, null);
		}
		return playId;
	}
	
	@Override
	public void stopPreloadById(int playid) {
		if(FactoryManager.getPlayManager() != null){
			// playid is the value returned by a preLoadVideoById overload; when no play manager
			// exists, the call does nothing.
			FactoryManager.getPlayManager().stopPlay( playid);
		}
	}
	
	@Override
	public void preLoadVideoById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String defn) {
		// A null videoInfo makes this a no-op, whereas preLoadVideoByUrl below passes its
		// arguments on without any check.
		if(videoInfo != null){
			CacheIml cacheIml = new CacheIml();
			cacheIml.preLoadVideoById( context, userInfo, videoInfo, defn);
		}
	}
	
	@Override
	public void preLoadVideoByUrl(Context context, String url, TVK_UserInfo userInfo , TVK_PlayerVideoInfo videoInfo) {		
		CacheIml cacheIml = new CacheIml();
		cacheIml.preLoadVideoByUrl(context, url, userInfo, videoInfo);
	}
	
	@Override
	public void stopCacheData(int serviceType){
		try{
			// Any exception from the proxy is swallowed without logging.
			VideoProxyFactory.createVideoProxy().stopAllPreLoad(serviceType);
		}catch(Exception e){
		}
	}
	
	@Override
	public int isVideoCached(Context context, String url, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String defn) {
		try{
			// For example, vid "abc" with defn "hd" gives "abc.hd", and with an empty defn gives
			// "abc.msd". Without a vid the MD5 of the url is used, and with neither a vid nor a
			// url the method returns 0.
			String fileId = "";
			if(videoInfo != null && !TextUtils.isEmpty(videoInfo.getVid())){
				if(!TextUtils.isEmpty(defn)){
					fileId = videoInfo.getVid() + "." + defn;
				}else{
					fileId = videoInfo.getVid() + "." + "msd";
				}
			}else{
				if(!TextUtils.isEmpty(url)){
					fileId = Utils.getMd5(url);
				}else{
					return 0;
				}
			}
			
			// A "cache_servers_type" of 0 or below, or one that is absent, falls back to
			// cache_default_service_type in both proxy calls.
			int serversType = 0;
			if (null != videoInfo && null != videoInfo.getConfigMap())
			{
				if (!TextUtils.isEmpty(videoInfo.getConfigMap().get("cache_servers_type")))
				{
					serversType = Utils.optInt( videoInfo.getConfigMap().get("cache_servers_type"),
							MediaPlayerConfig.PlayerConfig.cache_default_service_type);
				}
			}
			// A complete clip returns 2; otherwise any bytes on disk return 1. An exception is
			// logged and falls through to 0.
			if(VideoProxyFactory.createVideoProxy()
					.isClipCompleteOnDisk((serversType > 0 ? serversType : MediaPlayerConfig.PlayerConfig.cache_default_service_type)
							, fileId, 1)){
				return 2;
			}else if(VideoProxyFactory.createVideoProxy()
					.getClipFileSizeOnDisk((serversType > 0 ? serversType : MediaPlayerConfig.PlayerConfig.cache_default_service_type)
							, fileId, 1) > 0){
				return 1;
			}
		}catch(Exception e){
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, e.toString());
		}
		return 0;
	}
}
