/*
 * Drives a TVK_PlayerVideoView_low under Robolectric through one display lifecycle: layout at
 * 800x600, surface creation on its children, a switch to the third child with chooseDisplayView, a
 * GL frame, a reset and a subtitle. The helpers created, layout and logged come from
 * TVK_PlayerVideoViewTest. Assertions read the children by index and check their visibility, the
 * number of onSurfaceCreated callbacks counted in mCreated, and exact log lines under the
 * TCGLSurfaceView tag.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import static com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoViewTest.created;
import static com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoViewTest.layout;
import static com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoViewTest.logged;
import static org.junit.Assert.*;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TVK_PlayerVideoView_lowTest {
    /**
     * Counts onSurfaceCreated calls. It is a field so that the anonymous callback can increment
     * it.
     */
    private int mCreated = 0;

    @Test
    public void showsOneSurfaceDrawsGlFramesResetsAndShowsSubtitles() throws Exception {
        TVK_PlayerVideoView_low view = new TVK_PlayerVideoView_low(RuntimeEnvironment.getApplication());
        view.addViewCallBack(new IVideoViewBase.IVideoViewCallBack() {
            public void onSurfaceCreated(Object s) { mCreated++; }
            public void onSurfaceDestory(Object s) { }
            public void onSurfaceChanged(Object s) { }
            public void onVideoViewSize(int w, int h, int oldw, int oldh) { }
        });
        layout(view, 800, 600);
        View sw = view.getChildAt(0), hw = view.getChildAt(1), gl = view.getChildAt(2);
        created(sw);
        // Creating only the first child fires no callback. After the second and third children are
        // created the count is 1, not 3.
        assertEquals(0, mCreated);
        created(hw);
        created(gl);
        assertEquals(1, mCreated);
        // The third child stays hidden until it is chosen.
        assertEquals(View.GONE, gl.getVisibility());

        view.chooseDisplayView(3);
        assertEquals(View.VISIBLE, gl.getVisibility());
        assertEquals(View.GONE, sw.getVisibility());
        assertEquals(View.GONE, hw.getVisibility());
        // Creating the newly shown child again raises the count to 2, and the surface is then
        // reported ready.
        created(gl);
        assertEquals(2, mCreated);
        assertTrue(view.isSurfaceReady());
        assertSame(gl, view.getCurrentDisplayView());
        // The log lines show that both the fixed size of 640x360 and the 2x2 frame reach the GL
        // renderer.
        view.setFixedSize(640, 360);
        view.drawFrame(new byte[4], new byte[1], new byte[1], 2, 2, 2, 2, 0, false, 0, 0);
        assertTrue(logged("TCGLSurfaceView", "setVideoWidthAndHeight 640x360"));
        assertTrue(logged("TCGLSurfaceView", "DrawFrame 2x2"));

        // Reset logs stopRender with the last frame size, the video size, axis 0 and scale 1.0.
        // The view then falls back to the first child.
        view.resetView();
        assertTrue(logged("TCGLSurfaceView", "stopRender after 2x2 video 640x360 axis 0 scale 1.0"));
        assertSame(sw, view.getCurrentDisplayView());
        assertEquals(View.VISIBLE, sw.getVisibility());
        assertEquals(View.GONE, gl.getVisibility());

        // As the expected text shows, the backslash-N pair becomes a newline and the brace tag is
        // dropped. The text is applied through the main looper, which is why idle() runs before
        // the fourth child is read.
        view.setSubtitleString("a\\Nb{\\i1}c");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a\nbc", ((TextView) view.getChildAt(3)).getText().toString());
    }
}
