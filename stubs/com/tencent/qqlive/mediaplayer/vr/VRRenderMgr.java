/*
 * Stand-in for the VR (panorama) GL renderer. It keeps what it is given (as GLRenderMgr) and the
 * VR settings, logs them with android.util.Log and draws nothing. It starts the project's own VR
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
    private int mPattern = 0;
    private boolean mAntiDis = false;
    private boolean mEyeControl = false;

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
        mPattern = pattern;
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
        mAntiDis = enable;
        Log.i(TAG, "enableAntiDis " + enable);
    }

    @Override
    public void enableEyeControl(boolean enable) {
        mEyeControl = enable;
        Log.i(TAG, "enableEyeControl " + enable);
    }

    /** The renderer would run it on its GL thread before the next frame; nothing draws here. */
    @Override
    public void updateSensorRun(Runnable r) {
        r.run();
    }

    /** The panorama sphere: radius 1, 48 rings by 96 segments, vertices and texture coordinates. */
    static class Sphere extends MDAbsObject3D {
        private static final int RINGS = 48;
        private static final int SEGMENTS = 96;
        float[] mVertices;
        float[] mTexCoords;

        @Override
        protected void executeLoad(Context context) {
            float[] vertices = new float[(RINGS + 1) * (SEGMENTS + 1) * 3];
            float[] texCoords = new float[(RINGS + 1) * (SEGMENTS + 1) * 2];
            int v = 0;
            int t = 0;
            for (int r = 0; r <= RINGS; r++) {
                double theta = Math.PI * r / RINGS;
                for (int s = 0; s <= SEGMENTS; s++) {
                    double phi = 2 * Math.PI * s / SEGMENTS;
                    vertices[v++] = (float) (Math.sin(theta) * Math.cos(phi));
                    vertices[v++] = (float) Math.cos(theta);
                    vertices[v++] = (float) (Math.sin(theta) * Math.sin(phi));
                    texCoords[t++] = (float) s / SEGMENTS;
                    texCoords[t++] = (float) r / RINGS;
                }
            }
            mVertices = vertices;
            mTexCoords = texCoords;
            Log.i("VRRenderMgr", "sphere loaded, " + vertices.length / 3 + " vertices");
        }
    }
}
