/*
 * Exercises NewPlayerQualityReport's live-session reporting by calling its lifecycle methods and
 * parsing the events logged under StatServiceImpl.TAG. setUp initialises TencentVideo, sets
 * live_process_report_sample to 100 and clears the log, then calls init(). enterPlayer opens a
 * session with a fixed user cookie and a livepid extra parameter. events() turns each logged
 * message into a key/value map, so the assertions can check each event's command, sequence number
 * and fields. logCount and await cover results that appear only after a wait.
 */
package com.tencent.qqlive.mediaplayer.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerQualityReportTest {
	/**
	 * A new report is built and initialised in setUp for each test and released in tearDown.
	 */
	private NewPlayerQualityReport mReport;

	@Before
	public void setUp() {
		TencentVideo.init(RuntimeEnvironment.getApplication(), "");
		// A sample rate of 100 lets every live session report. sampledOncePerLiveSession... lowers
		// it to 0 to check the opposite case.
		MediaPlayerConfig.PlayerConfig.live_process_report_sample = 100;
		// Clearing the log first keeps events() and logCount from seeing lines written by earlier
		// tests.
		ShadowLog.clear();
		mReport = new NewPlayerQualityReport(RuntimeEnvironment.getApplication());
		mReport.init();
	}

	@After
	public void tearDown() {
		mReport.release();
	}

	private void enterPlayer(int playType) {
		TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(playType, "vid1", "");
		videoInfo.getExtraRequestParamsMap().put("livepid", "pid7");
		// The cookie's uin=o0012345 is reported as iqq 12345 in the first event, so changing the
		// cookie changes that assertion.
		mReport.enterPlayer(new TVK_UserInfo("", "uin=o0012345; skey=x"), videoInfo, "hd", 0, 0, false);
	}

	/** The events the stats stand-in got, each as its key/values. */
	private static List<Map<String, String>> events() {
		List<Map<String, String>> events = new ArrayList<Map<String, String>>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(StatServiceImpl.TAG)) {
			// The first line names the event, and each line after it holds one key=value pair.
			String[] lines = item.msg.split("\n");
			assertTrue(lines[0].startsWith("boss_cmd_player_hit_tap_process "));
			Map<String, String> event = new HashMap<String, String>();
			for (int i = 1; i < lines.length; i++) {
				// The line is split at its first '=' only, so a value may itself contain '='. A
				// line with no '=' makes indexOf return -1, and substring(0, -1) then throws.
				event.put(lines[i].substring(0, lines[i].indexOf('=')), lines[i].substring(lines[i].indexOf('=') + 1));
			}
			events.add(event);
		}
		return events;
	}

	private static long logCount(String text) {
		return ShadowLog.getLogs().stream().filter(item -> item.msg.contains(text)).count();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 30 s (30_000_000_000 ns). It then asserts once more, so a
		// timeout fails the test.
		for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void liveSessionSendsFirstEventThenLastOnStop() throws Exception {
		enterPlayer(1);
		mReport.setLiveProgInfo(new LiveProgInfo(new JSONObject(
				"{\"url\": \"http://localhost/live/123456.m3u8?cdn=zijian&sdtfrom=v1\", \"need_pay\": 1, \"play_time\": 60}")));
		// getVid() switches to the program id only after a wait, so the test polls for it before
		// going on.
		await(() -> "123456".equals(mReport.getVid()));
		mReport.playWithGetVinfoRet();
		mReport.onPrepared(0, 0, 0, 0, "");
		mReport.start();
		mReport.startLivePeriodReport();
		mReport.onPlayStartBuffering();
		mReport.onPlayEndOfBuffering();
		mReport.stop();

		List<Map<String, String>> events = events();
		// One buffering pass produces exactly two events: cmd 205 with seq 0, and then, on stop,
		// cmd 263 with seq 1 and blockcount 1.
		assertEquals(2, events.size());
		Map<String, String> first = events.get(0);
		assertEquals("205", first.get("cmd"));
		assertEquals("0", first.get("seq"));
		assertEquals("0", first.get("fullecode"));
		assertEquals("123456", first.get("progid"));
		assertEquals("12345", first.get("iqq"));
		assertEquals("zijian", first.get("cdn"));
		assertEquals("127.0.0.1", first.get("dsip"));
		assertEquals("pid7", first.get("livepid"));
		assertEquals("1", first.get("ispay"));
		assertEquals("60", first.get("playtime"));
		assertEquals(TencentVideo.getStaGuid(), first.get("guid"));
		Map<String, String> last = events.get(1);
		assertEquals("263", last.get("cmd"));
		assertEquals("1", last.get("seq"));
		assertEquals("1", last.get("blockcount"));
	}

	@Test
	public void errorSendsTheFailedCommandWithItsCode() {
		enterPlayer(1);
		mReport.playWithGetVinfoRet();
		mReport.startLivePeriodReport();
		// An error with code 11 and detail "1234" is reported in the second event as cmd 150,
		// errorcode 11 and fullecode 501234.
		mReport.callOnError(0, 11, 0, 0, "", "1234");

		Map<String, String> last = events().get(1);
		assertEquals("150", last.get("cmd"));
		assertEquals("501234", last.get("fullecode"));
		assertEquals("11", last.get("errorcode"));
		// the first loading time is still taken on an error
		assertEquals(1, logCount("mFirstLoadingDuration="));
	}

	@Test
	public void sampledOncePerLiveSessionAndNoneForVodOrInBackground() throws Exception {
		// The rate is 0 when the period report starts and back to 100 at stop, yet nothing is
		// sent. The sampling decision is therefore made once per session, not at each send.
		MediaPlayerConfig.PlayerConfig.live_process_report_sample = 0;
		enterPlayer(1);
		mReport.startLivePeriodReport();
		MediaPlayerConfig.PlayerConfig.live_process_report_sample = 100;
		mReport.stop();
		assertEquals(0, events().size());

		// Calling init() again starts a new session on the same report object.
		mReport.init();
		// Play type 2 produces no events, unlike play type 1 used elsewhere.
		enterPlayer(2);
		mReport.startLivePeriodReport();
		mReport.stop();
		assertEquals(0, events().size());

		mReport.init();
		enterPlayer(1);
		mReport.startLivePeriodReport();
		// While in the background, a retry puts a cmd=263 line in the log but events() still holds
		// one entry. After returning to the foreground, the next retry adds a second event, and
		// that event is cmd 263.
		mReport.enterBackground();
		mReport.retryConnect(-1);
		await(() -> logCount("cmd=263") == 1);
		assertEquals(1, events().size());
		mReport.returnForeground();
		mReport.retryConnect(-1);
		await(() -> events().size() == 2);
		assertEquals("263", events().get(1).get("cmd"));
	}

	@Test
	public void connectTimeIsSent() {
		enterPlayer(1);
		mReport.startLivePeriodReport();
		// The connect time 850 appears unchanged as cnntime in the stop event.
		mReport.setCnnTime(850);
		mReport.stop();
		assertEquals("850", events().get(1).get("cnntime"));
	}

	@Test
	public void measuredAdTimeIsCapped() {
		enterPlayer(1);
		mReport.startLivePeriodReport();
		// preADfinishPlay(0) gives a playad value of 100000000 in the stop event.
		mReport.preADfinishPlay(0);
		mReport.stop();
		assertEquals("100000000", events().get(1).get("playad"));
	}

	@Test
	public void completionClearsTheTargetState() throws Exception {
		enterPlayer(1);
		mReport.playWithGetVinfoRet();
		mReport.onPrepared(0, 0, 0, 0, "");
		mReport.start();
		mReport.onPlayCompletion();
		assertEquals("263", events().get(0).get("cmd"));
		// mPlayTargetState is private, so it is read through reflection. Completion must send cmd
		// 263 as the first event and leave this state at STATE_IDLE.
		Field target = NewPlayerQualityReport.class.getDeclaredField("mPlayTargetState");
		target.setAccessible(true);
		assertEquals(NewPlayerQualityReport.STATE_IDLE, target.getInt(mReport));
	}
}
