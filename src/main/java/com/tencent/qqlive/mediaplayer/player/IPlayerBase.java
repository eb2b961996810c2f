/*
 * Declares what a player implementation offers its controller. It opens a stream by URL with
 * backup URLs, a start position and an end skip. It drives playback with start, pause, stop and
 * seek, and answers queries of position, duration, buffer, video size and error codes. It also
 * sets subtitles, audio tracks, mute, gain, loop range, speed and HTTP headers. The methods that
 * open or drive playback declare Exception, so every such call needs a handler. The getters and
 * setters declare none. Frames and decrypting-IO requests go synchronously to the
 * IPlayerBaseCallBack given through setPlayerCallBack.
 */
package com.tencent.qqlive.mediaplayer.player;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.Map;

/**
 * The contract of a player implementation towards its controller. Asynchronous results go as
 * Messages to the Handler the implementation was made with (SelfMediaPlayerAdapter: 2 prepared,
 * 1 seek done, 0 completed, 21/22 buffering, 2xxx errors).
 */
public interface IPlayerBase {
	void setExtraParameters(int id, String param1);

	void setExtraParameters(int id, String param1, String param2, String param3);

	void setExternalOutput(boolean isExternalOutput);

	void openPlayerByURL(String url, String[] bakUrl, long startPostionMilsec, long skipEndMilsec) throws Exception;

	/**
	 * The same as the four-argument open, plus a flag for whether the source is read through
	 * external IO.
	 */
	void openPlayerByURL(String url, String[] bakUrl, long startPostionMilsec, long skipEndMilsec,
			boolean isExternalIO) throws Exception;

	void switchDefForURL(String url, String[] bakUrl);

	void updateVideoView(IVideoViewBase viewBase);

	void setDisplay(Object holder);

	void start() throws Exception;

	void pause() throws Exception;

	void stop() throws Exception;

	void stopAsync() throws Exception;

	void seekTo(int value, int mode) throws Exception;

	void seekToNextClip() throws Exception;

	int setPlaySpeedRatio(float speedRatio);

	long getDuration();

	long getCurrentPostion();

	String getHlsTagInfo(String tagName);

	int getPlayedTime();

	long getPlayerBufferLen();

	int getPlayingSliceNO();

	String getCurrentSubText();

	int getLastErrNO();

	int getVideoWidth();

	int getVideoHeight();

	boolean isPlaying();

	boolean isPauseing();

	int getPlayerDescriptionId();

	void setPlayerCallBack(IPlayerBaseCallBack playerCallBack);

	int getFirstTryDecoderMode();

	int getLastTryDecoderMode();

	int getStrategyReturnCode();

	int getPlayerErrorCode();

	/**
	 * Despite its "is" name this takes a value and returns nothing, so it sets a flag rather than
	 * queries one.
	 */
	void isForcedToShutdownHardwareAcceleration(boolean val);

	int getBufferPercent();

	boolean setOutputMute(boolean isOutputMute);

	void setAudioGainRatio(float fAudioGainRatio);

	void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition);

	boolean setExternalSubtitlePath(String path, String encodeType, int subtitleType);

	String[] getSubtitleList();

	boolean setCurrentSubtitle(int index);

	String[] getAudioTrackList();

	boolean setCurrentAudioTrack(int index);

	boolean isOutputMute();

	String getStreamDumpInfo();

	void setCgiDuration(long cgiDuration);

	void setHttpHeader(Map<String, String> header);

	long getOpenFileTime();
}
