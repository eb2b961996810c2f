/*
 * Declares the calls a player makes into a quality reporter over one play session. They cover
 * entry with user, video and definition details, the URL fetch, pre-roll ad steps, prepare, start,
 * buffering, retries, stop, completion, errors, background and foreground, then release.
 */
package com.tencent.qqlive.mediaplayer.qualityreportapi;

import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;

/**
 * A quality reporter as a player drives it: the session it plays and the player's state changes.
 */
public interface IReportBase {
	void init();

	/**
	 * Takes the last definition, the start position and end skip in milliseconds, and whether this
	 * entry is a definition switch.
	 */
	void enterPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String lastDefinition, long startPostionMilsec, long skipEndMilsec, boolean isSwitchDef);

	void setLiveProgInfo(LiveProgInfo progInfo);

	void startFectchUrl();

	void finishFectchUrl();

	void preADAfterFetchPlayUrl();

	void preADfinishPlay(int playTime);

	void playWithGetVinfoRet();

	void onPreparedIgnoreSwitchDefinition();

	void onPrepared(int model, int what, int dwErrorCode, int extra, String detailInfo);

	void start();

	void startLivePeriodReport();

	void onPlayStartBuffering();

	void onPlayEndOfBuffering();

	void retryConnect(int index);

	void stop();

	void onPlayCompletion();

	void callOnError(int model, int what, int dwErrorCode, int extra, String detailInfo, String newErrCode);

	void enterBackground();

	void returnForeground();

	void release();
}
