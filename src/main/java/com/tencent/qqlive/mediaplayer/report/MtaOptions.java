package com.tencent.qqlive.mediaplayer.report;

import com.tencent.omg.stat.StatSpecifyReportedInfo;

/**
 * The options handed to the stats service with every event; ReportOptions.init fills them.
 */
public class MtaOptions {
	/**
	 * One instance is shared by every event. ReportOptions.init sets its version and channel in
	 * place.
	 */
	static final StatSpecifyReportedInfo mSpecifInfo = new StatSpecifyReportedInfo();

	public static StatSpecifyReportedInfo getMtaSpecifInfo() {
		return mSpecifInfo;
	}
}
