package com.tencent.qqlive.mediaplayer.renderview;

import java.nio.ByteBuffer;

/**
 * A renderer that draws the player's YUV frames into a display view's surface (SurfaceHolder or
 * SurfaceTexture), with the view's geometry and, for VR, the panorama settings.
 */
public interface IRenderMgr {

    /** The VR settings a video view keeps until a VR renderer exists. */
    enum VRCONFIG {
        /**
         * One key for each VR setter below: pattern (changeVrViewType), gyro sensor,
         * anti-distortion and eye control.
         */
        VRPATTERN, GYPSENSOR, ANTIDIS, EYECTRL
    }

    void prepareRender() throws Exception;

    void stopRender();

    Object getRenderObject();

    void setXYaxis(int type);

    void setScaleParam(int offsetX, int offsetY, float scale);

    void onSurfaceSizeChanged(int w, int h);

    void reDrawLastFrame() throws Exception;

    /**
     * y, u and v are the three planes of one frame, w and h its size, and dstW and dstH the size
     * to draw.
     */
    void drawFrame(byte[] y, byte[] u, byte[] v, int w, int h, int dstW, int dstH, float degree,
            boolean isFull, int ratioW, int ratioH) throws Exception;

    /**
     * This is the same as the byte-array form with buffers. format tells how the planes are given.
     */
    void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int w, int h, int dstW,
            int dstH, float degree, boolean isFull, int ratioW, int ratioH) throws Exception;

    void changeVrViewType(int pattern);

    void doRotate(float deltaX, float deltaY, float deltaZ);

    void enableGypsensor(boolean enable);

    void enableAntiDis(boolean enable);

    void enableEyeControl(boolean enable);
}
