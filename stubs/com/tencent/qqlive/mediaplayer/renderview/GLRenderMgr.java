/*
 * Stand-in for the OpenGL ES renderer that draws the player's YUV frames into a display view's
 * surface. It keeps what it is given (surface, sizes, axis, scale, the last frame's size), logs
 * it with android.util.Log and draws nothing.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.util.Log;

import java.nio.ByteBuffer;

public class GLRenderMgr implements IRenderMgr {
    protected final String TAG = getClass().getSimpleName();
    private Object mSurfaceOrHolder;
    private int mViewWidth;
    private int mViewHeight;
    private int mType = 0;
    private float mScale = 1.0f;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;

    public GLRenderMgr(Object surfaceOrHolder, int viewWidth, int viewHeight) {
        mSurfaceOrHolder = surfaceOrHolder;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
        Log.i(TAG, "created " + viewWidth + "x" + viewHeight + " on " + surfaceOrHolder);
    }

    @Override
    public void prepareRender() {
        Log.i(TAG, "prepareRender");
    }

    @Override
    public void stopRender() {
        Log.i(TAG, "stopRender");
    }

    @Override
    public Object getRenderObject() {
        return mSurfaceOrHolder;
    }

    @Override
    public void setXYaxis(int type) {
        mType = type;
        Log.i(TAG, "setXYaxis " + type);
    }

    @Override
    public void setScaleParam(int offsetX, int offsetY, float scale) {
        mScale = scale;
        Log.i(TAG, "setScaleParam " + offsetX + "," + offsetY + " " + scale);
    }

    @Override
    public void onSurfaceSizeChanged(int w, int h) {
        mViewWidth = w;
        mViewHeight = h;
        Log.i(TAG, "onSurfaceSizeChanged " + w + "x" + h);
    }

    @Override
    public void reDrawLastFrame() {
        Log.i(TAG, "reDrawLastFrame " + mFrameWidth + "x" + mFrameHeight + " in " + mViewWidth
                + "x" + mViewHeight + " axis " + mType + " scale " + mScale);
    }

    @Override
    public void drawFrame(byte[] y, byte[] u, byte[] v, int w, int h, int dstW, int dstH,
            float degree, boolean isFull, int ratioW, int ratioH) {
        mFrameWidth = w;
        mFrameHeight = h;
        Log.i(TAG, "drawFrame " + w + "x" + h + " in " + mViewWidth + "x" + mViewHeight);
    }

    @Override
    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int w, int h,
            int dstW, int dstH, float degree, boolean isFull, int ratioW, int ratioH) {
        drawFrame((byte[]) null, null, null, w, h, dstW, dstH, degree, isFull, ratioW, ratioH);
    }

    @Override
    public void changeVrViewType(int pattern) {
    }

    @Override
    public void doRotate(float deltaX, float deltaY, float deltaZ) {
    }

    @Override
    public void enableGypsensor(boolean enable) {
    }

    @Override
    public void enableAntiDis(boolean enable) {
    }

    @Override
    public void enableEyeControl(boolean enable) {
    }
}
