package com.tencent.qqlive.mediaplayer.vr.vrlib.objects;

import android.content.Context;

/**
 * A 3D object for the VR renderer; MDObject3DHelper loads it off the caller's thread.
 */
public abstract class MDAbsObject3D {
    protected abstract void executeLoad(Context context);
}
