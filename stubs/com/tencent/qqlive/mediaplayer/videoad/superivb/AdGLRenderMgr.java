/*
 * Stand-in for the ad view's OpenGL ES renderer (which keeps the frame's alpha): the same plain
 * stand-in as renderview.GLRenderMgr, logging under its own name; it draws nothing.
 */
package com.tencent.qqlive.mediaplayer.videoad.superivb;

import com.tencent.qqlive.mediaplayer.renderview.GLRenderMgr;

public class AdGLRenderMgr extends GLRenderMgr {
    public AdGLRenderMgr(Object surfaceOrHolder, int w, int h) {
        super(surfaceOrHolder, w, h);
    }
}
