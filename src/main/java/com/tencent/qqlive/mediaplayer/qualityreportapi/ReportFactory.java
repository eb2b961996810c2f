package com.tencent.qqlive.mediaplayer.qualityreportapi;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.report.NewPlayerQualityReport;

public class ReportFactory {
	/**
	 * Always returns a new NewPlayerQualityReport; each call makes a separate instance.
	 */
	public static IReportBase createReporter(Context context) {
		return new NewPlayerQualityReport( context );
	}
}
