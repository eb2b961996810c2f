/*
 * Tests AdTVK_PlayerVideoView under Robolectric. upAndChosen builds the view, lays it out at
 * 800x600, makes the current TextureView report mSurface as available, and then picks a display
 * type. The tests draw frames, change the axis, scale and VR settings, and reset the view. Results
 * are checked through the view's getters and through exact log messages under the AdGLRenderMgr
 * and VRRenderMgr tags.
 */
package com.tencent.qqlive.mediaplayer.videoad.superivb;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class AdTVK_PlayerVideoViewTest {
    /**
     * One SurfaceTexture is shared by every view, and getRenderObject is expected to return this
     * same object.
     */
    private final SurfaceTexture mSurface = new SurfaceTexture(false);

    private AdTVK_PlayerVideoView upAndChosen(int type) throws Exception {
        AdTVK_PlayerVideoView view = new AdTVK_PlayerVideoView(RuntimeEnvironment.getApplication(), true);
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        ((TextureView) view.getCurrentDisplayView()).getSurfaceTextureListener()
                .onSurfaceTextureAvailable(mSurface, 800, 600);
        view.chooseDisplayView(type);
        return view;
    }

    private static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void adViewHandsGlFramesToTheAdRendererAndRebuildsForTheLogo() throws Exception {
        AdTVK_PlayerVideoView view = upAndChosen(3);
        assertSame(mSurface, view.getRenderObject());
        ByteBuffer b = ByteBuffer.allocate(4);
        // The same buffer serves all three planes. The log shows the 2x2 frame drawn into the
        // 800x600 view.
        view.drawFrame(b, b, b, 0, 2, 2, 2, 2, 0, false, 0, 0);
        assertTrue(logged("AdGLRenderMgr", "drawFrame 2x2 in 800x600"));
        View old = view.getCurrentDisplayView();
        // resetForLogo returns true and replaces the current display view.
        assertTrue(view.resetForLogo());
        assertNotSame(old, view.getCurrentDisplayView());
    }

    @Test
    public void axisAndScaleReachTheNextRendererAndAZeroSizedViewStopsIt() throws Exception {
        AdTVK_PlayerVideoView view = upAndChosen(3);
        ByteBuffer b = ByteBuffer.allocate(4);
        view.drawFrame(b, b, b, 0, 2, 2, 2, 2, 0, false, 0, 0);
        // The axis and scale are set while a renderer exists, but they must still reach the
        // renderer that the next frame builds.
        view.setXYaxis(2);
        view.setScaleParam(0, 0, 1.5f);
        view.chooseDisplayView(3); // drops the renderer; the next frame builds one
        // Clearing the log means the checks see only the rebuilt renderer's messages.
        ShadowLog.clear();
        view.drawFrame(b, b, b, 0, 2, 2, 2, 2, 0, false, 0, 0);
        assertTrue(logged("AdGLRenderMgr", "setXYaxis 2"));
        assertTrue(logged("AdGLRenderMgr", "setScaleParam 0,0 1.5"));

        // Collapsing the display view to zero size makes the switch to type 1 throw, and the
        // renderer logs stopRender along the way.
        view.getCurrentDisplayView().layout(0, 0, 0, 0);
        assertThrows(Exception.class, () -> view.chooseDisplayView(1));
        assertTrue(logged("AdGLRenderMgr", "stopRender"));
    }

    @Test
    public void resetViewShowsTheNewView() throws Exception {
        AdTVK_PlayerVideoView view = upAndChosen(1);
        View old = view.getCurrentDisplayView();
        view.resetView();
        assertNotSame(old, view.getCurrentDisplayView());
        // The new view is fully opaque after the reset.
        assertEquals(1f, view.getCurrentDisplayView().getAlpha(), 0);
    }

    @Test
    public void vrSettingsReachTheVrRendererThatSetVREnableMakes() throws Exception {
        AdTVK_PlayerVideoView view = upAndChosen(1);
        // The pattern is set before VR is enabled, yet it reaches the renderer that setVREnable
        // creates as changeVrViewType 3.
        view.setVrViewPattern(3);
        view.setVREnable(true);
        assertTrue(view.isSurfaceReady());
        assertTrue(logged("VRRenderMgr", "changeVrViewType 3"));
    }
}
