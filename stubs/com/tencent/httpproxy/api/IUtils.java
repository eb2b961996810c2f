/*
 * Stand-in for the download proxy's host hook (outside code, com.tencent.httpproxy): the log and
 * the values the proxy asks of the host app. Log levels are Android's, 2 verbose to 6 error.
 */
package com.tencent.httpproxy.api;

public interface IUtils {
	void printLog(String fileName, int dLine, int dLeve, String pszTag, String message);

	int getEncryptVer();

	String getStaGuid();

	String getPlayerVersion();

	String getPlatfrom();

	String getOnlineSdtfrom();

	String getHostConfig();

	String getAppVer();

	boolean isAuthorized();

	int getDownloadType();

	int getOTTFlag();
}
