package com.tencent.qqlive.mediaplayer.vr.tools;

/**
 * A 3-D vector for the head tracker's gyroscope and accelerometer readings. VRSensorListener
 * makes them; head tracking works on the rotation-vector sensor alone, so nothing fills them.
 */
public class Vector3d {
}
