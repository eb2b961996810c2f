package com.tencent.qqlive.mediaplayer.videoad;

import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * The ad module's entry at SDK start: starts the ad service once and tells it the assets path.
 */
public class VideoAdFactory {
	private static final String FILE_NAME = "VideoAdFactory.java";
	private static final String TAG = "MediaPlayerMgr";
	private static boolean mIsAdSdkInited = false;

	public static synchronized void initAdSdk() {
		// The synchronized flag makes AdView.init run once, even when several threads start the
		// SDK.
		if (mIsAdSdkInited) {
			return;
		}
		AdView.init(TencentVideo.getApplicationContext());
		// The flag is set only after init returns, so an init that throws is tried again on the
		// next call.
		mIsAdSdkInited = true;
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initAdSdk done");
	}

	public static void initAdAssets(String path) {
		// Not gated by initAdSdk; it may be called before or after it.
		AdView.setAssetsPath(path);
	}
}
