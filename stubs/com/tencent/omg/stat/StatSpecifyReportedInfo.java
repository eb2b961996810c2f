/*
 * Stand-in for the stats client's per-report options (com.tencent.omg.stat): the version and
 * channel an event is reported under.
 */
package com.tencent.omg.stat;

public class StatSpecifyReportedInfo {
	private String mVersion = "";
	private String mInstallChannel = "";

	public void setVersion(String version) {
		mVersion = version;
	}

	public void setInstallChannel(String installChannel) {
		mInstallChannel = installChannel;
	}

	@Override
	public String toString() {
		return "version=" + mVersion + " channel=" + mInstallChannel;
	}
}
