package com.tencent.qqlive.mediaplayer.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.server.ServerStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppKeyManagerTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@After
	public void tearDown() {
		ConfigUrl.licence_url = "";
	}

	private static void assertUnlicensed() {
		assertFalse(AppKeyManager.isValid());
		assertEquals("", AppKeyManager.getLicence());
		assertEquals("", AppKeyManager.getSdtfrom() + AppKeyManager.getPlatform() + AppKeyManager.getChannelId()
				+ AppKeyManager.getConfigId() + AppKeyManager.getAdChid());
		assertEquals("V5.3.000.5893", PlayerStrategy.getPlayerVersion());
	}

	@Test
	public void licenceIsRefusedOrUnreachable() throws Exception {
		ServerStandIn server = new ServerStandIn(mFolder.getRoot());
		ConfigUrl.parseHostConfig(server.getHostConfig());
		mFolder.newFile("licence.json");
		AppKeyManager.init(RuntimeEnvironment.getApplication(), "some-app-key");
		assertUnlicensed();
		assertTrue(ShadowLog.getLogsForTag("ServerStandIn").get(0).msg.endsWith("/licence?key=some-app-key -> 403"));
		server.stop();
		AppKeyManager.init(RuntimeEnvironment.getApplication(), "some-app-key");
		assertUnlicensed();
	}
}
