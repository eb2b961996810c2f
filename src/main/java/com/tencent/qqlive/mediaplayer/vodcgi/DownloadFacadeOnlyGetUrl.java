package com.tencent.qqlive.mediaplayer.vodcgi;

import android.content.Context;
import android.net.Uri;

import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The play manager used when the download proxy is absent, has no P2P or is not wanted: it only
 * asks the video-info address about a video and hands the answer to the listener. It downloads,
 * preloads and keeps nothing.
 */
public class DownloadFacadeOnlyGetUrl implements IPlayManager {
	private static final String FILE_NAME = "DownloadFacadeOnlyGetUrl.java";
	private static final String TAG = "MediaPlayerMgr";

	// errType of onPlayInfoError: the server can't be reached
	public static final int ERR_NETWORK = 1;
	// errType of onPlayInfoError: the server has no such video, or its reply is not understood
	public static final int ERR_SERVER = 2;

	/**
	 * Static, so play ids are unique across all instances; they start at 1 and never equal -1 from
	 * setNextVid.
	 */
	private static final AtomicInteger mLastPlayId = new AtomicInteger(0);
	// the lookups not yet answered nor stopped, by play id
	private final Map<Integer, IPlayListener> mListeners = new ConcurrentHashMap<Integer, IPlayListener>();

	/**
	 * Asks for the vid, definition and format (and the extra request parameters) on a worker
	 * thread, which then calls onPlayInfoData(playId, VideoInfo) or onPlayInfoError(playId,
	 * errType, message), unless stopPlay(playId) came first.
	 */
	@Override
	public int startOnlineOrOfflinePlay(Context context, int firstFormat, String cid, String vid, final String defn,
			boolean isNeedCharge, boolean isDrm, int playFlag, IPlayListener listener,
			Map<String, String> proxyExtraMap, Map<String, String> extraRequestParamsMap) {
		final int playId = mLastPlayId.incrementAndGet();
		Uri.Builder builder = Uri.parse(ConfigUrl.vinfo_url).buildUpon()
				.appendQueryParameter("vid", vid)
				.appendQueryParameter("defn", null == defn ? "" : defn)
				.appendQueryParameter("fmt", String.valueOf(firstFormat));
		if (null != extraRequestParamsMap) {
			for (Map.Entry<String, String> param : extraRequestParamsMap.entrySet()) {
				// Extra params are appended after vid, defn and fmt. A key equal to one of those
				// is added a second time, not replaced.
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		final String url = builder.build().toString();
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "startOnlineOrOfflinePlay, playId: " + playId + ", " + url);
		// The listener is registered before the job is queued, so even a fast answer finds it. A
		// null listener throws here, because ConcurrentHashMap takes no null values.
		mListeners.put(playId, listener);
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				VideoInfo info = null;
				// An exception before a reply arrives stays ERR_NETWORK. Once a reply is in, a
				// null reply, bad JSON or a failed VideoInfo parse is ERR_SERVER.
				int errType = ERR_NETWORK;
				String error = "";
				try {
					String reply = HttpUtils.getContent(url);
					errType = ERR_SERVER;
					error = "no video info";
					if (null != reply) {
						info = new VideoInfo(new JSONObject(reply), defn);
					}
				} catch (Exception e) {
					error = e.toString();
				}
				// remove, not get, so each lookup is answered at most once, and a racing stopPlay
				// either wins entirely or loses entirely. The listener is called on the worker
				// thread.
				IPlayListener target = mListeners.remove(playId);
				if (null == target) {
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "playId " + playId + " stopped, answer dropped");
				} else if (null != info) {
					target.onPlayInfoData(playId, info);
				} else {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "playId " + playId + ", error " + errType + ": " + error);
					target.onPlayInfoError(playId, errType, error);
				}
			}
		});
		return playId;
	}

	/**
	 * Preloads nothing, so gives no play id.
	 */
	@Override
	public int setNextVid(Context context, String vid, String def, boolean isCharge, boolean isNewFirst,
			boolean isHotSport, long startTime, long endTime, Map<String, String> requestExtParams,
			IPlayListener listener) {
		// -1 is never a real play id.
		return -1;
	}

	@Override
	public void stopPlay(int playId) {
		// Drops only the answer; a request already sent still runs to its end.
		mListeners.remove(playId);
	}

	@Override
	public boolean isExistP2P() {
		return false;
	}

	@Override
	public boolean isOfflineRecord(String vid, String definition) {
		return false;
	}

	@Override
	public long getRecordDuration(String vid, String definition) {
		return 0;
	}

	@Override
	public void setUserData(Map<String, Object> userData) {
	}

	@Override
	public void setAdvDownloadListener(IPlayListener listener) {
	}
}
