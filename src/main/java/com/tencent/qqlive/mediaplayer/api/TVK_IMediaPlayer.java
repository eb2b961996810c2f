package com.tencent.qqlive.mediaplayer.api;

/**
 * The app's player.
 */
public interface TVK_IMediaPlayer {
	/**
	 * The play position in ms.
	 */
	long getCurrentPostion();

	/**
	 * Told of the progress of a download the player starts.
	 */
	public interface OnDownloadCallbackListener {
	}
}
