package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

import java.util.Map;

/**
 * The app's preload and cache control: preloads by vid through the download proxy's play manager,
 * or by video info and url into the video proxy's cache, and tells how much of a video is cached.
 */
public interface TVK_ICacheMgr {
	/**
	 * Queues the vid for preloading; returns its play id, -1 when nothing was queued.
	 */
	int preLoadVideoById(Context context, String vid, String def, boolean isCharge, boolean isNewFirst, boolean isHotSport, long startTime, long endTime, Map<String, String> requestExtParamsMap);

	/**
	 * Same preload with a config map beside the request parameters; it returns a play id as the
	 * overload above does.
	 */
	int preLoadVideoById(Context context, String vid, String def, boolean isCharge, boolean isNewFirst, boolean isHotSport, long startTime, long endTime, Map<String, String> requestExtParamsMap, Map<String, Object> configMap);

	/**
	 * Takes a play id that preLoadVideoById returned.
	 */
	void stopPreloadById(int playid);

	/**
	 * Returns no play id, unlike the vid-and-def overload.
	 */
	void preLoadVideoById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String defn);

	void preLoadVideoByUrl(Context context, String url, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo);

	void stopCacheData(int serviceType);

	/**
	 * 2 when the clip is whole on disk, 1 when part of it is, 0 when none is.
	 */
	int isVideoCached(Context context, String url, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String defn);
}
