/*
 * Stand-in for the module updater (outside code, com.tencent.moduleupdate), which would fetch
 * newer libraries as the server config says: it keeps the context and the config it is given and
 * logs them; it has no library to update.
 */
package com.tencent.moduleupdate;

import android.content.Context;

public class UpdateLibHelper {
	private static final String FILE_NAME = "UpdateLibHelper.java";
	private static Context mContext = null;
	private static String mServerConfig = "";

	public static synchronized void initUpdateLib(Context context) {
		mContext = context;
		ModuleUpdateLog.i(FILE_NAME, "initUpdateLib " + mContext.getPackageName() + ": no library to update");
	}

	public static synchronized void setServerConfig(String config, Context context) {
		mServerConfig = config;
		mContext = context;
		ModuleUpdateLog.i(FILE_NAME, "setServerConfig " + mServerConfig);
	}
}
