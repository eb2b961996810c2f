package com.tencent.qqlive.mediaplayer.vr.sensor;

/**
 * The gyroscope bias estimator of the head tracker. VRSensorListener makes one; head tracking
 * works on the rotation-vector sensor alone, so nothing feeds it.
 */
public class GypBiasEstimator {
}
