package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

/**
 * A decoder-specific player on a prepared native player id (made by
 * SelfMediaPlayerBase.createSelfMediaPlayer). It reports through ISelfMediaPlayerCallBack.onEvent.
 * pause, seekTo and seekToNextClip throw IllegalAccessException when the call cannot be made now;
 * the caller retries later.
 */
public interface ISelfMediaPlayer {
	/**
	 * This has the same frame and decrypting-IO calls as IPlayerBaseCallBack. onEvent carries
	 * every other report of the player.
	 */
	interface ISelfMediaPlayerCallBack {
		void onVideoFrameOut(byte[] datas, int width, int height, int rotation, long position);

		long decryptIOOpen(String url);

		long decryptIORead(String url, byte[] data, int read_size, long offset);

		long decryptIOClose(String url);

		void onEvent(int id, byte[] data, long param1, long param2);
	}

	/** @return the decoder mode (>= 0), or a negative error code */
	int initDecoder();

	void start();

	/**
	 * Throws IllegalAccessException when the player cannot pause at this moment. The caller
	 * retries later instead of failing the play.
	 */
	void pause() throws IllegalAccessException;

	void stop();

	void release();

	/**
	 * positionMs is in milliseconds. The same throw-and-retry rule as pause applies.
	 */
	void seekTo(int positionMs, int mode) throws IllegalAccessException;

	void seekToNextClip() throws IllegalAccessException;

	void updateVideoView(IVideoViewBase viewBase);

	void switchDefForURL(String url, String[] bakUrl);

	void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition);

	boolean setOutputMute(boolean isOutputMute);

	void setAudioGainRatio(float fAudioGainRatio);

	int setPlaySpeedRatio(float speedRatio);

	long getDuration();

	long getCurrentPostion();

	String getHlsTagInfo(String tagName);

	long getPlayerBufferLen();

	int getPlayingSliceNO();

	String getCurrentSubText();

	int getLastErrNO();

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	boolean isPauseing();

	boolean setExternalSubtitlePath(String path, String encodeType, int subtitleType);

	String[] getSubtitleList();

	boolean setCurrentSubtitle(int index);

	String[] getAudioTrackList();

	boolean setCurrentAudioTrack(int index);
}
