/*
 * Checks that GetVodUrlFactory hands out the URL-only download manager, and that this manager's
 * video-info lookup yields either a parsed VideoInfo or an error code. The lookup runs against a
 * ServerStandIn that serves the test's vinfo folder. setUp writes the reply for vid v1 and points
 * ConfigUrl at the server before each test. tearDown stops the server and clears
 * ConfigUrl.vinfo_url, so no test inherits another's host. lookUp turns the asynchronous callback
 * into a return value through mAnswers: every answer adds the flag first, then the payload.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.server.ServerStandIn;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetVodUrlFactoryTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private ServerStandIn mServer;
	private final LinkedBlockingQueue<Object> mAnswers = new LinkedBlockingQueue<Object>();

	@Before
	public void setUp() throws Exception {
		File vinfo = mFolder.newFolder("vinfo");
		// The file name is the vid. v1 has dltype 4 and two definitions: sd with a single url, and
		// shd in two clips, so one file covers both the clip path and the single-url path.
		Files.write(new File(vinfo, "v1.json").toPath(), ("{dltype: 4, defns: [{defn: sd, size: 100, url: 'http://h/sd.mp4'},"
				+ " {defn: shd, size: 300, clips: ['http://h/1.mp4', 'http://h/2.mp4']}]}").getBytes("UTF-8"));
		mServer = new ServerStandIn(mFolder.getRoot());
		// Must run before any lookup, since it sets the URLs the manager asks, vinfo_url among
		// them.
		ConfigUrl.parseHostConfig(mServer.getHostConfig());
	}

	@After
	public void tearDown() {
		mServer.stop();
		// Reset so that a later test does not inherit this server's now-dead address.
		ConfigUrl.vinfo_url = "";
	}

	// as a caller does: an IGetVideoInfoOut wrapped in GetVideoInfoWrapper; gives what it is told
	private Object lookUp(IPlayManager manager, String vid, String defn) throws Exception {
		int playId = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 0, "c1", vid, defn, false, false, 0,
				new GetVideoInfoWrapper(new IGetVideoInfoOut() {
					@Override
					public void onPlayInfoData(int flag, VideoInfo info) {
						mAnswers.add(flag);
						mAnswers.add(info);
					}

					@Override
					public void onPlayInfoError(int flag, int errType, String error) {
						mAnswers.add(flag);
						mAnswers.add(errType);
					}
				}), null, null);
		// The first answer must be the flag, and it must equal the play id the call returned. A 30
		// s timeout gives null and fails here. The second answer is the VideoInfo on success, or
		// the errType on error.
		assertEquals(playId, mAnswers.poll(30, TimeUnit.SECONDS));
		return mAnswers.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void managerIsTheUrlOnlyFacadeWithoutP2p() {
		TVK_PlayerVideoInfo loop = new TVK_PlayerVideoInfo(8, "v1", "c1");
		assertTrue(GetVodUrlFactory.getDownloadManager(loop, "sd") instanceof DownloadFacadeOnlyGetUrl);
		assertTrue(GetVodUrlFactory.getDownloadManager(null, "sd") instanceof DownloadFacadeOnlyGetUrl);
		// Each call builds a new manager rather than returning a shared one.
		assertNotSame(GetVodUrlFactory.getDownloadUrlOnly(), GetVodUrlFactory.getDownloadUrlOnly());
	}

	@Test
	public void videoInfoForVidAndDefinition() throws Exception {
		VideoInfo info = (VideoInfo) lookUp(GetVodUrlFactory.getDownloadUrlOnly(), "v1", "shd");
		assertEquals("shd", info.getCurDefinition().getmDefn());
		assertEquals(2, info.getDefinitionList().size());
		assertEquals(4, info.getDownloadType());
		assertArrayEquals(new String[] {"http://h/1.mp4", "http://h/2.mp4"}, info.getClipUrl());
		// fhd is not in the reply, so the current definition falls back to the first one listed,
		// sd. sd has a url and no clips, hence the null section list.
		info = (VideoInfo) lookUp(GetVodUrlFactory.getDownloadUrlOnly(), "v1", "fhd");
		assertEquals("sd", info.getCurDefinition().getmDefn());
		assertEquals("http://h/sd.mp4", info.getPlayUrl());
		assertNull(info.getSectionList());
	}

	@Test
	public void errorsForUnknownVidAndUnreachableServer() throws Exception {
		IPlayManager manager = GetVodUrlFactory.getDownloadUrlOnly();
		// An unknown vid reports ERR_SERVER while the server runs. Once the server is stopped, the
		// same manager reports ERR_NETWORK.
		assertEquals(DownloadFacadeOnlyGetUrl.ERR_SERVER, lookUp(manager, "nosuch", "sd"));
		mServer.stop();
		assertEquals(DownloadFacadeOnlyGetUrl.ERR_NETWORK, lookUp(manager, "v1", "sd"));
	}
}
