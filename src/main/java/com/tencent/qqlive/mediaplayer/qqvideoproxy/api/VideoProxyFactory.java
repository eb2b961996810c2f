package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

import com.tencent.qqvideo.proxy.uniform.VideoProxyCore;

/**
 * Hands out the one video proxy of the process.
 */
public class VideoProxyFactory {
	private static IVideoProxy mVideoProxy = null;

	/**
	 * This is synchronized so two threads on first use cannot create two proxies.
	 */
	public static synchronized IVideoProxy createVideoProxy() {
		if (null == mVideoProxy) {
			mVideoProxy = new VideoProxyCore();
		}
		return mVideoProxy;
	}
}
