package com.tencent.qqlive.mediaplayer.vodcgi;

import android.os.SystemClock;

import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import org.json.JSONObject;

/**
 * Asks the server time address for the server's clock ({"server_time": seconds}) and keeps it,
 * so the server time can be told later from the time passed since.
 */
public class ServerTimeProcessor {
	private static final String FILE_NAME = "ServerTimeProcessor.java";
	private static final String TAG = "MediaPlayerMgr";
	private static ServerTimeProcessor mInstance = null;

	private long mServerTime = 0;
	private long mElapsedAtServerTime = 0;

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
			String reply = HttpUtils.getContent(ConfigUrl.time_url);
			if (null == reply) {
				return;
			}
			long serverTime = new JSONObject(reply).getLong("server_time") * 1000;
			synchronized (this) {
				mServerTime = serverTime;
				mElapsedAtServerTime = SystemClock.elapsedRealtime();
			}
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "execute, server time: " + serverTime);
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "execute, no server time: " + e.toString());
		}
	}

	/**
	 * The server's time now in ms, 0 while the server has not told it.
	 */
	public synchronized long getServerTime() {
		return 0 == mServerTime ? 0 : mServerTime + SystemClock.elapsedRealtime() - mElapsedAtServerTime;
	}
}
