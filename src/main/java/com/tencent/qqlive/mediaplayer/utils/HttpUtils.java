package com.tencent.qqlive.mediaplayer.utils;

import java.net.InetAddress;
import java.net.URL;
import java.net.URLDecoder;

/**
 * URL helpers for reports. changeDomainToIp does a blocking DNS lookup, so it is called off the
 * main thread. Both give "" when there is no answer.
 */
public class HttpUtils {
	private static final String FILE_NAME = "HttpUtils.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * The IP address that the URL's host resolves to, e.g. "http://localhost/a.m3u8" gives
	 * "127.0.0.1".
	 */
	public static String changeDomainToIp(String url) {
		try {
			return InetAddress.getByName(new URL(url).getHost()).getHostAddress();
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "changeDomainToIp failed: " + e.toString());
			return "";
		}
	}

	/**
	 * The decoded value of a query parameter, e.g. ("http://h/a?cdn=zijian&b=1", "cdn") gives
	 * "zijian".
	 */
	public static String getHttpRequestParamValue(String url, String paramName) {
		if (null == url || null == paramName || url.indexOf('?') < 0) {
			return "";
		}
		String query = url.substring(url.indexOf('?') + 1);
		if (query.indexOf('#') >= 0) {
			query = query.substring(0, query.indexOf('#'));
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && paramName.equals(pair.substring(0, eq))) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (Exception e) {
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}
}
