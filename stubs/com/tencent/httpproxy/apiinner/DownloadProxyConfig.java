/*
 * Stand-in for the download proxy's server config (outside code, com.tencent.httpproxy): it keeps
 * the player config the host hands it for the proxy and for its updater.
 */
package com.tencent.httpproxy.apiinner;

import android.util.Log;

public class DownloadProxyConfig {
	private static final String TAG = "DownloadProxy";
	private static final DownloadProxyConfig mInstance = new DownloadProxyConfig();
	private volatile String mServerConfig = "";
	private volatile String mUpdateServerConfig = "";

	public static DownloadProxyConfig getInstance() {
		return mInstance;
	}

	public void setServerConfig(String config) {
		mServerConfig = config;
		Log.i(TAG, "setServerConfig " + mServerConfig);
	}

	public void setUpdateServerConfig(String config) {
		mUpdateServerConfig = config;
		Log.i(TAG, "setUpdateServerConfig " + mUpdateServerConfig);
	}
}
