/*
 * Robolectric tests of the SDKMgrWrapper singleton. The first test starts the SDK against a local
 * HTTP server that serves the JSON files written to a temporary folder, then checks how host
 * config, licence, player and ad config, server time and logging come out. The second checks
 * log-report forwarding and how a UPC string is split into the free-flow map. The third covers
 * preload storage setup, download de-init and cache cleanup. The wrapper and the config classes
 * keep static state, so the first test resets what it changed in its finally block.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyFactory;
import com.tencent.qqlive.mediaplayer.server.ServerStandIn;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKMgrWrapperTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	/**
	 * One process-wide instance, so listeners and static fields set here outlive a single test.
	 */
	private final SDKMgrWrapper mSdk = SDKMgrWrapper.getSdkMgrWarpperInstance();
	private final Application mApp = RuntimeEnvironment.getApplication();

	/**
	 * Polls every 50 ms for up to 30 s (30_000_000_000 ns). The final assert makes a timeout fail
	 * the test instead of passing silently.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (long end = System.nanoTime() + 30_000_000_000L; !done.call() && System.nanoTime() < end; ) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/**
	 * Searches the log lines Robolectric captured under the tag for the given substring.
	 */
	private static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
	}

	@Test
	public void initSdkAgainstServer() throws Exception {
		// The server answers with these files; config.json also carries an unknown field next to
		// encrypt_ver.
		write("config.json", "{encrypt_ver: 65, no_such_field: 1}");
		write("ad_config.json", "{cid_sdk: {loop_ad_on: false}}");
		write("time.json", "{server_time: 1700000000}");
		write("licence.json", "{sdtfrom: 'v1', platform: '10', channel_id: '7', ad_chid: '8'}");
		ServerStandIn server = new ServerStandIn(mFolder.getRoot());
		// A copy-on-write list, because the listener may add lines from SDK threads while waitFor
		// streams the list on the test thread.
		final List<String> lines = new CopyOnWriteArrayList<String>();
		mSdk.setOnLogListener(new TVK_SDKMgr.OnLogListener() {
			public void onLog(int level, String tag, String msg) {
				lines.add(msg);
			}
		});
		try {
			// a licence address in the host config is no setting: the licence stays refused
			mSdk.setHostConfigBeforeInitSDK(server.getHostConfig().replace("{", "{licence_url: 'http://127.0.0.1:"
					+ server.getPort() + "/licence', "));
			// A later host config does not replace config_url: the assertion below still expects
			// the server's address, not port 1.
			mSdk.setHostConfigBeforeInitSDK("{config_url: 'http://127.0.0.1:1/x'}");
			assertEquals("http://127.0.0.1:" + server.getPort() + "/config", ConfigUrl.config_url);
			// A player config is stored before init, so one already exists when the fetch begins.
			ConfigStorage.setPlayerConfig(mApp, "{stored: 1}");

			mSdk.initSdkWithGuid(mApp, "some-app-key", "uin1", "guid_sdk");
			// A second init with a different key and uin is expected to change nothing: uin1
			// stays, and only one "Init SDK all times" line is logged.
			mSdk.initSdk(mApp, "other-key", "uin2");
			// The refused licence leaves the SDK unauthorized, and platform and ad chid stay empty
			// even though licence.json lists them.
			assertFalse(mSdk.isAuthorized());
			assertEquals("", mSdk.getPlatform());
			assertEquals("", mSdk.getAdChid());
			assertEquals("guid_sdk", TencentVideo.getStaGuid());
			assertEquals("uin1", TencentVideo.getUin());
			waitFor(() -> ConfigStorage.getPlayerConfig(mApp).contains("encrypt_ver"));
			assertEquals(65, MediaPlayerConfig.PlayerConfig.encrypt_ver);
			waitFor(() -> !MediaPlayerConfig.getAdConfig("cid_sdk").loop_ad_on);
			// server_time is given in seconds, so 1700000000 s is expected in the log as
			// 1700000000000 ms.
			waitFor(() -> lines.stream().anyMatch(l -> l.contains("server time: 1700000000000")));
			// the server-time task gives its timer thread back: the next task on that timer runs
			Field timer = SDKMgrWrapper.class.getDeclaredField("mGetRandkeyTimer");
			timer.setAccessible(true);
			CountDownLatch next = new CountDownLatch(1);
			((Timer) timer.get(null)).schedule(new TimerTask() {
				public void run() {
					next.countDown();
				}
			}, 0);
			// If the server-time task never released the timer thread, this zero-delay task would
			// not run and the wait would time out after 30 s.
			assertTrue(next.await(30, TimeUnit.SECONDS));
			// the config stored before (or, when the fetch is first, the one just stored) is handed on
			waitFor(() -> logged("DownloadProxy", "setServerConfig {"));
			assertTrue(logged("DownloadProxy", "setUserData {enable_p2pproxy=1}"));
			assertEquals(1, lines.stream().filter(l -> l.contains("Init SDK all times")).count());
			assertTrue(lines.stream().anyMatch(l -> l.contains("started in process: uin uin1, guid guid_sdk")
					&& l.contains("authorized false")));

			// After unInitSdk the log listener no longer receives lines, so the QLogUtil line must
			// not appear.
			mSdk.unInitSdk();
			QLogUtil.i("test", "after unInitSdk");
			assertFalse(lines.stream().anyMatch(l -> l.contains("after unInitSdk")));
		} finally {
			// Restores the shared static config. A second unInitSdk follows the one in the test,
			// and the server is stopped so the next test starts clean.
			MediaPlayerConfig.PlayerConfig.encrypt_ver = 0;
			mSdk.unInitSdk();
			server.stop();
		}
	}

	@Test
	public void upcBecomesFreeFlowMapAndLogReportsReachApp() {
		final List<Map<String, String>> reports = new ArrayList<Map<String, String>>();
		mSdk.setOnLogReportListener(new TVK_SDKMgr.OnLogReportListener() {
			public void onLogReport(Map<String, String> reportData) {
				reports.add(reportData);
			}
		});
		// The static onLogReport is expected to reach the listener registered on the instance,
		// unchanged.
		SDKMgrWrapper.onLogReport(Collections.singletonMap("k", "v"));
		assertEquals(Collections.singletonList(Collections.singletonMap("k", "v")), reports);

		// From "a=1&b=2&c=&d=4=5" only a=1 and b=2 enter the map: c has an empty value and d has
		// two '=' signs. The raw string is kept as given.
		mSdk.setUpc("a=1&b=2&c=&d=4=5");
		assertEquals("a=1&b=2&c=&d=4=5", TencentVideo.mOriginalUpc);
		assertEquals("{a=1, b=2}", TencentVideo.mFreeNetFlowRequestMap.toString());
		// An empty UPC clears the map to null but keeps "" as the original.
		mSdk.setUpc("");
		assertNull(TencentVideo.mFreeNetFlowRequestMap);
		assertEquals("", TencentVideo.mOriginalUpc);
	}

	@Test
	public void preloadStorageIsSetAndCleaned() throws Exception {
		int type = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
		mSdk.setPreloadMaxStorageSize(mApp, 1 << 20);
		// With a 1 MiB (1 << 20 byte) limit set, a preload is expected to start and return a
		// positive id.
		assertTrue(VideoProxyFactory.createVideoProxy().startPreLoad(type, 1, "v.sd", true, 0) > 0);
		mSdk.deInitDownload();
		// After deInitDownload the same preload returns -1.
		assertEquals(-1, VideoProxyFactory.createVideoProxy().startPreLoad(type, 1, "v.sd", true, 0));

		File folder = FileSystem.getProperCacheDirectory(mApp, MediaPlayerConfig.PlayerConfig.preload_download_folder);
		// A 10-byte file in the preload folder. cleanStorage should return 0 and remove the folder
		// itself, not just empty it.
		Files.write(new File(folder, "v.sd").toPath(), new byte[10]);
		assertEquals(0, mSdk.cleanStorage(mApp));
		assertFalse(folder.exists());
	}

	/**
	 * newFile fails if the name already exists in the folder, so each name is written once per
	 * test.
	 */
	private void write(String name, String json) throws Exception {
		Files.write(mFolder.newFile(name).toPath(), json.getBytes("UTF-8"));
	}
}
