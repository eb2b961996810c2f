package com.tencent.qqlive.mediaplayer.renderview;

import android.content.Context;

/**
 * Makes the display view of a video view: a QQLiveTextureView when TextureView is asked for, else
 * a QQLiveSurfaceView with the Z-order asked for. Never null.
 */
public class ViewFactory {

    public static IViewBase createPlayView(Context context, boolean isSupportTextureview,
            boolean isZOrderOnTop, boolean isZOrderMediaOverlay, boolean isVRView) {
        // TextureView wins. The Z-order flags apply only to QQLiveSurfaceView and are ignored
        // here.
        if (isSupportTextureview) {
            return new QQLiveTextureView(context, isVRView);
        }
        return new QQLiveSurfaceView(context, isZOrderOnTop, isZOrderMediaOverlay, isVRView);
    }
}
