/*
 * Stand-in for the ckey generator (outside code, com.tencent.qqlive.ck), which signs play requests:
 * it keeps the guid it is started with; it makes no key.
 */
package com.tencent.qqlive.ck;

import android.content.Context;
import android.util.Log;

public class CKeyFacade {
	private static final String TAG = "CKeyFacade";
	private static final CKeyFacade mInstance = new CKeyFacade();
	private String mGuid = "";

	public static CKeyFacade instance() {
		return mInstance;
	}

	public synchronized void init(Context context, String guid) {
		mGuid = guid;
		Log.i(TAG, "init, guid " + mGuid);
	}
}
