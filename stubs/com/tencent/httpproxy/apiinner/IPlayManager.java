/*
 * Stand-in for the download proxy's play manager interface (outside code, com.tencent.httpproxy):
 * the calls the project makes on a play manager, the proxy's own or the project's URL-only facade.
 */
package com.tencent.httpproxy.apiinner;

import android.content.Context;

import java.util.Map;

public interface IPlayManager {
	/**
	 * Looks the video up and reports through the listener; gives the play id it reports under.
	 */
	int startOnlineOrOfflinePlay(Context context, int firstFormat, String cid, String vid, String defn,
			boolean isNeedCharge, boolean isDrm, int playFlag, IPlayListener listener,
			Map<String, String> proxyExtraMap, Map<String, String> extraRequestParamsMap);

	/**
	 * Queues the next video for preloading; gives its play id.
	 */
	int setNextVid(Context context, String vid, String def, boolean isCharge, boolean isNewFirst,
			boolean isHotSport, long startTime, long endTime, Map<String, String> requestExtParams,
			IPlayListener listener);

	void stopPlay(int playId);

	boolean isExistP2P();

	boolean isOfflineRecord(String vid, String definition);

	long getRecordDuration(String vid, String definition);

	void setUserData(Map<String, Object> userData);

	void setAdvDownloadListener(IPlayListener listener);
}
