package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main thread, shared by the VR parts (sensor events are delivered on it).
 */
public class MDMainHandler {
    private static Handler mHandler = null;

    /**
     * Synchronized so callers on different threads all get the one Handler, never two.
     */
    public static synchronized Handler sharedHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
