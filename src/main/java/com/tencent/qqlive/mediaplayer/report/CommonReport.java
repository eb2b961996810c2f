/*
 * Builds the common report fields into a new ReportProperties. It reads them from TencentVideo,
 * VcSystemInfo, PlayerStrategy and the platform Build constants.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

/**
 * The common fields every report carries: app, device, network, user and player version.
 */
public class CommonReport {
	/**
	 * A fresh set on each call, read at the time of the call.
	 */
	public static ReportProperties getRequiredReportValue() {
		// The application context is used only for the app version and network type lookups below.
		Context context = TencentVideo.getApplicationContext();
		// put turns each value into text and stores null as "", so a missing guid or uin shows as
		// an empty field, not a failure.
		ReportProperties rp = new ReportProperties();
		rp.put(ReportKeys.common.COMMON_APPVER, VcSystemInfo.getAppVersionName(context));
		rp.put(ReportKeys.common.COMMON_NETTYPE, VcSystemInfo.getNetWorkType(context));
		rp.put(ReportKeys.common.COMMON_APP_PACKAGE, TencentVideo.getPackageName());
		rp.put(ReportKeys.common.COMMON_GUID, TencentVideo.getStaGuid());
		rp.put(ReportKeys.common.COMMON_QQ, TencentVideo.getUin());
		rp.put(ReportKeys.common.COMMON_OSVER, Build.VERSION.RELEASE);
		rp.put(ReportKeys.common.COMMON_OSVER_INT, VcSystemInfo.getOsVerInt());
		rp.put(ReportKeys.common.COMMON_OS_BUILD_DISPLAY, Build.DISPLAY);
		rp.put(ReportKeys.common.COMMON_DEVMODEL, Build.MODEL);
		rp.put(ReportKeys.common.COMMON_PLAYER_VER, PlayerStrategy.getPlayerVersion());
		// Milliseconds since the epoch, taken now, so each set is stamped with the moment it was
		// built.
		rp.put(ReportKeys.common.COMMON_CURRENT_TIME, System.currentTimeMillis());
		return rp;
	}
}
