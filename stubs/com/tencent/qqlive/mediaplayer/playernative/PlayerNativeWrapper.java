/*
 * Stand-in for the native player core's wrapper (playernative, a JNI library not at hand): the
 * one per-process instance, always available because nothing native has to load.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.util.Log;

public class PlayerNativeWrapper {
	private static final String TAG = "PlayerNative";
	private static PlayerNativeWrapper mInstance = null;

	private PlayerNativeWrapper() {
	}

	public static synchronized PlayerNativeWrapper GetPlayerInstance(Context context) {
		if (null == mInstance) {
			Log.i(TAG, "GetPlayerInstance: native player stand-in ready");
			mInstance = new PlayerNativeWrapper();
		}
		return mInstance;
	}
}
