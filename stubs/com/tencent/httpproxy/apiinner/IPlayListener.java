/*
 * Stand-in for the download proxy's play listener (outside code, com.tencent.httpproxy): the
 * callbacks through which a play manager reports video info, progress and errors, and asks the
 * player for its state.
 */
package com.tencent.httpproxy.apiinner;

public interface IPlayListener {
	void onPlayInfoData(int flag, String line, PlayDataInfo info);

	void onPlayInfoData(int flag, Object info);

	void onPlayProgress(long totalSize, long currentDownlaodSize);

	void onPlayError(int opt);

	void onPlayInfoError(int flag, int errType, String error);

	long getPlayerBufferLength();

	long getCurrentPosition();

	int getCurrentPlayClipNo();

	long getAdvRemainTime();

	void onCurrentPlayClipDownLoadFinish(int currentPlayClipNo, int errCode);

	void onCurrentPlayClipConnectFailed(int currentPlayClipNo);

	void onCurrentPlayClipConnectSuccess(int currentPlayClipNo);

	void onPlayError(int playId, int errorGlobalCode, String errorCodeStr);

	void onCurrentVideoAllDownloadFinish(int downloadFlag);

	void onLoopVideoStartPlay(String id);

	void onLoopAdvStartPlay(String id);

	void onPlayByUrlError(String dtsUrl, String headerStr);

	void onPlayRequestError(String vid, int vodErrCode);

	Object onPlayCallback(int msgType, Object input, Object extraInput, Object extraOutput);

	void onCurrentPlayCDNURLCallBack(int playId, String url);
}
