/*
 * Builds a live-info request address from ConfigUrl.live_info_url and the call's values, then
 * fetches it on the shared thread pool and parses the reply into a LiveProgInfo only to log its
 * play address; nothing is returned or kept.
 */
package com.tencent.qqlive.mediaplayer.live;

import android.content.Context;
import android.net.Uri;

import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the live-info address about a live programme and logs the programme info it gets.
 */
public class LiveGetInfo_V5 {
	private static final String FILE_NAME = "LiveGetInfo_V5.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * The context is not used; each call gives a new object that holds no state.
	 */
	public static LiveGetInfo_V5 create(Context context) {
		return new LiveGetInfo_V5();
	}

	/**
	 * Asks for the vid, definition, stream format and Dolby sound (and the extra request
	 * parameters) on a worker thread.
	 */
	public void preloadLiveInfo(TVK_UserInfo userInfo, final String vid, String defn, int streamFormat, boolean isDolby, Map<String, String> extraRequestParams) {
		// A null defn or userInfo becomes an empty value; dolby is sent as 1 or 0.
		Uri.Builder builder = Uri.parse(ConfigUrl.live_info_url).buildUpon()
				.appendQueryParameter("vid", vid)
				.appendQueryParameter("defn", null == defn ? "" : defn)
				.appendQueryParameter("fmt", String.valueOf(streamFormat))
				.appendQueryParameter("dolby", isDolby ? "1" : "0")
				.appendQueryParameter("uin", null == userInfo ? "" : userInfo.getUin());
		if (null != extraRequestParams) {
			// Extra parameters are appended after the fixed ones, so a key such as vid given here
			// appears twice in the query instead of replacing it.
			for (Map.Entry<String, String> param : extraRequestParams.entrySet()) {
				builder.appendQueryParameter(param.getKey(), param.getValue());
			}
		}
		final String url = builder.build().toString();
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "preloadLiveInfo, " + url);
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				try {
					String reply = HttpUtils.getContent(url);
					if (null == reply) {
						QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "preloadLiveInfo, no live info for " + vid);
						return;
					}
					// A reply without "url" makes this constructor throw, which the catch below
					// logs as a failure.
					LiveProgInfo info = new LiveProgInfo(new JSONObject(reply));
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "preloadLiveInfo, got live info for " + vid + ": " + info.getOriginalPlayUrl());
				} catch (Exception e) {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "preloadLiveInfo, failed for " + vid + ": " + e.toString());
				}
			}
		});
	}
}
