/*
 * Stand-in for the module updater's log hook (outside code, com.tencent.moduleupdate). Log levels
 * are Android's, 2 verbose to 6 error.
 */
package com.tencent.moduleupdate;

public interface IModuleUpdateLog {
	void printLog(String fileName, int dLine, int dLeve, String pszTag, String message);
}
