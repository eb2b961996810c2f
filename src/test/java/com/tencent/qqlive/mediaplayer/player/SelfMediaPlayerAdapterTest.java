/*
 * Drives SelfMediaPlayerAdapter end to end on a Robolectric main looper. Small MP4 headers are
 * written into the cache directory, the surface is raised by hand, and the test waits for the
 * numbered messages the adapter posts to its handler. Real sleeps let the adapter's own threads
 * run while the faked clock is stepped, so position checks follow the faked clock.
 * PlayerStrategy's test list picks which decoders may be tried and is set before each player is
 * built.
 */
package com.tencent.qqlive.mediaplayer.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SelfMediaPlayerAdapterTest {
	/**
	 * Every message the adapter posts, in arrival order; find and whats read it.
	 */
	private final List<Message> mMsgs = new ArrayList<Message>();
	private Context mCtx;
	private TVK_PlayerVideoView mView;
	private SelfMediaPlayerAdapter mPlayer;

	@Before
	public void setUp() throws Exception {
		mCtx = RuntimeEnvironment.getApplication();
		// Set before newPlayer, so the first player sees only the software entry.
		PlayerStrategy.setHa_test_list("ha_software");
		mPlayer = newPlayer();
	}

	@After
	public void tearDown() throws Exception {
		// Only the player held in mPlayer is stopped. errorPaths replaces it twice, so this stops
		// the last one built.
		PlayerStrategy.setHa_test_list("");
		mPlayer.stop();
	}

	private SelfMediaPlayerAdapter newPlayer() throws Exception {
		mView = new TVK_PlayerVideoView(mCtx, false);
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Message.obtain copies the message because the looper recycles the original after
				// handleMessage returns.
				mMsgs.add(Message.obtain(msg));
			}
		};
		return new SelfMediaPlayerAdapter(mCtx, handler, mView);
	}

	private void surfaceUp() {
		// The display view is child 0 of the video view; calling surfaceCreated on every
		// registered callback stands in for the system bringing the surface up.
		SurfaceView sv = (SurfaceView) mView.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(sv).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
	}

	/** Lets the players' own threads run while the clock moves on by ms. */
	private void advance(long ms) throws Exception {
		// For example, advance(1000) runs 100 rounds of 10 ms, with 2 ms of real sleep in each so
		// the player threads can act at each clock step.
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(2);
		}
		// A last real pause and idle flush messages the threads posted during the final step.
		Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Message find(int what) {
		for (Message m : mMsgs) {
			if (m.what == what) {
				return m;
			}
		}
		return null;
	}

	/** Waits up to 30 s for done, letting the players' threads run and moving the clock on by stepMs a round. */
	private static void until(BooleanSupplier done, long stepMs) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The deadline is real time, not faked clock time. With stepMs 0 the clock stays put and
		// only tasks already due run.
		for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
		}
	}

	private Message waitFor(int what) throws Exception {
		until(() -> find(what) != null, 10);
		assertNotNull("message " + what + " not in " + whats(), find(what));
		return find(what);
	}

	private List<Integer> whats() {
		List<Integer> l = new ArrayList<Integer>();
		for (Message m : mMsgs) {
			l.add(m.what);
		}
		return l;
	}

	private static int logs(String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			n += item.msg.contains(text) ? 1 : 0;
		}
		return n;
	}

	private static void waitForLogs(String text, int count) throws Exception {
		// Waits for at least count matches, then asserts exactly count, so extra log lines also
		// fail the test.
		until(() -> logs(text) >= count, 0);
		assertEquals(text, count, logs(text));
	}

	/**
	 * Builds an MP4 box: a 4-byte big-endian size that counts its own 8-byte header, then the
	 * 4-character type, then the payload parts. For example, box("ftyp", "isom") is 12 bytes.
	 */
	private static byte[] box(String type, byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size = 8;
		for (byte[] p : parts) {
			size += p.length;
		}
		out.write(ByteBuffer.allocate(4).putInt(size).array());
		out.write(type.getBytes("ISO-8859-1"));
		for (byte[] p : parts) {
			out.write(p);
		}
		return out.toByteArray();
	}

	private static byte[] ints(int... v) {
		ByteBuffer b = ByteBuffer.allocate(v.length * 4);
		for (int x : v) {
			b.putInt(x);
		}
		return b.array();
	}

	private static byte[] track(String handler, int w, int h, String lang, String codec) throws Exception {
		// Packs the ISO 639 language code at 5 bits per letter, each letter minus 0x60. For "eng":
		// (5<<10)|(14<<5)|7 = 5575.
		int l = ((lang.charAt(0) - 0x60) << 10) | ((lang.charAt(1) - 0x60) << 5) | (lang.charAt(2) - 0x60);
		// A version-0 tkhd payload is 21 ints, with width and height last as 16.16 fixed point,
		// hence the shift by 16.
		int[] tkhd = new int[21];
		tkhd[19] = w << 16;
		tkhd[20] = h << 16;
		// stsd holds version/flags, entry count 1, then one 16-byte sample entry: size, codec
		// fourcc and 8 zero bytes.
		byte[] stbl = box("stbl", box("stsd", ints(0, 1, 16), codec.getBytes("ISO-8859-1"), ints(0, 0)));
		// mdhd has timescale 1000 and puts the language in the top 16 bits of its last int. hdlr
		// carries the handler type between zero fields.
		return box("trak", box("tkhd", ints(tkhd)), box("mdia", box("mdhd", ints(0, 0, 0, 1000, 0, l << 16)),
				box("hdlr", ints(0, 0), handler.getBytes("ISO-8859-1"), ints(0, 0, 0)), box("minf", stbl)));
	}

	private String mp4(String name, String codec) throws Exception {
		return mp4(name, codec, 640, 360);
	}

	/** Writes an MP4 header: 10 s, w x h video of the given codec, audio tracks in English and Chinese. */
	private String mp4(String name, String codec, int w, int h) throws Exception {
		File f = new File(mCtx.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(box("ftyp", "isom".getBytes("ISO-8859-1")));
		// mvhd has timescale 1000 and duration 10000, giving 10 s. The two sound tracks supply the
		// audio track list that queriesAnswerFromTheStream reads.
		out.write(box("moov", box("mvhd", ints(0, 0, 0, 1000, 10000)), track("vide", w, h, "und", codec),
				track("soun", 0, 0, "eng", "mp4a"), track("soun", 0, 0, "chi", "mp4a")));
		out.close();
		return f.getAbsolutePath();
	}

	private void openAndStart(String url, long startMs) throws Exception {
		surfaceUp();
		mPlayer.openPlayerByURL(url, null, startMs, 0);
		// Opens, waits for message 2 and then starts. The surface is raised first, so a decoder
		// player can be made without delay.
		waitFor(2);
		mPlayer.start();
	}

	@Test
	public void openReportsPreparedFromTheBackupUrl() throws Exception {
		// The main URL names a file that does not exist, so the player can only reach prepared
		// through the backup array.
		mPlayer.openPlayerByURL(mCtx.getCacheDir() + "/missing.mp4", new String[] {mp4("a.mp4", "avc1")}, 3000, 1000);
		waitFor(2);
		// The first message posted is 28, before any other.
		assertEquals(Collections.singletonList(28), whats().subList(0, 1));
		assertEquals(10000, mPlayer.getDuration());
		// The position reported before start is the requested start of 3000 ms.
		assertEquals(3000, mPlayer.getCurrentPostion());
		assertEquals(640, mPlayer.getVideoWidth());
		assertEquals(360, mPlayer.getVideoHeight());
	}

	@Test
	public void playControlsReachTheDecoderPlayer() throws Exception {
		mPlayer.openPlayerByURL(mp4("a.mp4", "avc1"), null, 0, 0);
		waitFor(2);
		mPlayer.start();
		advance(100);
		// Start alone does not produce message 24 until a surface exists.
		assertTrue("no decoder player before the surface is up", find(24) == null);
		surfaceUp();
		assertEquals(1, waitFor(24).arg1);
		assertTrue(mPlayer.isPlaying());
		long pos = mPlayer.getCurrentPostion();
		advance(1000);
		// Position moves by exactly the 1000 ms of faked clock.
		assertEquals(pos + 1000, mPlayer.getCurrentPostion());
		mPlayer.pause();
		pos = mPlayer.getCurrentPostion();
		advance(500);
		assertTrue(mPlayer.isPauseing());
		assertEquals(pos, mPlayer.getCurrentPostion());
		mPlayer.seekTo(4000, 0);
		waitFor(1);
		assertEquals(0, mPlayer.setPlaySpeedRatio(2));
		mPlayer.start();
		advance(500);
		// The seek lands at 4000, and 500 ms at speed ratio 2 adds 1000: 4000 + 500 × 2 = 5000.
		assertEquals(5000, mPlayer.getCurrentPostion());
		mPlayer.seekToNextClip();
		mPlayer.switchDefForURL(mp4("b.mp4", "avc1"), null);
		waitFor(8);
		waitFor(9);
		mPlayer.stop();
		assertFalse(mPlayer.isPlaying());
	}

	@Test
	public void playbackEndsWithCompletion() throws Exception {
		mView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(414, View.MeasureSpec.EXACTLY));
		openAndStart(mp4("a.mp4", "avc1", 1280, 720), 9000);
		Message size = waitFor(3);
		assertEquals(1280, size.arg1);
		assertEquals(720, size.arg2);
		mView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(414, View.MeasureSpec.EXACTLY));
		assertEquals(320, mView.getChildAt(0).getMeasuredWidth());
		// A 1280x720 video fit into a 320-wide view gives 320 × 720 / 1280 = 180 high.
		assertEquals(180, mView.getChildAt(0).getMeasuredHeight());
		long pos = mPlayer.getCurrentPostion();
		assertTrue(pos >= 9000);
		// Starting at 9000 of a 10 s stream, 1100 ms passes the end, so message 0 follows and the
		// position stays where it was.
		advance(1100);
		waitFor(0);
		assertEquals(pos, mPlayer.getCurrentPostion());
	}

	@Test
	public void queriesAnswerFromTheStream() throws Exception {
		File srt = new File(mCtx.getCacheDir(), "sub.srt");
		new FileOutputStream(srt).close();
		openAndStart(mp4("a.mp4", "avc1"), 2000);
		waitFor(24);
		assertArrayEquals(new String[] {"eng", "chi"}, mPlayer.getAudioTrackList());
		// Two tracks exist, eng and chi, so index 1 is accepted and index 2 is out of range.
		assertTrue(mPlayer.setCurrentAudioTrack(1));
		assertFalse(mPlayer.setCurrentAudioTrack(2));
		assertTrue(mPlayer.setExternalSubtitlePath(srt.getPath(), "utf-8", 2));
		// The subtitle list shows the file name, not the full path.
		assertArrayEquals(new String[] {"sub.srt"}, mPlayer.getSubtitleList());
		assertEquals(100, mPlayer.getBufferPercent());
		assertEquals(1, mPlayer.getFirstTryDecoderMode());
		assertEquals(1, mPlayer.getLastTryDecoderMode());
		assertEquals(3, mPlayer.getPlayerDescriptionId());
		assertEquals(3, mPlayer.getStrategyReturnCode());
		// The 640x360 comes from the tkhd written by mp4.
		assertTrue(mPlayer.getStreamDumpInfo().contains("size=640x360"));
	}

	@Test
	public void settingsReachEachNewNativeAndDecoderPlayer() throws Exception {
		// Every setting is made before any open, so the adapter must carry it into each native
		// player it builds.
		mPlayer.setOutputMute(true);
		mPlayer.setAudioGainRatio(0.5f);
		mPlayer.setLoopback(true, 1000, 3000);
		mPlayer.setHttpHeader(Collections.singletonMap("Cookie", "k=v"));
		mPlayer.setExtraParameters(1, "200");
		String url = mp4("a.mp4", "avc1");
		openAndStart(url, 0);
		waitFor(24);
		advance(3500);
		until(() -> mPlayer.getCurrentPostion() < 3000, 0); // the player's thread has looped back
		// Loop 1000–3000 starting at 0: 3000 ms reach the loop end, the player jumps to 1000, and
		// the remaining 500 ms give 1500.
		assertEquals(1500, mPlayer.getCurrentPostion());
		mPlayer.stop();
		mPlayer.openPlayerByURL(url, null, 0, 0);
		waitForLogs("prepared id=", 2);
		mPlayer.start();
		// Each setting is logged once per open. The count of 2 proves the second open received
		// them again.
		assertEquals(2, logs("param=33 Cookie=k=v"));
		assertEquals(2, logs("param=1 200,0,0"));
		assertEquals(2, logs("param=17 1,1000,3000"));
		assertEquals(2, logs("setOutputMute true"));
		assertEquals(2, logs("setAudioGainRatio 0.5"));
	}

	private void fallBackFromOmx() throws Exception {
		// The hardware entry is listed first with software as its fallback. With the mp4v codec,
		// message 24 reports mode 2, then message 22 follows.
		PlayerStrategy.setHa_test_list("ha_omx,ha_software");
		openAndStart(mp4("a.mp4", "mp4v"), 2000);
		assertEquals(2, waitFor(24).arg1);
		advance(100);
		waitFor(22);
	}

	@Test
	public void hardwareDecodeFailureFallsBackToSoftwareAtThePosition() throws Exception {
		fallBackFromOmx();
		int failedAt = waitFor(21).arg1;
		// Message 21 carries the position where decoding failed. Message 22 resumes at that same
		// position, and playback goes on.
		assertTrue(failedAt >= 2040);
		assertEquals(failedAt, find(22).arg1);
		assertEquals(2, mPlayer.getFirstTryDecoderMode());
		assertEquals(1, mPlayer.getLastTryDecoderMode());
		assertTrue(mPlayer.isPlaying());
		assertTrue(mPlayer.getCurrentPostion() >= 2040);
	}

	@Test
	public void laterOpenAfterFallbackWaitsForStart() throws Exception {
		fallBackFromOmx();
		mPlayer.stop();
		PlayerStrategy.setHa_test_list("ha_software");
		mPlayer.openPlayerByURL(mp4("a.mp4", "mp4v"), null, 0, 0);
		// The count of 3 includes the prepares logged during fallBackFromOmx. With no start call
		// afterwards, the new player must stay idle.
		waitForLogs("eventHandler EV_PLAYER_PREPARED", 3);
		advance(100);
		assertFalse(mPlayer.isPlaying());
	}

	@Test
	public void nativeSeekRetriesAfterFailure() throws Exception {
		mPlayer.openPlayerByURL(mp4("a.mp4", "avc1"), null, 0, 0);
		waitFor(2);
		// 20000 is past the 10 s duration. Each call is expected to be logged twice, the second
		// time by a retry once the clock has moved past 1 s.
		mPlayer.seekTo(20000, 0);
		mPlayer.seekToNextClip();
		advance(1100);
		waitForLogs("position=20000", 2);
		waitForLogs("seekToNextClip id=", 2);
	}

	@Test
	public void errorPaths() throws Exception {
		// Three error cases in turn, each with a fresh player. A missing file with no backup gives
		// 2012.
		mPlayer.openPlayerByURL(mCtx.getCacheDir() + "/missing.mp4", null, 0, 0);
		waitFor(2012);

		PlayerStrategy.setHa_test_list("");
		mPlayer = newPlayer();
		mPlayer.openPlayerByURL(mp4("a.mp4", "avc1"), null, 0, 0);
		// An empty test list gives 2005 and strategy code 3.
		waitFor(2005);
		assertEquals(3, mPlayer.getStrategyReturnCode());

		PlayerStrategy.setHa_test_list("ha_omx");
		mPlayer = newPlayer();
		// With only ha_omx listed and the mp4v codec, there is no software entry to fall back to,
		// and 2006 follows.
		openAndStart(mp4("a.mp4", "mp4v"), 0);
		advance(100);
		waitFor(2006);
	}
}
