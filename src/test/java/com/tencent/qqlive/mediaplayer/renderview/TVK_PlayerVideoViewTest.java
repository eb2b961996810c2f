/*
 * Tests TVK_PlayerVideoView for both of its display kinds: a SurfaceView, or a TextureView when
 * the constructor flag is true. Surfaces are raised through the shadow holder or the texture
 * listener. Renderer behaviour is checked through exact log lines from GLRenderMgr and
 * VRRenderMgr, and layout through measured sizes of the current display view. Settings made before
 * a renderer exists must still reach the renderer that is built later.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVK_PlayerVideoViewTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * The order of view callbacks: size first, then surface created, changed and destroyed.
     */
    private final List<String> events = new ArrayList<>();
    private final IVideoViewBase.IVideoViewCallBack cb = new IVideoViewBase.IVideoViewCallBack() {
        public void onSurfaceCreated(Object s) { events.add("created"); }
        public void onSurfaceDestory(Object s) { events.add("destroyed"); }
        public void onSurfaceChanged(Object s) { events.add("changed"); }
        public void onVideoViewSize(int w, int h, int oldw, int oldh) { events.add(w + "x" + h); }
    };

    static void layout(View v, int w, int h) {
        // Measures with exact specs, then lays out, so the measured and laid-out sizes agree.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Brings a SurfaceView's surface up through its holder callbacks. */
    static SurfaceHolder created(View v) {
        ShadowSurfaceView.FakeSurfaceHolder h = Shadows.shadowOf((SurfaceView) v).getFakeSurfaceHolder();
        // Iterates a copy, so a callback that adds or removes callbacks while it runs does not
        // break the loop.
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) {
            c.surfaceCreated(h);
        }
        return h;
    }

    static boolean logged(String tag, String msg) {
        // Requires an exact message match under the tag, not a substring.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    @Test
    public void surfaceViewKindReportsItsSurfaceAndHandsGlFramesToTheRenderer() throws Exception {
        TVK_PlayerVideoView view = new TVK_PlayerVideoView(ctx, false);
        view.addViewCallBack(cb);
        layout(view, 800, 600);
        assertFalse(view.isSurfaceReady());
        SurfaceView sv = (SurfaceView) view.getCurrentDisplayView();
        SurfaceHolder holder = created(sv);
        assertTrue(view.isSurfaceReady());
        assertSame(holder, view.getRenderObject());
        Shadows.shadowOf(sv).getFakeSurfaceHolder().emitSurfaceChanged(0, 800, 600);

        // Mode 3 routes drawFrame to the GL renderer, which logs the frame size and the surface
        // size from emitSurfaceChanged.
        view.chooseDisplayView(3);
        view.drawFrame(new byte[4], new byte[1], new byte[1], 2, 2, 2, 2, 0, false, 0, 0);
        assertTrue(logged("GLRenderMgr", "drawFrame 2x2 in 800x600"));
        try {
            // Mode 5 is not accepted and must throw.
            view.chooseDisplayView(5);
            fail();
        } catch (Exception expected) {
        }

        for (SurfaceHolder.Callback c : Shadows.shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(holder);
        }
        assertFalse(view.isSurfaceReady());
        assertNull(view.getRenderObject());
        // The size is reported at layout, before the surface is created.
        assertEquals(List.of("800x600", "created", "changed", "destroyed"), events);
    }

    @Test
    public void axisAndScaleReachTheNextGlRendererAndAZeroSizedViewStopsIt() throws Exception {
        TVK_PlayerVideoView view = new TVK_PlayerVideoView(ctx, false);
        layout(view, 800, 600);
        created(view.getCurrentDisplayView());
        view.chooseDisplayView(3);
        byte[] b = new byte[4];
        view.drawFrame(b, b, b, 2, 2, 2, 2, 0, false, 0, 0);
        view.setXYaxis(2);
        view.setScaleParam(0, 0, 1.5f);
        // Axis and scale were set while the old renderer existed, and the renderer built by the
        // next frame must still receive them.
        view.chooseDisplayView(3); // drops the renderer; the next frame builds one
        ShadowLog.clear();
        view.drawFrame(b, b, b, 2, 2, 2, 2, 0, false, 0, 0);
        assertTrue(logged("GLRenderMgr", "setXYaxis 2"));
        assertTrue(logged("GLRenderMgr", "setScaleParam 0,0 1.5"));

        // With a zero-sized view, choosing mode 1 throws and the GL renderer is stopped.
        layout(view, 0, 0);
        assertThrows(Exception.class, () -> view.chooseDisplayView(1));
        assertTrue(logged("GLRenderMgr", "stopRender"));
    }

    @Test
    public void aspectModesScaleAndRatioMeasureTheDisplayView() {
        TVK_PlayerVideoView view = new TVK_PlayerVideoView(ctx, false);
        // For example, mode 0 fits a 1080x1920 video by height: 1000 × 1080 / 1920 = 562.5 → 562.
        // Mode 2 fills the width instead: 1000 × 1920 / 1080 = 1777.7 → 1777.
        int[][] cases = { // video w, h, mode, measured w, h in a 1000x1000 view
                {1080, 1920, 0, 562, 1000}, {1080, 1920, 1, 1000, 1000}, {1080, 1920, 2, 1000, 1777},
                {1920, 1080, 3, 1000, 562}, {1080, 1920, 4, 562, 1000}, {1080, 1920, 6, 999, 1777}};
        for (int[] c : cases) {
            view.setFixedSize(c[0], c[1]);
            view.setXYaxis(c[2]);
            layout(view, 1000, 1000);
            View dv = view.getCurrentDisplayView();
            assertEquals("mode " + c[2], c[3] + "x" + c[4], dv.getMeasuredWidth() + "x" + dv.getMeasuredHeight());
        }
        // The axis is still 6 from the last case. Scale 1.5 gives 562.5 × 1.5 = 843.75 → 843.
        view.setFixedSize(1080, 1920);
        view.setScaleParam(0, 0, 1.5f);
        layout(view, 1000, 1000);
        assertEquals(843, view.getCurrentDisplayView().getMeasuredWidth());
        view.setXYaxis(0);
        view.setFixedSize(1440, 1080);
        // The 16:9 ratio set here overrides the 1440x1080 video's own 4:3 shape when the view is
        // measured.
        view.setRadio(16, 9);
        layout(view, 1000, 1000);
        assertEquals(421, view.getCurrentDisplayView().getMeasuredHeight());
    }

    @Test
    public void textureViewKindRotatesResetsAndRebuildsForTheLogo() throws Exception {
        TVK_PlayerVideoView view = new TVK_PlayerVideoView(ctx, true);
        layout(view, 800, 600);
        TextureView tv = (TextureView) view.getCurrentDisplayView();
        SurfaceTexture st = new SurfaceTexture(false);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 800, 600);
        assertSame(st, view.getRenderObject());
        view.chooseDisplayView(2);
        // Choosing mode 2 makes the texture view fully visible.
        assertEquals(1f, tv.getAlpha(), 0);
        view.setDegree(90);
        assertEquals(90f, tv.getRotation(), 0);

        // The old texture view is hidden with alpha 0 but kept as a child, and the new one is not
        // ready until its texture arrives.
        view.resetView();
        TextureView fresh = (TextureView) view.getCurrentDisplayView();
        assertNotSame(tv, fresh);
        assertEquals(0f, tv.getAlpha(), 0);
        assertEquals(1f, fresh.getAlpha(), 0);
        assertEquals(2, view.getChildCount());
        assertFalse(view.isSurfaceReady());

        // resetForLogo rebuilds a used view once and then reports success, as LogoMgr reads it
        layout(view, 800, 600);
        fresh.getSurfaceTextureListener().onSurfaceTextureAvailable(st, 800, 600);
        view.chooseDisplayView(1);
        assertTrue(view.resetForLogo());
        assertNotSame(fresh, view.getCurrentDisplayView());
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void vrSettingsReachTheVrRendererThatSetVREnableMakes() {
        TVK_PlayerVideoView view = new TVK_PlayerVideoView(ctx, false);
        layout(view, 800, 600);
        view.setVrViewPattern(2);
        view.setEnableAntDis(true);
        created(view.getCurrentDisplayView());
        view.setVREnable(true);
        assertTrue(view.isSurfaceReady());
        assertTrue(logged("VRRenderMgr", "changeVrViewType 2"));
        assertTrue(logged("VRRenderMgr", "enableAntiDis true"));
        view.setEnableVREyeControl(true);
        view.setGypSensor(false);
        view.doRotate(1, 2, 3);
        assertTrue(logged("VRRenderMgr", "enableEyeControl true"));
        assertTrue(logged("VRRenderMgr", "enableGypsensor false, sensor started: false"));
        assertTrue(logged("VRRenderMgr", "doRotate 1.0,2.0,3.0"));
    }
}
