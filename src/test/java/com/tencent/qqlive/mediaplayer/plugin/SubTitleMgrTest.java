package com.tencent.qqlive.mediaplayer.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SubTitleMgrTest {
	private Context mContext;
	private FrameLayout mView;
	private String mSrt;
	private final AtomicLong mPos = new AtomicLong();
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
		Files.write(srt.toPath(), "1\n00:00:01,000 --> 00:00:03,000\none\n\n2\n00:00:04,000 --> 00:00:06,500\nfive\n".getBytes("UTF-8"));
		mSrt = srt.getPath();
	}

	static boolean waitFor(BooleanSupplier cond) throws Exception {
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (cond.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private TextView line() {
		return mView.getChildCount() > 0 ? (TextView) mView.getChildAt(0) : null;
	}

	@Test
	public void seekShowsLineAtMicrosecondPosition() throws Exception {
		mPos.set(5000);
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> line() != null && "five".contentEquals(line().getText())));
		mgr.onEvent(5201, 0, 0, null, null);
	}

	@Test
	public void pollSleepsWhilePositionStillAndCloses() throws Exception {
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		assertTrue(waitFor(() -> line() != null));
		mPolls.set(0);
		Thread.sleep(600);
		assertTrue("polls: " + mPolls.get(), mPolls.get() < 10);
		mgr.onEvent(5201, 0, 0, null, null);
		assertTrue(waitFor(() -> mView.getChildCount() == 0));
	}

	@Test
	public void textSizeFollowsHeightChange() throws Exception {
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt);
		mgr.onEvent(5200, 0, 0, null, null);
		mgr.onEvent(3000, 0, 0, null, mView);
		assertTrue(waitFor(() -> line() != null && line().getTextSize() == 20f));
		mView.layout(0, 0, 640, 720);
		mgr.onEvent(3000, 0, 0, null, mView);
		assertTrue(waitFor(() -> line().getTextSize() == 40f));
		mgr.onEvent(5201, 0, 0, null, null);
	}

	@Test
	public void missingFileShowsNothing() throws Exception {
		mPos.set(2000);
		SubTitleMgr mgr = new SubTitleMgr(mContext, mPlayer, mView, mSrt + ".gone");
		mgr.onEvent(5200, 0, 0, null, null);
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mView.getChildCount());
	}
}
