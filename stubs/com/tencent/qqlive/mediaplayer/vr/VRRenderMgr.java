/*
 * Stand-in for the VR (panorama) GL renderer. It keeps what it is given (as GLRenderMgr), logs it
 * and the VR settings with android.util.Log and draws nothing. It starts the project's own VR
 * parts: its VRSensorListener follows enableGypsensor and hands the head-rotation matrix on to
 * VRRenderBase, and its sphere is loaded through MDObject3DHelper.
 */
package com.tencent.qqlive.mediaplayer.vr;

import android.content.Context;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.renderview.GLRenderMgr;
import com.tencent.qqlive.mediaplayer.vr.sensor.IRefreshCallback;
import com.tencent.qqlive.mediaplayer.vr.sensor.VRSensorListener;
import com.tencent.qqlive.mediaplayer.vr.vrlib.objects.MDAbsObject3D;
import com.tencent.qqlive.mediaplayer.vr.vrlib.objects.MDObject3DHelper;

public class VRRenderMgr extends GLRenderMgr implements IRefreshCallback {
    private final VRSensorListener mSensorListener;

    public VRRenderMgr(Context context, Object surfaceOrHolder, int w, int h) {
        super(surfaceOrHolder, w, h);
        mSensorListener = new VRSensorListener(context, this);
        MDObject3DHelper.loadObj(context, new Sphere());
    }

    @Override
    public void stopRender() {
        mSensorListener.stop();
        super.stopRender();
    }

    @Override
    public void changeVrViewType(int pattern) {
        Log.i(TAG, "changeVrViewType " + pattern);
    }

    @Override
    public void doRotate(float deltaX, float deltaY, float deltaZ) {
        Log.i(TAG, "doRotate " + deltaX + "," + deltaY + "," + deltaZ);
    }

    @Override
    public void enableGypsensor(boolean enable) {
        boolean started = enable && mSensorListener.start();
        if (!enable) {
            mSensorListener.stop();
        }
        Log.i(TAG, "enableGypsensor " + enable + ", sensor started: " + started);
    }

    @Override
    public void enableAntiDis(boolean enable) {
        Log.i(TAG, "enableAntiDis " + enable);
    }

    @Override
    public void enableEyeControl(boolean enable) {
        Log.i(TAG, "enableEyeControl " + enable);
    }

    /** The renderer would run it on its GL thread before the next frame; nothing draws here. */
    @Override
    public void updateSensorRun(Runnable r) {
        r.run();
    }

    /** The panorama sphere; nothing draws it, so no vertices are built. */
    static class Sphere extends MDAbsObject3D {
        @Override
        protected void executeLoad(Context context) {
            Log.i("VRRenderMgr", "sphere loaded");
        }
    }
}
