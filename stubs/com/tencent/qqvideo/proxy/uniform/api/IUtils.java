// Stand-in for the video proxy's utils hook (outside code): the log and report calls the proxy
// makes back into the host app.
package com.tencent.qqvideo.proxy.uniform.api;

public interface IUtils {
	void javaUtilLog(int id, String tag, String content);

	void kvReport(String... reportInfo);

	void idKeyReport(String command, String proxyReportKey, String proxyReportValue);

	void httpproxyReport(String... reportInfo);

	void downloadCallBack(String callBackInfo);
}
