/*
 * Tests CacheMgr's preloading by vid and by URL. A local HTTP host serves a 20000-byte clip, and a
 * ServerStandIn reads its data from files in a temporary folder. setUp writes video info for v1
 * and live info for l1, then points ConfigUrl at the server's host config. The tests start
 * preloads, poll with waitFor, and judge the outcome by isVideoCached's level, the size of the
 * cached file, and log lines for preload completion and errors.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.server.ServerStandIn;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CacheMgrTest {
	/**
	 * Each response is sent in two halves of 10000 bytes.
	 */
	private static final int CLIP_SIZE = 20000;
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final CacheMgr mCacheMgr = new CacheMgr(mContext);
	/**
	 * Until it is counted down, a /slow response stalls after its first half for at most 10 s.
	 */
	private final CountDownLatch mRelease = new CountDownLatch(1);
	private ServerStandIn mServer;
	private HttpServer mClipServer;
	private String mClipUrl;

	@Before
	public void setUp() throws Exception {
		// the clip's host: "/clip" sends the whole clip, "/slow" its first half until mRelease
		mClipServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mClipServer.createContext("/", exchange -> {
			// The full length is declared up front, so the client expects 20000 bytes even while
			// only the first half has been sent.
			exchange.sendResponseHeaders(200, CLIP_SIZE);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[CLIP_SIZE / 2]);
			out.flush();
			try {
				if (exchange.getRequestURI().getPath().startsWith("/slow")) {
					mRelease.await(10, TimeUnit.SECONDS);
				}
				out.write(new byte[CLIP_SIZE / 2]);
			} catch (Exception e) {
			}
			out.close();
		});
		mClipServer.start();
		// Port 0 above lets the system pick a free port, which is read back here.
		mClipUrl = "http://127.0.0.1:" + mClipServer.getAddress().getPort() + "/clip";
		File vinfo = mFolder.newFolder("vinfo");
		// sd has a single url. shd has a list of two clips, and the first of them is on the local
		// host.
		Files.write(new File(vinfo, "v1.json").toPath(), ("{defns: [{defn: sd, url: 'http://h/sd.mp4'},"
				+ " {defn: shd, clips: ['" + mClipUrl + "?n=1', 'http://h/2.mp4']}]}").getBytes("UTF-8"));
		Files.write(new File(mFolder.newFolder("live_info"), "l1.json").toPath(),
				"{stream: 2, url: 'http://h/l1.m3u8', defn: hd}".getBytes("UTF-8"));
		mServer = new ServerStandIn(mFolder.getRoot());
		ConfigUrl.parseHostConfig(mServer.getHostConfig());
	}

	@After
	public void tearDown() {
		// Counting down here stops any /slow handler that is still waiting before the servers shut
		// down.
		mRelease.countDown();
		mServer.stop();
		mClipServer.stop(0);
		// Restores the static folder name that errorsLeaveNothingCached changes, so later tests
		// see the default.
		MediaPlayerConfig.PlayerConfig.preload_download_folder = "preload";
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 50 ms for up to 30 s, then calls done once more so that a timeout fails the
		// assertion.
		for (long end = System.nanoTime() + 30_000_000_000L; !done.call() && System.nanoTime() < end; ) {
			Thread.sleep(50);
		}
		assertTrue(done.call());
	}

	/** The video-proxy stand-in logs each preload's end: "preloaded <n> bytes of <url> into <file>". */
	private static boolean preloaded(String url) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(" bytes of " + url + " into "));
	}

	private int cached(String url, TVK_PlayerVideoInfo videoInfo, String defn) {
		// Returns the cache level. In these tests 2 follows a complete clip, 1 a partial one and 0
		// none.
		return mCacheMgr.isVideoCached(mContext, url, null, videoInfo, defn);
	}

	@Test
	public void preloadByVidQueuesInPlayManagerWithHevcLevel() {
		TencentDownloadProxy.setApplicationContext(null);
		TencentDownloadProxy.initServiceDownload();
		Map<String, String> params = new HashMap<String, String>();
		params.put("hevclv", "9");
		// Before the proxy is initialised with a context, preloading returns -1, yet hevclv has
		// still been removed from params.
		assertEquals(-1, mCacheMgr.preLoadVideoById(mContext, "v1", "sd", false, false, false, 0, 0, params));
		assertFalse(params.containsKey("hevclv"));

		TencentDownloadProxy.init(mContext, "", null, null);
		Map<String, Object> config = new HashMap<String, Object>();
		config.put("sysplayer_hevc_cap", "5");
		// Once init has the context, the same call with sysplayer_hevc_cap 5 in the config returns
		// a positive play id and puts hevclv 28 into params.
		int playId = mCacheMgr.preLoadVideoById(mContext, "v1", "fhd", false, false, false, 0, 0, params, config);
		assertTrue(playId > 0);
		assertEquals("28", params.get("hevclv"));
		mCacheMgr.stopPreloadById(playId);
		// Stopping logs the play id together with the vid and definition, as v1.fhd, under the
		// DownloadProxy tag.
		assertTrue(ShadowLog.getLogsForTag("DownloadProxy").stream().anyMatch(l -> l.msg.equals("stopPlay " + playId + ": v1.fhd")));
	}

	@Test
	public void preloadVodByIdCachesFirstClipAsVidDotDefinition() throws Exception {
		TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo(2, "v1", "c1");
		mCacheMgr.preLoadVideoById(mContext, new TVK_UserInfo(), videoInfo, "shd");
		// The first shd clip is stored whole as v1.shd, all 20000 bytes of it, while the sd
		// definition of the same vid stays uncached.
		waitFor(() -> 2 == cached(null, videoInfo, "shd"));
		assertEquals(0, cached(null, videoInfo, "sd"));
		assertEquals(CLIP_SIZE, new File(FileSystem.getProperCacheDirectory(mContext, "preload"), "v1.shd").length());
	}

	@Test
	public void preloadLiveByIdGetsLiveInfo() throws Exception {
		mCacheMgr.preLoadVideoById(mContext, new TVK_UserInfo("u1", ""), new TVK_PlayerVideoInfo(1, "l1", ""), "hd");
		// The live URL comes from l1.json, and this log line is the only sign that the live info
		// was fetched.
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("got live info for l1: http://h/l1.m3u8")));
	}

	@Test
	public void preloadByUrlWholeIntoCacheOrPartIntoFileDir() throws Exception {
		// Each preload uses its own query string on the clip URL, which keeps cache entries and
		// log lines from different preloads apart.
		String whole = mClipUrl + "?n=2";
		mCacheMgr.preLoadVideoByUrl(mContext, whole, null, null);
		waitFor(() -> 2 == cached(whole, null, null));

		String part = mClipUrl + "?n=3";
		TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
		// file_dir, filesize 1000 and cache_duration 5 make the preload write a 1000-byte file
		// into the dir folder, and the cache level is then 1.
		videoInfo.getConfigMap().put("file_dir", mFolder.getRoot().getPath() + "/dir");
		videoInfo.getConfigMap().put("filesize", "1000");
		videoInfo.getConfigMap().put("cache_duration", "5");
		mCacheMgr.preLoadVideoByUrl(mContext, part, null, videoInfo);
		waitFor(() -> preloaded(part));
		assertEquals(1000, mFolder.getRoot().toPath().resolve("dir").toFile().listFiles()[0].length());
		assertEquals(1, cached(part, videoInfo, null));
	}

	@Test
	public void stopCacheDataStopsPreloadsOfServiceType() throws Exception {
		String slow = mClipUrl.replace("/clip", "/slow");
		// /slow stalls after 10000 bytes, so the level reaches 1 and stays there while the test
		// stops caching.
		mCacheMgr.preLoadVideoByUrl(mContext, slow, null, null);
		waitFor(() -> 1 == cached(slow, null, null));
		// Caching is stopped for the default service type while the response is stalled. Even
		// after the host sends the rest and the preload logs its end, the level is still 1.
		mCacheMgr.stopCacheData(MediaPlayerConfig.PlayerConfig.cache_default_service_type);
		mRelease.countDown();
		waitFor(() -> preloaded(slow));
		assertEquals(1, cached(slow, null, null));
	}

	@Test
	public void errorsLeaveNothingCached() throws Exception {
		TVK_PlayerVideoInfo unknown = new TVK_PlayerVideoInfo(2, "nosuch", "c1");
		// With a null user and an unknown vid, the video info request fails with an
		// onPlayInfoError log line, and nothing is cached.
		mCacheMgr.preLoadVideoById(mContext, null, unknown, "shd");
		waitFor(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.endsWith("onPlayInfoError ")));
		assertEquals(0, cached(null, unknown, "shd"));

		// a proxy folder that can't be made: its parent is a file
		File root = FileSystem.getProperCacheDirectory(mContext, "preload").getParentFile();
		assertTrue(new File(root, "blocker").createNewFile());
		MediaPlayerConfig.PlayerConfig.preload_download_folder = "blocker/preload";
		String url = mClipUrl + "?n=4";
		mCacheMgr.preLoadVideoByUrl(mContext, url, null, null);
		// Waits a fixed 500 ms instead of polling, then expects level 0 for the URL.
		Thread.sleep(500);
		assertEquals(0, cached(url, null, null));
	}
}
