package com.tencent.qqlive.mediaplayer.videoad;

import java.util.List;

/**
 * The answer to a loop-ad request: the ad clips' play URLs in play order with their total
 * duration in ms, or an error code (999 when no items came or they could not be packed; the ad
 * service's code otherwise, 200 being a timeout).
 */
public interface VideoLoopAdListener {
	/**
	 * allDuration is in ms, like each clip's getDuration.
	 */
	void onReceivedAd(List<AdPlayUrlInfo> urlList, long allDuration);

	void onGetAdError(int errCode, boolean isTimeout);
}
