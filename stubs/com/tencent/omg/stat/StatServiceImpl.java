/*
 * Stand-in for the stats client (com.tencent.omg.stat.StatServiceImpl). There is no stats server
 * here: each custom event is written to android.util.Log, one key=value a line after the event
 * id, and nothing else.
 */
package com.tencent.omg.stat;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class StatServiceImpl {
	public static final String TAG = "StatService";

	public static void trackCustomKVEvent(Context context, String eventId, Properties props, StatSpecifyReportedInfo info) {
		StringBuilder msg = new StringBuilder(eventId).append(" (").append(info).append(')');
		for (Map.Entry<Object, Object> entry : new TreeMap<Object, Object>(props).entrySet()) {
			msg.append('\n').append(entry.getKey()).append('=').append(entry.getValue());
		}
		Log.i(TAG, msg.toString());
	}
}
