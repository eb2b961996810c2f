package com.tencent.qqlive.mediaplayer.videoad;

/**
 * One ad clip to play: its play URL and its duration in ms.
 */
public class AdPlayUrlInfo {
	/**
	 * Both values are fixed in the constructor and never checked, so a null URL is kept as given.
	 */
	private final String mPlayUrl;
	private final int mDuration;

	public AdPlayUrlInfo(String playUrl, int duration) {
		mPlayUrl = playUrl;
		mDuration = duration;
	}

	public String getPlayUrl() {
		return mPlayUrl;
	}

	public int getDuration() {
		return mDuration;
	}
}
