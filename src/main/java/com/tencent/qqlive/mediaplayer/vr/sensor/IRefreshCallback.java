package com.tencent.qqlive.mediaplayer.vr.sensor;

/**
 * The owner of a VRSensorListener (the VR renderer): runs the runnable that hands the newest
 * head-rotation matrix to the renderer, where the renderer reads it.
 */
public interface IRefreshCallback {
    void updateSensorRun(Runnable r);
}
