package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import org.json.JSONObject;

/**
 * Asks the server time address for the server's clock ({"server_time": seconds}) and logs it.
 */
public class ServerTimeProcessor {
	private static final String FILE_NAME = "ServerTimeProcessor.java";
	private static final String TAG = "MediaPlayerMgr";
	private static ServerTimeProcessor mInstance = null;

	/**
	 * Created lazily under the class lock, so there is one instance only.
	 */
	public static synchronized ServerTimeProcessor getInstance() {
		if (null == mInstance) {
			mInstance = new ServerTimeProcessor();
		}
		return mInstance;
	}

	/**
	 * Asks the server on the calling thread, which is not the main thread.
	 */
	public void execute() {
		try {
			// Blocks on the network until the reply arrives.
			String reply = HttpUtils.getContent(ConfigUrl.time_url);
			if (null == reply) {
				return;
			}
			// Seconds to ms, e.g. 1000 s gives 1000000 ms. A missing or non-numeric field throws
			// and is logged as a warning. The value is only logged, never kept.
			long serverTime = new JSONObject(reply).getLong("server_time") * 1000;
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "execute, server time: " + serverTime);
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "execute, no server time: " + e.toString());
		}
	}
}
