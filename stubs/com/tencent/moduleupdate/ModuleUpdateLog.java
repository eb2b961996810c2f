/*
 * Stand-in for the module updater's log (outside code, com.tencent.moduleupdate): it writes through
 * the host's hook once one is set, and drops lines before that.
 */
package com.tencent.moduleupdate;

public class ModuleUpdateLog {
	private static volatile IModuleUpdateLog mUtils = null;

	public static void setUtils(IModuleUpdateLog utils) {
		mUtils = utils;
	}

	static void i(String fileName, String message) {
		IModuleUpdateLog utils = mUtils;
		if (null != utils) {
			utils.printLog(fileName, 0, 4, "ModuleUpdate", message);
		}
	}
}
