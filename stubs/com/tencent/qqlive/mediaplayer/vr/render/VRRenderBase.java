/*
 * Stand-in for the base of the VR (panorama) GL renderers: it keeps the initial yaw it is given,
 * logs the head-rotation matrix with android.util.Log and draws nothing.
 */
package com.tencent.qqlive.mediaplayer.vr.render;

import android.util.Log;

import java.util.Arrays;

public class VRRenderBase {
    private static final String TAG = "VRRenderBase";
    /** The initial yaw in degrees, set once by the head tracker. */
    public static float mInitY = 0;

    public static void updateSensorMat(float[] matrix) {
        Log.i(TAG, "updateSensorMat " + Arrays.toString(matrix));
    }
}
