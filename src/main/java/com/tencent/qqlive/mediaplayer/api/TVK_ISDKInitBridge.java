/*
 * Declares the SDK start-up and setting calls that the public facade forwards to: two init forms,
 * one also taking a guid, queries for authorization, version, platform and ad chid, setters for
 * host config, guid, debug, log listeners and upc.
 */
package com.tencent.qqlive.mediaplayer.api;

import android.content.Context;

/**
 * The SDK's start and settings as the public facade reaches them (wrapper.SDKMgrWrapper).
 */
public interface TVK_ISDKInitBridge {
	void initSdk(Context context, String appkey, String uin);

	void initSdkWithGuid(Context context, String appkey, String uin, String guid);

	void setOnLogListener(TVK_SDKMgr.OnLogListener lis);

	boolean isAuthorized();

	String getSdkVersion();

	String getPlatform();

	String getAdChid();

	void setHostConfigBeforeInitSDK(String config);

	void setGuid(String guid);

	void setDebugEnable(boolean flag);

	void setExtraMapInfo(String key, Object value);

	void setOnLogReportListener(TVK_SDKMgr.OnLogReportListener listener);

	void setUpc(String upc);

	void deInitDownload();

	int cleanStorage(Context context);
}
