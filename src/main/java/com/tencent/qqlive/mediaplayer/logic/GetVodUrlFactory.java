/*
 * Chooses which IPlayManager fetches vod URLs: a new DownloadFacadeOnlyGetUrl that only gets URLs,
 * or the manager FactoryManager supplies. getDownloadManager sends a null video info to the
 * URL-only facade, and sends play type 8 or a set use_proxy flag to getPlayManager. getPlayManager
 * falls back to the facade when the factory returns null or reports no P2P. All methods are
 * static, keep no state, and never return null.
 */
package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import java.util.Map;

/**
 * 获取点播播放器实例
 */
public class GetVodUrlFactory {

	private static final String TAG = "MediaPlayermgr";
	private static final String FILE_NAME = "GetVodUrlFactory";


	/**
	 * 获取不进行缓存的播放器实例
	 */
	public static IPlayManager getDownloadUrlOnly() {
		return new DownloadFacadeOnlyGetUrl();
	}

	
	/**
	 * A fresh URL-only facade replaces a null factory result or a manager without P2P, so callers
	 * never get null back.
	 */
	private static IPlayManager getPlayManager() {
		IPlayManager playManager = FactoryManager.getPlayManager();
		if (null == playManager) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getPlayManager, FactoryManager.getPlayManager return null ");
			playManager = new DownloadFacadeOnlyGetUrl();
		} else {
			if(!playManager.isExistP2P())
			{
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getPlayManager, isExistP2P false ");
				playManager = new DownloadFacadeOnlyGetUrl();
			}
		}
		return playManager;
	}
	
		
	/**
	 * 获取IPlayManager实例,根据配置是否使用缓存使用不同的播放器
	 */
	public static IPlayManager getDownloadManager(
			TVK_PlayerVideoInfo videoInfo, String reqDefn) {
		IPlayManager playManager = null;

		if (null == videoInfo) {
			playManager = new DownloadFacadeOnlyGetUrl();
		} else {
			Map<String, String> params = videoInfo.getExtraRequestParamsMap();
			// drmType only feeds the log line below and stays empty when the map is null or has no
			// drm key.
			String drmType = "";
			if (null != params && params.containsKey("drm")) {
				drmType = params.get("drm");
			}
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getDownloadManager, use proxy: " + MediaPlayerConfig.PlayerConfig.use_proxy 
					+ "，drm: " + videoInfo.isDrm() + ",drmType: " + drmType);
			// Play type 8 takes the factory path whatever use_proxy says; any other type needs
			// use_proxy set.
			if (8 == videoInfo.getPlayType()) {
				playManager = getPlayManager();
			} else if (MediaPlayerConfig.PlayerConfig.use_proxy) {
				playManager = getPlayManager();
			} else {
				playManager = new DownloadFacadeOnlyGetUrl();
			}

		}
		return playManager;
	}
	

}
