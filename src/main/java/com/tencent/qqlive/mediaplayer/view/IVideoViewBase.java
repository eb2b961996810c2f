package com.tencent.qqlive.mediaplayer.view;

import android.view.View;

import java.nio.ByteBuffer;

/**
 * The player's video view: a View (FrameLayout) that holds the display surface. The player waits
 * for its surface through IVideoViewCallBack, picks the render path with chooseDisplayView (1
 * software, 2 hardware, 3 GL frames through drawFrame) and sets the geometry and VR settings.
 */
public interface IVideoViewBase {

    boolean isVrEnable();

    void setVREnable(boolean enable);

    void addViewCallBack(IVideoViewCallBack callback);

    void removeViewCallBack(IVideoViewCallBack callback);

    boolean isSurfaceReady();

    /**
     * With 3, frames then arrive through drawFrame instead of the decoder drawing on the surface.
     */
    void chooseDisplayView(int type) throws Exception;

    void setFixedSize(int w, int h);

    Object getRenderObject();

    int getViewWidth();

    int getViewHeight();

    void setXYaxis(int type);

    void setVrViewPattern(int pattern);

    void setScaleParam(int x, int y, float scale);

    void drawFrame(byte[] y, byte[] u, byte[] v, int w, int h, int dstW, int dstH, float degree,
            boolean isFull, int ratioW, int ratioH) throws Exception;

    /**
     * Same as the array form, with the planes in buffers and their layout given by format.
     */
    void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int w, int h, int dstW,
            int dstH, float degree, boolean isFull, int ratioW, int ratioH) throws Exception;

    void resetView();

    boolean resetForLogo();

    View getCurrentDisplayView();

    void setSubtitleString(String subStr);

    void doRotate(float deltaX, float deltaY, float deltaZ);

    String getSeriableNO();

    void setDegree(int degree);

    void setGypSensor(boolean enable);

    void setEnableAntDis(boolean enable);

    void setEnableVREyeControl(boolean enable);

    void setRadio(int radioW, int radioH);

    /**
     * The surface is a SurfaceHolder or a SurfaceTexture, as the display view gives it.
     */
    interface IVideoViewCallBack {
        /**
         * The surface is a SurfaceHolder or a SurfaceTexture, so users must check its type.
         */
        void onSurfaceCreated(Object surface);

        void onSurfaceDestory(Object surface);

        void onSurfaceChanged(Object surface);

        /**
         * The new size comes first, then the old one.
         */
        void onVideoViewSize(int w, int h, int oldw, int oldh);
    }
}
