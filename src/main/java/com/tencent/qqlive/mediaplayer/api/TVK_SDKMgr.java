package com.tencent.qqlive.mediaplayer.api;

import java.util.Map;

/**
 * The app's hooks into the SDK's log and log-report lines.
 */
public class TVK_SDKMgr {
	/**
	 * Gets every log line the library writes, with its level (10 error, 20 warning, 40 info, 50 debug).
	 */
	public interface OnLogListener {
		/**
		 * level is one of the values listed above.
		 */
		void onLog(int level, String tag, String msg);
	}

	/**
	 * Gets each log report the library hands on to the app.
	 */
	public interface OnLogReportListener {
		/**
		 * Called once for each report, with its keys and values.
		 */
		void onLogReport(Map<String, String> reportData);
	}
}
