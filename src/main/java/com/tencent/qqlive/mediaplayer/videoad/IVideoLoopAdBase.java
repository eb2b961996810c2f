package com.tencent.qqlive.mediaplayer.videoad;

import java.util.Map;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

/**
 * A loop-ad requester: loadAd asks the ad service for the video's loop ads, and the listener gets
 * their play URLs and total duration, which the owner plays itself.
 */
public interface IVideoLoopAdBase {
	/**
	 * The answer goes to the listener set by setVideoAdListener, as onReceivedAd or onGetAdError.
	 */
	void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo);

	void setVideoAdListener(VideoLoopAdListener lis);

	long getAdDuration();

	void release();

	void setRealTimeStrategy(Map<String, Object> map);

	void updateUserInfo(TVK_UserInfo userInfo);
}
