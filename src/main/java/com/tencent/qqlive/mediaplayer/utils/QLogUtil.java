package com.tencent.qqlive.mediaplayer.utils;

import android.util.Log;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;

/**
 * The library's log: writes each line to android.util.Log by level and hands it to the app's
 * listener when one is set. Levels: 10 error, 20 warning, 40 info, 50 debug.
 */
public class QLogUtil {
	private static final String PREFIX = "MediaPlayerMgr";
	private static boolean mIsDebug = true;
	private static volatile TVK_SDKMgr.OnLogListener mLogListener = null;

	public static void setDebugEnable(boolean isDebug) {
		mIsDebug = isDebug;
	}

	public static void setOnLogLisener(TVK_SDKMgr.OnLogListener listener) {
		mLogListener = listener;
	}

	public static void printTag(String fileName, int line, int level, String tag, String msg) {
		String text = "[" + fileName + ":" + line + "] " + msg;
		// The volatile field is read once, so a concurrent setOnLogLisener(null) cannot clear it
		// between the check and the call.
		TVK_SDKMgr.OnLogListener listener = mLogListener;
		if (null != listener) {
			// The listener gets every line at every level, even with debug off.
			listener.onLog(level, tag, text);
		}
		// With debug off, only errors and warnings (level 20 or below) reach logcat.
		if (!mIsDebug && level > 20) {
			return;
		}
		String logTag = PREFIX + "[" + tag + "]";
		// A level between the named ones goes to the next one up, e.g. 30 logs as info.
		if (level <= 10) {
			Log.e(logTag, text);
		} else if (level <= 20) {
			Log.w(logTag, text);
		} else if (level <= 40) {
			Log.i(logTag, text);
		} else {
			Log.d(logTag, text);
		}
	}

	public static void e(String tag, Throwable t) {
		printTag("", 0, 10, tag, Log.getStackTraceString(t));
	}

	public static void i(String tag, String msg) {
		printTag("", 0, 40, tag, msg);
	}
}
