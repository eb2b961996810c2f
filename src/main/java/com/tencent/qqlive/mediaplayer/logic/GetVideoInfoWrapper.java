package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

/**
 * Hands a play manager's video-info callbacks on to an IGetVideoInfoOut: the answer as
 * onPlayInfoData(int, VideoInfo), the info errors as they come.
 */
public class GetVideoInfoWrapper extends IGetVideoVinfo {
	private static final String FILE_NAME = "GetVideoInfoWrapper.java";
	private static final String TAG = "MediaPlayerMgr";

	private final IGetVideoInfoOut mGetVideoInfoOut;

	public GetVideoInfoWrapper(IGetVideoInfoOut getVideoInfoOut) {
		mGetVideoInfoOut = getVideoInfoOut;
	}

	@Override
	public void onPlayInfoData(int flag, Object info) {
		// Any other object, null included, is logged and dropped; the out listener hears nothing
		// for this flag.
		if (info instanceof VideoInfo) {
			mGetVideoInfoOut.onPlayInfoData(flag, (VideoInfo) info);
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "onPlayInfoData, not a video info: " + info);
		}
	}

	@Override
	public void onPlayInfoError(int flag, int errType, String error) {
		// The flag, the error type and the message are passed on unchanged.
		mGetVideoInfoOut.onPlayInfoError(flag, errType, error);
	}
}
