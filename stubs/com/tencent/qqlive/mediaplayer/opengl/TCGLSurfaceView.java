/*
 * Stand-in for the GLSurfaceView that draws the player's YUV frames with OpenGL ES in
 * TVK_PlayerVideoView_low. It keeps what it is given (video size, axis, scale, the last frame's
 * size), logs it with android.util.Log and draws nothing: no renderer or GL thread is started,
 * so the surface callbacks and pause/resume only log.
 */
package com.tencent.qqlive.mediaplayer.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;

public class TCGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "TCGLSurfaceView";
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mType = 0;
    private float mScale = 1.0f;
    private int mFrameWidth = 0;
    private int mFrameHeight = 0;

    public TCGLSurfaceView(Context context, boolean isZOrderOnTop, boolean isZOrderMediaOverlay) {
        super(context);
        if (isZOrderOnTop) {
            setZOrderOnTop(true);
        }
        if (isZOrderMediaOverlay) {
            setZOrderMediaOverlay(true);
        }
    }

    public void setVideoWidthAndHeight(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        Log.i(TAG, "setVideoWidthAndHeight " + width + "x" + height);
    }

    public void setXYaxis(int type) {
        mType = type;
        Log.i(TAG, "setXYaxis " + type);
    }

    public void setScaleParam(int centerX, int centerY, float scale) {
        mScale = scale;
        Log.i(TAG, "setScaleParam " + centerX + "," + centerY + " " + scale);
    }

    public void prepareRender() {
    }

    public void stopRender() {
        Log.i(TAG, "stopRender after " + mFrameWidth + "x" + mFrameHeight + " video " + mVideoWidth
                + "x" + mVideoHeight + " axis " + mType + " scale " + mScale);
    }

    public void DrawFrame(byte[] y, byte[] u, byte[] v, int w, int h, int dstW, int dstH,
            float degree, boolean isFull, int ratioW, int ratioH) {
        mFrameWidth = w;
        mFrameHeight = h;
        Log.i(TAG, "DrawFrame " + w + "x" + h);
    }

    public void DrawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v, int format, int w, int h,
            int dstW, int dstH, float degree, boolean isFull, int ratioW, int ratioH) {
        DrawFrame((byte[]) null, null, null, w, h, dstW, dstH, degree, isFull, ratioW, ratioH);
    }

    /**
     * Does not call super: GLSurfaceView hands these surface events to its GL thread, which this
     * stub never starts.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Log.i(TAG, "surfaceChanged " + w + "x" + h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
    }

    /**
     * Empty, unlike GLSurfaceView, whose onPause and onResume pause and resume the rendering
     * thread. No renderer is set here, so there is no such thread.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
