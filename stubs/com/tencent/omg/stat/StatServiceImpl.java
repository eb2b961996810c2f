/*
 * Stand-in for the stats client (com.tencent.omg.stat.StatServiceImpl). There is no stats server
 * here: each custom event is written to android.util.Log with its key/values, and nothing else.
 */
package com.tencent.omg.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;
import java.util.TreeMap;

public class StatServiceImpl {
	public static final String TAG = "StatService";

	public static void trackCustomKVEvent(Context context, String eventId, Properties props, StatSpecifyReportedInfo info) {
		Log.i(TAG, eventId + " " + new TreeMap<Object, Object>(props) + " (" + info + ")");
	}
}
