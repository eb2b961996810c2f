/*
 * Checks that LogoMgr builds logo views from a logo list in stream info, downloads and checks the
 * image, and scales and places it for the display size it is sent. The tests feed LogoMgr numbered
 * onEvent calls carrying stream info, a video size and the view. They then poll through
 * SubTitleMgrTest.waitFor until a LogoImageView or overlay surface appears. A temporary PNG and
 * its MD5 serve as the download source.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import static com.tencent.qqlive.mediaplayer.plugin.SubTitleMgrTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LogoMgrTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Shared by the first three tests. badMd5OrMissingImageLeavesLogoEmpty builds a fresh LogoMgr
	 * for each case instead.
	 */
	private final LogoMgr mLogoMgr = new LogoMgr(mContext);
	private String mUrl;
	private String mMd5;

	@Before
	public void setUp() throws Exception {
		File png = File.createTempFile("logo", ".png");
		// A 40x20 transparent image, so the bitmap width can be checked after download.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", png);
		mUrl = png.toURI().toString();
		// Lower-case hex MD5 of the file bytes, zero-padded to 32 digits.
		mMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(png.toPath()))));
	}

	/** One logo, 120x40 at x 20, y 10. */
	private static String logos(String url, String md5) {
		return "[{\"show\": true, \"width\": 120, \"height\": 40, \"x\": 20, \"y\": 10, \"alpha\": 80, \"url\": \"" + url
				+ "\", \"md5\": \"" + md5 + "\", \"id\": 7}]";
	}

	private VideoInfo video(String url, String md5) throws Exception {
		return new VideoInfo(new JSONObject("{\"defns\": [{\"defn\": \"shd\", \"url\": \"http://v/a.mp4\", \"logos\": "
				+ logos(url, md5) + "}]}"), "shd");
	}

	/**
	 * Returns the first LogoImageView child, or null while no logo has been added.
	 */
	private static LogoImageView logo(FrameLayout view) {
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof LogoImageView) {
				return (LogoImageView) view.getChildAt(i);
			}
		}
		return null;
	}

	private static int logs(String text) {
		return (int) ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
	}

	@Test
	public void logoDownloadedAndLaidOverVideoInFillMode() throws Exception {
		TVK_PlayerVideoView view = new TVK_PlayerVideoView(mContext, true);
		view.layout(0, 0, 1000, 450);
		mLogoMgr.onEvent(0, 0, 0, null, video(mUrl, mMd5));
		// The 3001 event with arg 2 is the step that makes this test run in the fill mode the
		// comment below names.
		mLogoMgr.onEvent(3001, 2, 0, null, null);
		mLogoMgr.onEvent(3000, 1600, 900, null, view);
		assertTrue(waitFor(() -> logo(view) != null && logo(view).getmBitmap() != null));
		assertEquals(40, logo(view).getmBitmap().getWidth());
		// fill mode scales by the view's width: 1000 / 1600
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) logo(view).getLayoutParams();
		// 1000 / 1600 = 0.625, so 120 → 75, 40 → 25, x 20 → 12.5 → 12 and y 10 → 6.25 → 6.
		assertEquals(75, lp.width);
		assertEquals(25, lp.height);
		assertEquals(12, lp.rightMargin);
		assertEquals(6, lp.topMargin);
	}

	@Test
	public void nextVideoLogoShowsAfterReset() throws Exception {
		TVK_PlayerVideoView view = new TVK_PlayerVideoView(mContext, true);
		view.layout(0, 0, 800, 450);
		mLogoMgr.onEvent(0, 0, 0, null, video(mUrl, mMd5));
		mLogoMgr.onEvent(3000, 1600, 900, null, view);
		assertTrue(waitFor(() -> logo(view) != null));
		// Event 510 has to remove the old logo before the next video's info is accepted.
		mLogoMgr.onEvent(510, 0, 0, null, null);
		assertTrue(waitFor(() -> logo(view) == null));
		mLogoMgr.onEvent(0, 0, 0, null, video(mUrl, mMd5));
		mLogoMgr.onEvent(3000, 1600, 900, null, view);
		assertTrue(waitFor(() -> logo(view) != null && logo(view).getmBitmap() != null));
		// The 800x450 view against a 1600x900 video scales by 0.5, so 120 → 60.
		assertEquals(60, logo(view).getLayoutParams().width);
	}

	@Test
	public void logoPaintedOnOverlayWhenDisplayIsSurfaceView() throws Exception {
		TVK_PlayerVideoView view = new TVK_PlayerVideoView(mContext, false);
		view.layout(0, 0, 800, 450);
		// Live program info carries the same logo list as the VOD case.
		mLogoMgr.onEvent(1, 0, 0, null, new LiveProgInfo(new JSONObject("{\"url\": \"http://l/a.flv\", \"logos\": " + logos(mUrl, mMd5) + "}")));
		mLogoMgr.onEvent(3000, 1600, 900, null, view);
		// With a SurfaceView display, the logo goes on a second SurfaceView child. Its paint is
		// logged once before its surface exists.
		assertTrue(waitFor(() -> view.getChildCount() == 2 && logs("logoShowSurface, done") == 1));
		View overlay = view.getChildAt(1);
		assertTrue(overlay instanceof SurfaceView && overlay != view.getCurrentDisplayView());
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) overlay).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// Creating the overlay's surface triggers a second paint.
		assertTrue(waitFor(() -> logs("logoShowSurface, done") == 2));
		// Event 2001 takes the overlay away, leaving only the display view.
		mLogoMgr.onEvent(2001, 0, 0, null, null);
		assertTrue(waitFor(() -> view.getChildCount() == 1));
	}

	@Test
	public void badMd5OrMissingImageLeavesLogoEmpty() throws Exception {
		// One case has a wrong MD5 and one a missing file. Both must still add an empty
		// LogoImageView.
		for (VideoInfo info : new VideoInfo[] {video(mUrl, "0123"), video(mUrl + ".gone", mMd5)}) {
			TVK_PlayerVideoView view = new TVK_PlayerVideoView(mContext, true);
			view.layout(0, 0, 800, 450);
			LogoMgr logoMgr = new LogoMgr(mContext);
			logoMgr.onEvent(0, 0, 0, null, info);
			logoMgr.onEvent(3000, 1600, 900, null, view);
			assertTrue(waitFor(() -> logo(view) != null && logs("ImageMgr") > 0));
			assertNull(logo(view).getmBitmap());
			// Clearing the log makes the next round wait for its own ImageMgr line.
			ShadowLog.clear();
		}
	}
}
