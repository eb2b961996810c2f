package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import android.hardware.SensorManager;
import android.view.Surface;

public class VRUtil {

    /**
     * Turns a rotation vector into the 4x4 rotation matrix that SensorManager gives, with its axes
     * remapped to the screen for the display rotation (Surface.ROTATION_0 to ROTATION_270).
     * SensorManager throws IllegalArgumentException for a vector it can't read.
     */
    public static void sensorRotationVector2Matrix(float[] rotationVector, int displayRotation,
            float[] outMatrix) {
        // Sixteen floats, so SensorManager fills a 4x4 matrix. outMatrix must hold 16 floats as
        // well.
        float[] matrix = new float[16];
        SensorManager.getRotationMatrixFromVector(matrix, rotationVector);
        switch (displayRotation) {
            // Screen x runs along the device's y axis, and screen y along its minus x.
            case Surface.ROTATION_90:
                SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_Y,
                        SensorManager.AXIS_MINUS_X, outMatrix);
                break;
            case Surface.ROTATION_180:
                SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_MINUS_X,
                        SensorManager.AXIS_MINUS_Y, outMatrix);
                break;
            case Surface.ROTATION_270:
                SensorManager.remapCoordinateSystem(matrix, SensorManager.AXIS_MINUS_Y,
                        SensorManager.AXIS_X, outMatrix);
                break;
            // ROTATION_0 and any unknown value leave the matrix as it is.
            default:
                System.arraycopy(matrix, 0, outMatrix, 0, 16);
                break;
        }
    }
}
