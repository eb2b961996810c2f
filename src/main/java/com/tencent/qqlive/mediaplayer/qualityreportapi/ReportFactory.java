package com.tencent.qqlive.mediaplayer.qualityreportapi;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.qualityreport.ReportMgr;

public class ReportFactory {
	/**
	 * Always returns a new ReportMgr; each call makes a separate instance.
	 */
	public static IReportBase createReporter(Context context) {
		return new ReportMgr( context );
	}
}
