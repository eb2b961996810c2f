/*
 * Stand-in for the download proxy's start (outside code, com.tencent.httpproxy): it keeps the
 * context, uin and host hook it is given, starts (in process or as a service) once it has a
 * context, and logs through the hook what the host tells it. Once started, FactoryManager hands
 * out its play manager.
 */
package com.tencent.httpproxy.api;

import android.content.Context;

public class TencentDownloadProxy {
	private static final String TAG = "DownloadProxy";
	private static Context mContext = null;
	private static String mUin = "";
	private static IUtils mUtils = null;
	private static volatile boolean mIsInit = false;

	public static synchronized void init(Context context, String uin, IUtils utils, Object callback) {
		setUtils(utils, uin, callback);
		setApplicationContext(context);
		start("in process");
	}

	public static synchronized void setUtils(IUtils utils, String uin, Object callback) {
		mUtils = utils;
		mUin = uin;
	}

	public static synchronized void setApplicationContext(Context context) {
		mContext = context;
	}

	public static synchronized void initServiceDownload() {
		start("as a service");
	}

	public static boolean isInit() {
		return mIsInit;
	}

	private static void start(String how) {
		mIsInit = null != mContext;
		if (mIsInit && null != mUtils) {
			mUtils.printLog("TencentDownloadProxy.java", 0, 4, TAG, "started " + how + ": uin " + mUin
					+ ", guid " + mUtils.getStaGuid() + ", platform " + mUtils.getPlatfrom() + ", sdtfrom "
					+ mUtils.getOnlineSdtfrom() + ", player " + mUtils.getPlayerVersion() + ", app "
					+ mUtils.getAppVer() + ", authorized " + mUtils.isAuthorized() + ", download type "
					+ mUtils.getDownloadType() + ", ott " + mUtils.getOTTFlag() + ", encrypt "
					+ mUtils.getEncryptVer() + ", host config " + mUtils.getHostConfig());
		}
	}
}
