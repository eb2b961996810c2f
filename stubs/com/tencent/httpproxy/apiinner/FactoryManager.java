/*
 * Stand-in for the download proxy's factory (outside code, com.tencent.httpproxy). Once the proxy
 * is started (TencentDownloadProxy) it hands out the proxy's one play manager, null before that,
 * which keeps the next-vid preloads it is given and the user data. It has no P2P component and
 * no offline records, and says so; it plays nothing itself.
 */
package com.tencent.httpproxy.apiinner;

import android.content.Context;
import android.util.Log;

import com.tencent.httpproxy.api.TencentDownloadProxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FactoryManager {
	private static final String TAG = "DownloadProxy";
	private static final IPlayManager mPlayManager = new PlayManager();

	public static IPlayManager getPlayManager() {
		return TencentDownloadProxy.isInit() ? mPlayManager : null;
	}

	/**
	 * The proxy runs in the app's process.
	 */
	public static boolean getIsUseService() {
		return false;
	}

	private static class PlayManager implements IPlayManager {
		private final AtomicInteger mLastPlayId = new AtomicInteger(0);
		private final Map<Integer, String> mNextVids = new ConcurrentHashMap<Integer, String>();
		private Map<String, Object> mUserData = null;

		public int startOnlineOrOfflinePlay(Context context, int firstFormat, String cid, String vid, String defn,
				boolean isNeedCharge, boolean isDrm, int playFlag, IPlayListener listener,
				Map<String, String> proxyExtraMap, Map<String, String> extraRequestParamsMap) {
			Log.w(TAG, "startOnlineOrOfflinePlay " + vid + "." + defn + ": no P2P component, not played");
			return -1;
		}

		public int setNextVid(Context context, String vid, String def, boolean isCharge, boolean isNewFirst,
				boolean isHotSport, long startTime, long endTime, Map<String, String> requestExtParams,
				IPlayListener listener) {
			int playId = mLastPlayId.incrementAndGet();
			mNextVids.put(playId, vid + "." + def);
			Log.i(TAG, "setNextVid " + vid + "." + def + " " + requestExtParams + " -> " + playId);
			return playId;
		}

		public void stopPlay(int playId) {
			Log.i(TAG, "stopPlay " + playId + ": " + mNextVids.remove(playId));
		}

		public boolean isExistP2P() {
			Log.i(TAG, "isExistP2P: no P2P component");
			return false;
		}

		public boolean isOfflineRecord(String vid, String definition) {
			Log.i(TAG, "isOfflineRecord " + vid + "." + definition + ": no offline records");
			return false;
		}

		public long getRecordDuration(String vid, String definition) {
			Log.i(TAG, "getRecordDuration " + vid + "." + definition + ": no offline records");
			return 0;
		}

		public void setUserData(Map<String, Object> userData) {
			mUserData = userData;
			Log.i(TAG, "setUserData " + mUserData);
		}

		public void setAdvDownloadListener(IPlayListener listener) {
			Log.i(TAG, "setAdvDownloadListener " + listener);
		}
	}
}
