/*
 * Checks that ReportFactory.createReporter returns a NewPlayerQualityReport and builds a distinct
 * instance on every call.
 */
package com.tencent.qqlive.mediaplayer.qualityreportapi;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.report.NewPlayerQualityReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportFactoryTest {
	@Test
	public void createsANewQualityReporterEachCall() {
		IReportBase first = ReportFactory.createReporter(RuntimeEnvironment.getApplication());
		assertTrue(first instanceof NewPlayerQualityReport);
		// assertNotSame compares references, so one shared instance returned twice would fail.
		assertNotSame(first, ReportFactory.createReporter(RuntimeEnvironment.getApplication()));
	}
}
