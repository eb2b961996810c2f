/*
 * Tests the loop and mid ad loaders against ad data written to a temporary ads.json, keyed first
 * by vid and then by an ad type number. Each entry gives a URL and a duration in ms. Listener
 * callbacks are turned into Object arrays and queued in mAnswers, and next() takes one with a 30 s
 * timeout. Each test starts a load, then checks the URLs, total duration or error code in the
 * answer. Log lines under the AdView tag are used to check the request fields.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();
	/**
	 * A blocking queue lets the test wait for answers that arrive later. A success entry holds the
	 * URLs followed by the total duration, and an error entry holds the code and the timeout flag.
	 */
	private final LinkedBlockingQueue<Object[]> mAnswers = new LinkedBlockingQueue<Object[]>();
	private final TVK_UserInfo mUser = new TVK_UserInfo("10001", "uin=10001");

	@Before
	public void setUp() throws Exception {
		TencentVideo.init(RuntimeEnvironment.getApplication(), "10001");
		// vidA has two entries under key 1 (15000 and 30000 ms) and one under key 4, and vidB has
		// one under key 1. Any other vid has no ads.
		Files.write(new File(mDir.getRoot(), "ads.json").toPath(), ("{\"vidA\": {"
				+ "\"1\": [{\"url\": \"http://127.0.0.1/a1.mp4\", \"duration\": 15000},"
				+ " {\"url\": \"http://127.0.0.1/a2.mp4\", \"duration\": 30000}],"
				+ "\"4\": [{\"url\": \"http://127.0.0.1/m1.mp4\", \"duration\": 5000}]},"
				+ "\"vidB\": {\"1\": [{\"url\": \"http://127.0.0.1/b1.mp4\", \"duration\": 10000}]}}").getBytes("UTF-8"));
		// The loaders find ads.json through this property, so it is set in setUp before any load.
		System.setProperty(AdView.DATA_DIR_PROPERTY, mDir.getRoot().getPath());
	}

	private VideoLoopAdImpl loopAd() {
		VideoLoopAdImpl ad = new VideoLoopAdImpl(RuntimeEnvironment.getApplication(), null, null);
		ad.setVideoAdListener(new VideoLoopAdListener() {
			@Override
			public void onReceivedAd(List<AdPlayUrlInfo> urlList, long allDuration) {
				List<Object> answer = new ArrayList<Object>();
				for (AdPlayUrlInfo info : urlList) {
					answer.add(info.getPlayUrl());
				}
				// The total is appended after the URLs, so a success answer has one element more
				// than the number of ads.
				answer.add(allDuration);
				mAnswers.add(answer.toArray());
			}

			@Override
			public void onGetAdError(int errCode, boolean isTimeout) {
				mAnswers.add(new Object[] {errCode, isTimeout});
			}
		});
		return ad;
	}

	private Object[] next() throws InterruptedException {
		Object[] answer = mAnswers.poll(30, TimeUnit.SECONDS);
		assertNotNull(answer);
		return answer;
	}

	@Test
	public void loopAdGivesUrlsInOrderAndTotalDurationOrError() throws Exception {
		VideoLoopAdImpl ad = loopAd();
		ad.loadAd(new TVK_PlayerVideoInfo(2, "vidA", "c1"), "shd", mUser);
		// 15000 + 30000 = 45000 ms, reported as a long after the two URLs in their listed order.
		assertArrayEquals(new Object[] {"http://127.0.0.1/a1.mp4", "http://127.0.0.1/a2.mp4", 45000L}, next());
		assertEquals(45000L, ad.getAdDuration());

		ad.loadAd(new TVK_PlayerVideoInfo(2, "vidNone", "c1"), "shd", mUser);
		// A vid with no ads is answered with error 101, not as a timeout.
		assertArrayEquals(new Object[] {101, false}, next());
		ad.release();
	}

	@Test
	public void loopAdListenerGetsOnlyTheNewResult() throws Exception {
		VideoLoopAdImpl ad = loopAd();
		ad.loadAd(new TVK_PlayerVideoInfo(2, "vidA", "c1"), "shd", mUser);
		assertEquals(3, next().length);
		synchronized (ad) { // waits until the first answer is done with
			ad.loadAd(new TVK_PlayerVideoInfo(2, "vidB", "c1"), "shd", mUser);
		}
		// Only vidB's answer arrives: one URL and 10000 ms.
		assertArrayEquals(new Object[] {"http://127.0.0.1/b1.mp4", 10000L}, next());
	}

	@Test
	public void loopAdWithNullItemsReports999() throws Exception {
		VideoLoopAdImpl ad = loopAd();
		synchronized (ad) { // holds the stand-in's own answer back until the null one is handled
			ad.loadAd(new TVK_PlayerVideoInfo(2, "vidA", "c1"), "shd", mUser);
			// Passing null items directly is answered with error 999, not as a timeout, and next()
			// receives that answer first.
			ad.onReceiveAd(null, 1);
		}
		assertArrayEquals(new Object[] {999, false}, next());
	}

	@Test
	public void loopAdRequestCarriesTokenLoginAndVip() throws Exception {
		TVK_UserInfo user = new TVK_UserInfo("10001", "skey=s1");
		user.setOAuthInfo("o1", "t1", "k1", "p1");
		user.setVip(true);
		loopAd().loadAd(new TVK_PlayerVideoInfo(2, "vidA", "vidA"), "hd", user);
		String request = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdView")) {
			// Keeps the last AdView log line that starts with "loadAd, ", which is the request
			// just made.
			request = item.msg.startsWith("loadAd, ") ? item.msg : request;
		}
		// The request's cid field is expected to be empty.
		assertTrue(request, request.contains("cid=, "));
		// The login cookie joins the OAuth values as openid, access_token, oauth_consumer_key and
		// pf, followed by the user's skey cookie, separated by ';'.
		assertTrue(request, request.contains("loginCookie=openid=o1;access_token=t1;oauth_consumer_key=k1;pf=p1;skey=s1, "));
		// With the VIP flag set, the request shows playMode=NORMAL followed by pu=2.
		assertTrue(request, request.contains("playMode=NORMAL, pu=2,"));
	}

	@Test
	public void midAdAnswersTheCallersListener() throws Exception {
		// A dynamic proxy records every AdListener call as its method name and argument array, so
		// the test can see which method the mid ad loader calls.
		AdListener lis = (AdListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AdListener.class},
				(proxy, method, args) -> {
					mAnswers.add(new Object[] {method.getName(), args});
					return null;
				});
		VideoMidAdCgiImpl mid = new VideoMidAdCgiImpl(null, null, lis);
		mid.loadAd(2, new TVK_PlayerVideoInfo(2, "vidA", "c1"), "shd", mUser);
		Object[] call = next();
		Object[] args = (Object[]) call[1];
		assertEquals("onReceiveAd", call[0]);
		AdVideoItem[] items = (AdVideoItem[]) args[0];
		assertEquals(1, items.length);
		assertEquals("http://127.0.0.1/m1.mp4", items[0].getUrl());
		// 4 matches the key under which vidA's single m1.mp4 entry is stored.
		assertEquals(4, args[1]);
		assertNotNull(mid.getRequestId());
		mid.release();
	}
}
