package com.tencent.qqlive.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.SelfMediaPlayerAdapter;
import com.tencent.qqlive.mediaplayer.plugin.LogoMgr;
import com.tencent.qqlive.mediaplayer.plugin.SubTitleMgr;
import com.tencent.qqlive.mediaplayer.renderview.TVK_PlayerVideoView;
import com.tencent.qqlive.mediaplayer.server.ServerStandIn;
import com.tencent.qqlive.mediaplayer.videoad.AdPlayUrlInfo;
import com.tencent.qqlive.mediaplayer.videoad.VideoLoopAdImpl;
import com.tencent.qqlive.mediaplayer.videoad.VideoLoopAdListener;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.wrapper.CacheMgr;
import com.tencent.qqlive.mediaplayer.wrapper.SDKMgrWrapper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's part: sets the SDK up against the server stand-in, plays a local file in a video view
 * with a logo and a subtitle, preloads a video and asks for a loop ad, printing what comes back.
 * Run with: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
	/**
	 * A fresh folder for each run, removed afterwards. Both the host below and ServerStandIn read
	 * their files from it.
	 */
	@Rule
	public TemporaryFolder mDir = new TemporaryFolder();
	/**
	 * The what of each message the player posts, in order. The handler runs on the main looper,
	 * which only waitFor drives.
	 */
	private final List<Integer> mPlayerMsgs = new ArrayList<Integer>();

	@Test
	public void run() throws Exception {
		File dir = mDir.getRoot();
		// the video's host: serves the files of the folder (the video and its logo)
		HttpServer cdn = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		cdn.createContext("/", x -> {
			// The request path names a file in the folder. A missing file makes this throw instead
			// of answering 404.
			byte[] body = Files.readAllBytes(new File(dir, x.getRequestURI().getPath()).toPath());
			// The exact body length is needed here; 0 would announce a chunked body.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		cdn.start();
		String host = "http://127.0.0.1:" + cdn.getAddress().getPort();
		// Only the header that mp4 builds: 10 s, 640x360, no samples.
		Files.write(new File(dir, "v1.mp4").toPath(), mp4(10000, 640, 360));
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, "logo.png"));
		write("sub.srt", "1\n00:00:00,000 --> 00:00:10,000\nHello from the subtitle\n");
		// the server stand-in's data: player config, ad config, server time, video info; the ads
		write("config.json", "{preload_default_time: 20}");
		write("ad_config.json", "{c1: {mid_ad_on: false}}");
		write("time.json", "{server_time: 1700000000}");
		// Clips and no "url", so VideoInfo gets a one-clip list and an empty play address. No
		// "dltype" gives 0.
		String vinfo = "{defns: [{defn: shd, clips: ['" + host + "/v1.mp4'], logos: [{show: true, width: 120, height: 40,"
				+ " x: 20, y: 10, alpha: 80, url: '" + host + "/logo.png', id: 1}]}]}";
		write("vinfo/v1.json", vinfo);
		write("ads.json", "{v1: {'1': [{url: 'http://127.0.0.1/ad1.mp4', duration: 15000},"
				+ " {url: 'http://127.0.0.1/ad2.mp4', duration: 5000}]}}");
		// Points AdView at the folder that holds ads.json, before the SDK starts.
		System.setProperty(AdView.DATA_DIR_PROPERTY, dir.getPath());
		ServerStandIn server = new ServerStandIn(dir);

		// 1. the SDK
		SDKMgrWrapper sdk = SDKMgrWrapper.getSdkMgrWarpperInstance();
		sdk.setHostConfigBeforeInitSDK(server.getHostConfig());
		sdk.setUpc("upc=example&mode=1");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk.initSdkWithGuid(activity, "example-app-key", "10001", "example-guid");
		print("initSdk: authorized " + sdk.isAuthorized() + ", sdk version " + sdk.getSdkVersion() + ", guid "
				+ TencentVideo.getStaGuid() + ", free-flow map " + TencentVideo.mFreeNetFlowRequestMap);
		// The setup replies arrive asynchronously. Go on only once the server time is logged and
		// the player config (preload 20) has been read.
		waitFor(() -> logged("server time: ").length() > 0 && MediaPlayerConfig.PlayerConfig.preload_default_time == 20);
		print("server: player config preload_default_time " + MediaPlayerConfig.PlayerConfig.preload_default_time
				+ ", ad config c1 mid_ad_on " + MediaPlayerConfig.getAdConfig("c1").mid_ad_on + ", server time "
				+ logged("server time: "));

		// 2. the video view in the activity, and a player playing a local file in it; the host has no
		// hardware decoder, so the decoder list is set to software (on TV it is else empty)
		PlayerStrategy.setHa_test_list("ha_software");
		TVK_PlayerVideoView view = new TVK_PlayerVideoView(activity, false);
		activity.setContentView(view);
		SelfMediaPlayerAdapter player = new SelfMediaPlayerAdapter(activity, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				mPlayerMsgs.add(msg.what);
			}
		}, view);
		player.openPlayerByURL(new File(dir, "v1.mp4").getPath(), null, 0, 0);
		// Robolectric creates no surfaces, so the surface is created by hand, and only after the
		// player has posted message 2.
		waitFor(() -> mPlayerMsgs.contains(2));
		surfaceCreated((SurfaceView) view.getCurrentDisplayView());
		player.start();
		// Getting past 1000 ms shows that playback advances while waitFor runs the looper.
		waitFor(() -> player.isPlaying() && player.getCurrentPostion() >= 1000);
		View display = (View) view.getCurrentDisplayView();
		print("player: view " + view.getWidth() + "x" + view.getHeight() + ", display " + display.getWidth() + "x"
				+ display.getHeight() + ", video " + player.getVideoWidth() + "x"
				+ player.getVideoHeight() + ", duration " + player.getDuration() + " ms, playing at "
				+ player.getCurrentPostion() + " ms, messages " + mPlayerMsgs);

		// 3. the logo of the video's info and a subtitle line over the video
		LogoMgr logo = new LogoMgr(activity);
		// First the video info with its logo list, then the video size and the view. The logo adds
		// a second child, an overlay SurfaceView, whose surface is again created by hand.
		logo.onEvent(0, 0, 0, null, new VideoInfo(new JSONObject(vinfo), "shd"));
		logo.onEvent(3000, player.getVideoWidth(), player.getVideoHeight(), null, view);
		waitFor(() -> view.getChildCount() == 2);
		surfaceCreated((SurfaceView) view.getChildAt(1));
		SubTitleMgr subtitle = new SubTitleMgr(activity, player, view, new File(dir, "sub.srt").getPath());
		subtitle.onEvent(5200, 0, 0, null, null);
		// LogoMgr paints the logo on the overlay surface, which shows nothing here, and logs when done
		waitFor(() -> subtitleLine(view).length() > 0
				&& ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("logoShowSurface, done")));
		print("logo and subtitle: view layers " + IntStream.range(0, view.getChildCount())
				.mapToObj(i -> view.getChildAt(i).getClass().getSimpleName()).collect(Collectors.toList())
				+ ", logo painted on the overlay, subtitle \"" + subtitleLine(view) + "\"");

		// 4. preload the next video, then ask for its loop ad
		TVK_PlayerVideoInfo next = new TVK_PlayerVideoInfo(2, "v1", "c1");
		TVK_UserInfo user = new TVK_UserInfo("10001", "uin=10001");
		CacheMgr cache = new CacheMgr(activity);
		cache.preLoadVideoById(activity, user, next, "shd");
		waitFor(() -> cache.isVideoCached(activity, null, user, next, "shd") == 2);
		print("preload v1.shd: isVideoCached " + cache.isVideoCached(activity, null, user, next, "shd"));
		VideoLoopAdImpl ad = new VideoLoopAdImpl(activity, view, null);
		List<String> adAnswer = new ArrayList<String>();
		ad.setVideoAdListener(new VideoLoopAdListener() {
			public void onReceivedAd(List<AdPlayUrlInfo> urls, long allDuration) {
				for (AdPlayUrlInfo url : urls) {
					adAnswer.add(url.getPlayUrl());
				}
				adAnswer.add(allDuration + " ms");
			}

			public void onGetAdError(int errCode, boolean isTimeout) {
				adAnswer.add("error " + errCode);
			}
		});
		ad.loadAd(next, "shd", user);
		waitFor(() -> !adAnswer.isEmpty());
		print("loop ad: " + adAnswer);

		// Torn down in reverse order: ad, subtitle, logo, player, then the servers they talk to.
		ad.release();
		subtitle.onEvent(5201, 0, 0, null, null);
		logo.onEvent(1000, 0, 0, null, null);
		player.stop();
		print("stopped: playing " + player.isPlaying() + ", cleanStorage " + sdk.cleanStorage(activity));
		server.stop();
		cdn.stop(0);
	}

	private static void print(String line) {
		System.out.println("[Example] " + line);
	}

	/** What follows the text in the first log line that holds it, "" when none does. */
	private static String logged(String text) {
		return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text))
				.map(l -> l.msg.substring(l.msg.indexOf(text) + text.length())).findFirst().orElse("");
	}

	private void write(String name, String text) throws Exception {
		File file = new File(mDir.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** Runs the main thread until the condition holds, 10 s at most. */
	private static void waitFor(BooleanSupplier done) throws Exception {
		// 500 rounds of 20 ms looper time plus 20 ms real sleep, about 10 s in all. The sleep lets
		// the server threads answer.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Checked once more, so a condition met in the last round still passes.
		if (!done.getAsBoolean()) {
			throw new AssertionError("no answer");
		}
	}

	/** What the window does for a SurfaceView once it is shown. */
	private static void surfaceCreated(SurfaceView view) {
		// Runs every callback registered on the fake holder, so call it only after the view has
		// added its callbacks.
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(holder);
		}
	}

	private static String subtitleLine(TVK_PlayerVideoView view) {
		// Only a TextView on top counts. With no children, getChildAt(-1) gives null, and so "".
		View last = view.getChildAt(view.getChildCount() - 1);
		return last instanceof TextView ? ((TextView) last).getText().toString() : "";
	}

	/** The header of an MP4 file: one AVC video track of the given size and duration. */
	private static byte[] mp4(int durationMs, int width, int height) throws Exception {
		// The tkhd body is 21 ints (84 bytes). The last two are width and height in 16.16 fixed
		// point, e.g. 640 << 16 = 41943040.
		int[] tkhd = new int[21];
		tkhd[19] = width << 16;
		tkhd[20] = height << 16;
		// stsd holds version/flags, an entry count of 1, then one 16-byte entry: size 16, type
		// avc1 and 8 zero bytes.
		byte[] stbl = box("stbl", box("stsd", ints(0, 1, 16), "avc1".getBytes("ISO-8859-1"), ints(0, 0)));
		// hdlr holds version/flags, pre-defined, handler "vide", three reserved ints and no name.
		byte[] mdia = box("mdia", box("hdlr", ints(0, 0), "vide".getBytes("ISO-8859-1"), ints(0, 0, 0)), box("minf", stbl));
		// mvhd has timescale 1000 and duration durationMs, so 10000 means 10 s.
		return box("moov", box("mvhd", ints(0, 0, 0, 1000, durationMs)), box("trak", box("tkhd", ints(tkhd)), mdia));
	}

	/**
	 * Writes a zero size, the type and the parts, then puts the full length at the front. The size
	 * counts the 8-byte header, so an empty box is 8.
	 */
	private static byte[] box(String type, byte[]... parts) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(ints(0));
		out.write(type.getBytes("ISO-8859-1"));
		for (byte[] part : parts) {
			out.write(part);
		}
		byte[] box = out.toByteArray();
		ByteBuffer.wrap(box).putInt(box.length);
		return box;
	}

	private static byte[] ints(int... values) {
		// ByteBuffer is big-endian by default, as MP4 fields are.
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
		for (int v : values) {
			buffer.putInt(v);
		}
		return buffer.array();
	}
}
