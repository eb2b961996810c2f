/*
 * Stand-in for the decoder players (software, OMX, StageFright, MediaCodec, MediaCodec with GL
 * render, native MediaCodec) that createSelfMediaPlayer makes on a prepared native player. One
 * plain player serves every decoder type: it hands the native core stand-in its decode mode and
 * callback, and plays through it. It decodes and draws nothing.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.File;
import java.util.ArrayList;

public class SelfMediaPlayerBase implements ISelfMediaPlayer {
	private static final String TAG = "SelfMediaPlayerBase";
	private final PlayerNativeWrapper mNativePlayer;
	private final int mDecoderType;
	private final int mPlayerID;
	private final int mWidth;
	private final int mHeight;
	private final ISelfMediaPlayerCallBack mCallBack;
	private boolean mIsPlaying = false;
	private boolean mIsPaused = false;
	private final ArrayList<String> mSubtitles = new ArrayList<String>();

	private SelfMediaPlayerBase(PlayerNativeWrapper nativePlayer, int decoderType, int playerId,
			ISelfMediaPlayerCallBack cb, int width, int height) {
		mNativePlayer = nativePlayer;
		mDecoderType = decoderType;
		mPlayerID = playerId;
		mCallBack = cb;
		mWidth = width;
		mHeight = height;
	}

	public static ISelfMediaPlayer createSelfMediaPlayer(Context ctx, int decoderType, int playerId,
			IVideoViewBase view, ISelfMediaPlayerCallBack cb, int width, int height, long startPositionMs) {
		Log.i(TAG, "createSelfMediaPlayer type=" + decoderType + " id=" + playerId + " " + width + "x" + height
				+ " start=" + startPositionMs + " view=" + view);
		PlayerNativeWrapper nativePlayer = PlayerNativeWrapper.GetPlayerInstance(ctx);
		if (null == nativePlayer || decoderType < 1 || decoderType > 6) {
			return null;
		}
		return new SelfMediaPlayerBase(nativePlayer, decoderType, playerId, cb, width, height);
	}

	public int initDecoder() {
		if (mNativePlayer.setDecoderCallBack(mPlayerID, mCallBack) < 0) {
			Log.i(TAG, "initDecoder type=" + mDecoderType + ": native player " + mPlayerID + " not prepared");
			return -1;
		}
		mNativePlayer.setExtraParameters(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_DECODE_MODE, mDecoderType, 0L, 0L);
		return mDecoderType;
	}

	public void start() {
		if (0 == mNativePlayer.start(mPlayerID)) {
			mIsPlaying = true;
			mIsPaused = false;
		}
	}

	public void pause() {
		mNativePlayer.pause(mPlayerID);
		mIsPlaying = false;
		mIsPaused = true;
	}

	public void stop() {
		mNativePlayer.stop(mPlayerID);
		mIsPlaying = false;
		mIsPaused = false;
	}

	public void release() {
		Log.i(TAG, "release type=" + mDecoderType);
		mIsPlaying = false;
	}

	public void seekTo(int positionMs, int mode) {
		mNativePlayer.seekTo(mPlayerID, positionMs, mode);
	}

	public void seekToNextClip() {
		mNativePlayer.seekToNextClip(mPlayerID);
	}

	public void updateVideoView(IVideoViewBase viewBase) {
		Log.i(TAG, "updateVideoView " + viewBase);
	}

	public void switchDefForURL(String url, String[] bakUrl) {
		mNativePlayer.switchDefDataSource(mPlayerID, url, bakUrl);
	}

	public void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition) {
		mNativePlayer.setExtraParameters(mPlayerID, PlayerCommonEnum.PARAM_ID_ENABLE_LOOP_PLAYBACK, isLoopback ? 1 : 0, loopStartPosition, loopEndPosition);
	}

	public boolean setOutputMute(boolean isOutputMute) {
		Log.i(TAG, "setOutputMute " + isOutputMute);
		return true;
	}

	public void setAudioGainRatio(float fAudioGainRatio) {
		Log.i(TAG, "setAudioGainRatio " + fAudioGainRatio);
	}

	public int setPlaySpeedRatio(float speedRatio) {
		return mNativePlayer.setPlaySpeedRatio(mPlayerID, speedRatio);
	}

	public long getDuration() {
		return mNativePlayer.getDuration(mPlayerID);
	}

	public long getCurrentPostion() {
		return mNativePlayer.getCurrentPosition(mPlayerID);
	}

	public String getHlsTagInfo(String tagName) {
		return mNativePlayer.getHlsTagInfo(mPlayerID, tagName);
	}

	/** The whole source is read at open, so all that is left of it is buffered. */
	public long getPlayerBufferLen() {
		return getDuration() - getCurrentPostion();
	}

	public int getPlayingSliceNO() {
		return 0;
	}

	/** No subtitle is drawn, so there is no current subtitle text. */
	public String getCurrentSubText() {
		return null;
	}

	public int getLastErrNO() {
		return 0;
	}

	/** The size of the stream playing now, else the size the player was made with. */
	public int getVideoWidth() {
		int width = mNativePlayer.getIntParam(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_WIDTH);
		return width > 0 ? width : mWidth;
	}

	public int getVideoHeight() {
		int height = mNativePlayer.getIntParam(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_HEIGHT);
		return height > 0 ? height : mHeight;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	public boolean isPauseing() {
		return mIsPaused;
	}

	public boolean setExternalSubtitlePath(String path, String encodeType, int subtitleType) {
		Log.i(TAG, "setExternalSubtitlePath " + path + " " + encodeType + " " + subtitleType);
		if (null == path || !(path.startsWith("http") || new File(path).isFile())) {
			return false;
		}
		mSubtitles.add(new File(path).getName());
		return true;
	}

	public String[] getSubtitleList() {
		return mSubtitles.toArray(new String[0]);
	}

	public boolean setCurrentSubtitle(int index) {
		return index >= 0 && index < mSubtitles.size();
	}

	public String[] getAudioTrackList() {
		return mNativePlayer.getAudioTrackList(mPlayerID);
	}

	public boolean setCurrentAudioTrack(int index) {
		String[] tracks = getAudioTrackList();
		return tracks != null && index >= 0 && index < tracks.length;
	}
}
