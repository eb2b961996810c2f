/*
 * Tests SubTitleMgr, which parses an SRT file and shows the cue for the player's current position
 * as a TextView in the given view group. Event 5200 opens the subtitle and 5201 closes it. Event
 * 3000 passes a view whose height sets the text size. Most tests use a stub player whose position
 * is held in mPos and whose position queries are counted, so the poll rate can be checked. One
 * test uses a real SelfMediaPlayerAdapter.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.SelfMediaPlayerAdapter;
import com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.ISubtitleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SubTitleMgrTest {
	private Context mContext;
	private ViewGroup mView;
	private String mSrt;
	/**
	 * The position the stub player reports. It stays at 0 unless a test sets it.
	 */
	private final AtomicLong mPos = new AtomicLong();
	/**
	 * Counts each position query the subtitle poll makes.
	 */
	private final AtomicInteger mPolls = new AtomicInteger();
	private final TVK_IMediaPlayer mPlayer = new TVK_IMediaPlayer() {
		public long getCurrentPostion() {
			mPolls.incrementAndGet();
			return mPos.get();
		}
	};

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mView = new FrameLayout(mContext);
		mView.layout(0, 0, 640, 360);
		File srt = File.createTempFile("sub", ".srt");
		// Two cues: "one" from 1 s to 3 s and "five" from 4 s to 6.5 s.
		Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:03,000\none\n\n2\n00:00:04,000 --> 00:00:06,500\nfive\n".getBytes("UTF-8"));
		mSrt = srt.getPath();
	}

	/** Waits up to 30 s for cond, moving the clock on by 20 ms a round. */
	static boolean waitFor(BooleanSupplier cond) throws Exception {
		// A real 20 ms sleep each round lets the poll thread run while the faked clock moves.
		for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return true;
			}
		}
		return false;
	}

	private TextView line() {
		// The subtitle line is taken to be the last child, and only if it is a TextView. A display
		// view in last place yields null.
		View last = mView.getChildAt(mView.getChildCount() - 1);
		return last instanceof TextView ? (TextView) last : null;
	}

	@Test
	public void showsLineForPlayerPosition() throws Exception {
		TVK_PlayerVideoView view = new TVK_PlayerVideoView(mContext, false);
		view.layout(0, 0, 640, 360);
		mView = view;
		PlayerStrategy.setHa_test_list("ha_software");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getCurrentDisplayView()).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// an MP4 header of 10 s
		File mp4 = File.createTempFile("video", ".mp4");
		// Only moov and mvhd are written, with timescale 1000 and duration 10000.
		Files.write(mp4.toPath(), ByteBuffer.allocate(36).putInt(36).put("moov".getBytes()).putInt(28).put("mvhd".getBytes())
				.putInt(0).putInt(0).putInt(0).putInt(1000).putInt(10000).array());
		List<Integer> msgs = new ArrayList<Integer>();
		SelfMediaPlayerAdapter player = new SelfMediaPlayerAdapter(mContext, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				msgs.add(msg.what);
			}
		}, view);
		// The start position of 2000 lies inside the first cue, so "one" must show before playback
		// starts.
		player.openPlayerByURL(mp4.getPath(), null, 2000, 0);
		assertTrue(waitFor(() -> msgs.contains(2)));
		SubTitleMgr mgr = new SubTitleMgr(mContext, player, view, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> line() != null && "one".contentEquals(line().getText())));
		player.start();
		// held inside the second line (4 s to 6.5 s), however late the poll thread runs
		assertTrue(waitFor(() -> player.getCurrentPostion() >= 5000));
		player.pause();
		assertTrue(waitFor(() -> "five".contentEquals(line().getText())));
		mgr.onEvent(5201, 0, 0, null, null);
		assertTrue(waitFor(() -> line() == null));
		player.stop();
		PlayerStrategy.setHa_test_list("");
	}

	@Test
	public void pollSleepsWhilePositionStillAndCloses() throws Exception {
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> line() != null));
		mPolls.set(0);
		// The position stays at 0 for 600 ms of real time. Fewer than 10 queries in that time
		// shows the poll slows down while the position does not move.
		Thread.sleep(600);
		assertTrue("polls: " + mPolls.get(), mPolls.get() < 10);
		mgr.onEvent(5201, 0, 0, null, null);
		assertTrue(waitFor(() -> mView.getChildCount() == 0));
	}

	@Test
	public void reopenAfterErrorCloseIsNotHeldUp() throws Exception {
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> line() != null));
		// mSubLis is private, so reflection is used to fire the error callback directly.
		Field lis = SubTitleMgr.class.getDeclaredField("mSubLis");
		lis.setAccessible(true);
		((ISubtitleManager.ISubtitleListeners) lis.get(mgr)).onError();
		assertTrue(waitFor(() -> line() == null));
		mgr.onEvent(5201, 0, 0, null, null);
		// Close then open after the error must bring a line back. line() only checks that a
		// TextView is the last child, not its text.
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> line() != null));
	}

	@Test
	public void textSizeFollowsHeightChange() throws Exception {
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		mgr.onEvent(3000, 0, 0, null, mView);
		// Both expected sizes equal the height divided by 18: 360 → 20 and 720 → 40.
		assertTrue(waitFor(() -> line() != null && line().getTextSize() == 20f));
		mView.layout(0, 0, 640, 720);
		mgr.onEvent(3000, 0, 0, null, mView);
		assertTrue(waitFor(() -> line().getTextSize() == 40f));
		mgr.onEvent(5201, 0, 0, null, null);
	}

	@Test
	public void missingFileShowsNothing() throws Exception {
		// 2000 lies in the first cue, so any line shown would come from the file. Two polls prove
		// the poll loop ran without adding a child.
		mPos.set(2000);
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt + ".gone");
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> mPolls.get() >= 2));
		assertEquals(0, mView.getChildCount());
	}
}
