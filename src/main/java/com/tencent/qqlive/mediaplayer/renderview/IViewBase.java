package com.tencent.qqlive.mediaplayer.renderview;

/**
 * A display surface view (QQLiveSurfaceView or QQLiveTextureView) as its container sees it: it
 * reports its surface through viewCreateCallBack and sizes itself by the policy set here.
 */
public interface IViewBase {

    void setVideoWidthAndHeight(int width, int height);

    void setRadio(int width, int heigth);

    void setDecodeMode(int mode);

    boolean setDegree(int degree);

    void setRenderType(boolean isUseGL);

    void setViewCallBack(viewCreateCallBack cb);

    void setOpaqueInfo(boolean isOpaque);

    void setXYaxis(int type);

    void setScaleParam(int centerX, int centerY, float scale);

    /**
     * surfaceOrHolder is a SurfaceHolder or a SurfaceTexture; w and h are the view's size.
     */
    interface viewCreateCallBack {
        /**
         * The object is a SurfaceHolder from QQLiveSurfaceView or a SurfaceTexture from
         * QQLiveTextureView, so receivers check its type.
         */
        void onViewCreated(Object surfaceOrHolder, int w, int h);

        void onViewChanged(Object surfaceOrHolder, int w, int h);

        void onViewDestroyed(Object surfaceOrHolder);
    }
}
