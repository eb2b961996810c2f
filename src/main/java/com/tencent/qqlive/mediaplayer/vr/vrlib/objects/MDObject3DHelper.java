/*
 * Loads a 3D object off the caller's thread: each call starts a new thread named TVK_vrloadobj
 * that runs executeLoad, then the optional completion callback.
 */
package com.tencent.qqlive.mediaplayer.vr.vrlib.objects;

import android.content.Context;

public class MDObject3DHelper {

    public static void loadObj(final Context context, final MDAbsObject3D object3D) {
        loadObj(context, object3D, null);
    }

    public static void loadObj(final Context context, final MDAbsObject3D object3D, final LoadComplete loadComplete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                object3D.executeLoad(context);
                if (loadComplete != null) {
                    loadComplete.onComplete(object3D);
                }
            }
        }, "TVK_vrloadobj").start();
    }

    /**
     * onComplete runs on that loader thread, not the caller's.
     */
    public interface LoadComplete {
        void onComplete(MDAbsObject3D obj);
    }

}
