/*
 * Concrete listener whose VideoInfo result, info-error and both play-error callbacks all do
 * nothing, usable wherever an IGetVideoVinfo is needed.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

public class IGetVideoInfoOut extends IGetVideoVinfo {

	@Override
	public void onPlayInfoData(int flag, VideoInfo info) {
	}
	
	@Override
	public void onPlayInfoError(int flag, int errType, String error) {
	}
    
	
	@Override
	public void onPlayError(int opt){
		
	}
	
	@Override
	public void onPlayError(int opt,int errCode, String Url){
		
	}

}
