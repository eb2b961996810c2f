/*
 * Base adapter for IPlayListener whose callbacks all have empty bodies and whose queries return 0
 * or null. A subclass therefore overrides only the events it cares about. onPlayInfoError is the
 * one method left abstract, so every subclass must handle info errors. It also declares an
 * onPlayInfoData overload taking a VideoInfo, which subclasses such as IGetVideoInfoOut override.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.PlayDataInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

public abstract class IGetVideoVinfo implements IPlayListener {
	
	@Override
	public void onPlayInfoData(int flag, String line, PlayDataInfo info) {

	}

	@Override
	public void onPlayInfoData(int flag, Object info) {

	}
	
	public void onPlayInfoData(int flag, VideoInfo info) {

	}
	
	@Override
	public void onPlayProgress(long totalSize, long currentDownlaodSize) {

	}

	@Override
	public void onPlayError(int opt) {

	}
	
	/**
	 * Redeclared abstract here so that, unlike every other callback, this one gets no default
	 * body.
	 */
	@Override
	public abstract void onPlayInfoError(int flag, int errType, String error);
	
	/**
	 * This query and the three that follow return 0, so a listener that does not override them
	 * reports no buffer, position, clip number or remaining ad time.
	 */
	@Override
	public long getPlayerBufferLength() {
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public int getCurrentPlayClipNo() {
		return 0;
	}

	@Override
	public long getAdvRemainTime() {
		return 0;
	}

	@Override
	public void onCurrentPlayClipDownLoadFinish(int currentPlayClipNo,
			int errCode) {

	}

	@Override
	public void onCurrentPlayClipConnectFailed(int currentPlayClipNo) {
		
	}

	@Override
	public void onCurrentPlayClipConnectSuccess(int currentPlayClipNo) {
		
	}

	@Override
	public void onPlayError(int playId, int errorGlobalCode, String errorCodeStr) {
		
	}

	@Override
	public void onCurrentVideoAllDownloadFinish(int downloadFlag) {
		
	}

	@Override
	public void onLoopVideoStartPlay(String id) {
		
	}
	
	@Override
	public void onLoopAdvStartPlay(String id) {
		
	}
	
	/**
	 * 按地址播放失败错误回调
	 */
	@Override
	public void onPlayByUrlError(String dtsUrl, String headerStr) {
	}
	
	/**
	 * 获取播放地址失败错误回调
	 */
	@Override
	public void onPlayRequestError(String vid, int vodErrCode){
	}

	/**
	 * Returns null for every message type unless a subclass overrides it.
	 */
	@Override
	public Object onPlayCallback(int msgType, Object input, Object extraInput, Object extraOutput) {
		return null;
	}

	@Override
	public void onCurrentPlayCDNURLCallBack(int playId, String url) {

	}
}
