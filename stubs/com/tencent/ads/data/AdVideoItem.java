/*
 * Stand-in for the ad service's ad clip (com.tencent.ads.data.AdVideoItem): its play URL and its
 * duration in ms.
 */
package com.tencent.ads.data;

public class AdVideoItem {
	private final String mUrl;
	private final int mDuration;

	public AdVideoItem(String url, int duration) {
		mUrl = url;
		mDuration = duration;
	}

	public String getUrl() {
		return mUrl;
	}

	public int getDuration() {
		return mDuration;
	}
}
