package com.tencent.qqlive.mediaplayer.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * URL helpers. changeDomainToIp, getContent and getBytes block on the network, so they are called
 * off the main thread. The URL helpers for reports give "" when there is no answer.
 */
public class HttpUtils {
	private static final String FILE_NAME = "HttpUtils.java";
	private static final String TAG = "MediaPlayerMgr";
	/**
	 * Used both for connecting and for each read, so a stalled server fails after 5 seconds
	 * without data, not 5 seconds in total.
	 */
	private static final int TIMEOUT_MS = 5000;

	/**
	 * The IP address that the URL's host resolves to, e.g. "http://localhost/a.m3u8" gives
	 * "127.0.0.1".
	 */
	public static String changeDomainToIp(String url) {
		try {
			// The lookup blocks. Any failure, a malformed URL included, gives "".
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
		// Everything after the first '?', with the fragment dropped: "a?x=1#top" leaves "x=1".
		String query = url.substring(url.indexOf('?') + 1);
		if (query.indexOf('#') >= 0) {
			query = query.substring(0, query.indexOf('#'));
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			// eq > 0 skips pairs without a name, and a pair without '=' never matches. If the name
			// repeats, the first one wins.
			if (eq > 0 && paramName.equals(pair.substring(0, eq))) {
				try {
					// A value that fails to decode, such as a stray '%', is returned as it stands.
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (Exception e) {
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}

	/**
	 * GETs the address and gives the reply's body (UTF-8), or null when the server answers with a
	 * status other than 200. Throws when the server can't be reached or the address is not one.
	 */
	public static String getContent(String url) throws IOException {
		byte[] body = getBytes(url);
		return null == body ? null : new String(body, "UTF-8");
	}

	/**
	 * The same as getContent, as bytes; an address other than http(s), such as a file URI, is read
	 * as it is.
	 */
	public static byte[] getBytes(String url) throws IOException {
		URLConnection conn = new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// Non-HTTP connections such as file URIs have no status and are treated as 200.
			int status = conn instanceof HttpURLConnection ? ((HttpURLConnection) conn).getResponseCode() : HttpURLConnection.HTTP_OK;
			if (HttpURLConnection.HTTP_OK != status) {
				QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getBytes, status " + status + ": " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 only at the end. A 0-byte read just loops.
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			// The connection is released on errors as well as on success.
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
}
