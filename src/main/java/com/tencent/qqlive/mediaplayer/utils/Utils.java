package com.tencent.qqlive.mediaplayer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Small shared helpers: handler messages, lenient number parsing, MD5, cookie values, the order
 * of definitions and the Activity behind a view.
 */
public class Utils {
	private static final String FILE_NAME = "Utils.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * Sends a message to the handler; a null handler is ignored.
	 */
	public static void sendMessage(Handler handler, int what, int arg1, int arg2, Object obj) {
		// A delay of 0 still queues the message; it never runs inline.
		sendMessageDelay(handler, what, arg1, arg2, obj, 0);
	}

	public static void sendMessageDelay(Handler handler, int what, int arg1, int arg2, Object obj, long delayMs) {
		if (null == handler) {
			return;
		}
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessageDelayed(msg, delayMs);
	}

	/**
	 * The number in the string (spaces around it allowed), or the default when there is none.
	 */
	public static int optInt(String s, int defaultValue) {
		try {
			// A null string or an out-of-range value such as "3000000000" gives the default.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long optLong(String s, long defaultValue) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits; "" for null.
	 */
	public static String getMd5(String s) {
		// UTF-8 makes the same string give the same hash on every device.
		return null == s ? "" : getMd5(s.getBytes(StandardCharsets.UTF_8));
	}

	public static String getMd5(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes two hex digits, e.g. 0x0a gives "0a", so the result is always
				// 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			QLogUtil.e(TAG, e);
			// A failure gives "", which never equals a real 32-digit MD5.
			return "";
		}
	}

	/**
	 * The value of a cookie in a "name=value; name2=value2" string, e.g. ("uin=o123; skey=x",
	 * "uin") gives "o123"; "" when the cookie is absent.
	 */
	public static String getValFromCookie(String cookie, String name) {
		if (null == cookie || null == name) {
			return "";
		}
		// The value keeps any '=' after the first, e.g. "a=b=c" gives "b=c". The first matching
		// name wins, and names are case-sensitive.
		for (String item : cookie.split(";")) {
			int eq = item.indexOf('=');
			// eq > 0 skips items with no '=' or with an empty name.
			if (eq > 0 && name.equals(item.substring(0, eq).trim())) {
				return item.substring(eq + 1).trim();
			}
		}
		return "";
	}

	/**
	 * Orders definitions msd < sd < hd (= mp4) < shd < fhd < uhd: positive when defA is the higher,
	 * 0 when equal, negative when lower. An empty, null or unknown name is below them all.
	 */
	public static int defLevelCompare(String defA, String defB) {
		// For example, ("shd", "hd") gives 21 - 16 = 5, and ("msd", "x") gives 6 - 0 = 6.
		return VcSystemInfo.getDefnLevel(defA) - VcSystemInfo.getDefnLevel(defB);
	}

	/**
	 * The Activity the view was made in, or null when its context holds none.
	 */
	public static Activity getActivity(View view) {
		Context context = (null == view) ? null : view.getContext();
		// Walks through wrappers such as theme wrappers down to the Activity. A context that is
		// not a wrapper, or a null view, ends the walk with null.
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getActivity, no Activity for the view");
		return null;
	}
}
