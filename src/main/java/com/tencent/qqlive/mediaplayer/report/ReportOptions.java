package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * Sets the stats service up at SDK start: the player version and channel that every event is
 * reported under.
 */
public class ReportOptions {
	private static final String FILE_NAME = "ReportOptions.java";
	private static final String TAG = "ReportOptions";

	public static void init(Context context) {
		// These are written into the shared object, so events reported before init do not carry
		// this version and channel.
		MtaOptions.mSpecifInfo.setVersion(PlayerStrategy.getPlayerVersion());
		MtaOptions.mSpecifInfo.setInstallChannel(PlayerStrategy.getPlayerChannelId());
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "stats options: " + MtaOptions.mSpecifInfo);
	}
}
