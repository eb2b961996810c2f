/*
 * Stand-in for the native player core (a JNI library in the product): it opens a source (a file,
 * an http address, or reads through the app's decryptIO callbacks), reads the MP4 header for
 * duration, video size, codec and audio tracks, and keeps a play clock. It decodes and draws
 * nothing. Each player runs on its own thread and answers through IPlayerNativeCallBack, and, once
 * a decoder player is attached, through that decoder player's callback.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.player.HWUtils;
import com.tencent.qqlive.mediaplayer.player.ISelfMediaPlayer;
import com.tencent.qqlive.mediaplayer.player.PlayerCommonEnum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PlayerNativeWrapper {
	private static final String TAG = "PlayerNativeWrapper";
	private static final int MAX_READ = 4 << 20;
	private static PlayerNativeWrapper mInstance = null;
	private final SparseArray<Player> mPlayers = new SparseArray<Player>();
	private int mNextId = 1;

	private static class Media {
		long duration;
		int width, height, codec = -1;
		ArrayList<String> audio = new ArrayList<String>();
		int trackW, trackH;
		String lang = "und", handler = "";
	}

	private static class Player {
		IPlayerNativeCallBack cb;
		ISelfMediaPlayer.ISelfMediaPlayerCallBack decoderCb;
		HandlerThread thread;
		Handler handler;
		SparseArray<long[]> params = new SparseArray<long[]>();
		Map<String, String> headers = new HashMap<String, String>();
		String url;
		String[] bakUrl;
		boolean externalIO, prepared, sizeSent;
		long skipEndMs, openTime, position, runningSince = -1;
		float speed = 1;
		Media media = new Media();
	}

	private PlayerNativeWrapper() {
	}

	/** The one per-process instance, always available because nothing native has to load. */
	public static synchronized PlayerNativeWrapper GetPlayerInstance(Context context) {
		if (null == mInstance) {
			Log.i(TAG, "GetPlayerInstance: native player stand-in ready");
			mInstance = new PlayerNativeWrapper();
		}
		return mInstance;
	}

	private synchronized Player get(int id) {
		return mPlayers.get(id);
	}

	public synchronized int InitPlayer(IPlayerNativeCallBack cb, int mode) {
		Player p = new Player();
		int id = mNextId++;
		p.cb = cb;
		p.thread = new HandlerThread("PlayerNative-" + id);
		p.thread.start();
		p.handler = new Handler(p.thread.getLooper());
		mPlayers.put(id, p);
		Log.i(TAG, "InitPlayer id=" + id + " mode=" + mode);
		return id;
	}

	public void unInitPlayer(int id) {
		Player p = get(id);
		if (p != null) {
			halt(p);
			synchronized (this) {
				mPlayers.remove(id);
			}
		}
		Log.i(TAG, "unInitPlayer id=" + id);
	}

	public void setExtraParameters(int id, int paramId, int param1, long param2, long param3) {
		Player p = get(id);
		Log.i(TAG, "setExtraParameters id=" + id + " param=" + paramId + " " + param1 + "," + param2 + "," + param3);
		if (p != null) {
			synchronized (p) {
				p.params.put(paramId, new long[] {param1, param2, param3});
			}
			if (PlayerCommonEnum.PARAM_ID_ENABLE_LOOP_PLAYBACK == paramId) {
				schedule(p);
			}
		}
	}

	public void setExtraStringParam(int id, int paramId, String s1, String s2, String s3, String s4) {
		Player p = get(id);
		Log.i(TAG, "setExtraStringParam id=" + id + " param=" + paramId + " " + s1 + "=" + s2);
		if (p != null && PlayerCommonEnum.PARAM_ID_HTTP_HEADER_PARAM_SET == paramId) {
			p.headers.put(s1, s2);
		}
	}

	public void setDataSource(int id, String url, String[] bakUrl, boolean useExternalIO) {
		Player p = get(id);
		Log.i(TAG, "setDataSource id=" + id + " url=" + url + " bak=" + Arrays.toString(bakUrl) + " externalIO=" + useExternalIO);
		if (p != null) {
			p.url = url;
			p.bakUrl = bakUrl;
			p.externalIO = useExternalIO;
		}
	}

	public void setStartAndEndPosition(int id, long startMs, long skipEndMs) {
		Player p = get(id);
		Log.i(TAG, "setStartAndEndPosition id=" + id + " start=" + startMs + " skipEnd=" + skipEndMs);
		if (p != null) {
			p.position = Math.max(0, startMs);
			p.skipEndMs = skipEndMs;
		}
	}

	public int prepareAsync(final int id) {
		final Player p = get(id);
		Log.i(TAG, "prepareAsync id=" + id);
		if (p == null || p.url == null) {
			return -1;
		}
		final long begin = SystemClock.uptimeMillis();
		p.handler.post(new Runnable() {
			public void run() {
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(p.url);
				if (p.bakUrl != null) {
					urls.addAll(Arrays.asList(p.bakUrl));
				}
				for (int i = 0; i < urls.size(); i++) {
					Media m = open(p, urls.get(i));
					if (m != null) {
						synchronized (p) {
							p.media = m;
							p.url = urls.get(i);
							p.prepared = true;
							p.openTime = SystemClock.uptimeMillis() - begin;
						}
						Log.i(TAG, "prepared id=" + id + " " + m.width + "x" + m.height + " duration=" + m.duration);
						if (i > 0) {
							p.cb.onEvent(11, null, i, 0);
						}
						p.cb.onEvent(0, null, m.width, m.height);
						return;
					}
				}
				Log.i(TAG, "open failed id=" + id + " url=" + p.url);
				p.cb.onEvent(53, null, 0, 0);
			}
		});
		return 0;
	}

	public void switchDefDataSource(final int id, final String url, final String[] bakUrl) {
		final Player p = get(id);
		Log.i(TAG, "switchDefDataSource id=" + id + " url=" + url);
		if (p == null) {
			return;
		}
		p.handler.post(new Runnable() {
			public void run() {
				Media m = open(p, url);
				if (m == null) {
					Log.i(TAG, "switchDefDataSource failed id=" + id + " url=" + url);
					return;
				}
				long pos = getCurrentPosition(id);
				event(p, 16, pos, 0);
				synchronized (p) {
					p.sizeSent &= m.width == p.media.width && m.height == p.media.height;
					p.media = m;
					p.url = url;
					p.bakUrl = bakUrl;
				}
				event(p, 17, pos, 0);
				sendSize(p);
			}
		});
	}

	/** The decoder player that plays this native player; it gets the playback events from then on. */
	public int setDecoderCallBack(int id, ISelfMediaPlayer.ISelfMediaPlayerCallBack cb) {
		Player p = get(id);
		if (p == null || !p.prepared) {
			return -1;
		}
		p.decoderCb = cb;
		return 0;
	}

	public int start(int id) {
		final Player p = get(id);
		Log.i(TAG, "start id=" + id);
		if (p == null || !p.prepared) {
			return -1;
		}
		synchronized (p) {
			if (p.runningSince < 0) {
				p.runningSince = SystemClock.uptimeMillis();
			}
		}
		schedule(p);
		final int mode = getIntParam(id, PlayerCommonEnum.PARAM_ID_VIDEO_DECODE_MODE);
		if (mode > 1 && !isHwDecodable(p.media)) {
			// the hardware decoder fails on the first frame it is given (40 ms in)
			p.handler.postDelayed(new Runnable() {
				public void run() {
					if (p.runningSince < 0) {
						return;
					}
					long pos = getCurrentPosition(p);
					Log.i(TAG, "hardware decode failed, mode=" + mode + " position=" + pos);
					halt(p);
					p.cb.onEvent(55, null, pos, mode);
				}
			}, 40);
		} else {
			p.handler.post(new Runnable() {
				public void run() {
					sendSize(p);
				}
			});
		}
		return 0;
	}

	public int pause(int id) {
		Player p = get(id);
		Log.i(TAG, "pause id=" + id);
		if (p == null) {
			return -1;
		}
		synchronized (p) {
			p.position = getCurrentPosition(p);
			p.runningSince = -1;
		}
		p.handler.removeCallbacksAndMessages(p);
		return 0;
	}

	public void stop(int id) {
		Player p = get(id);
		Log.i(TAG, "stop id=" + id);
		if (p != null) {
			halt(p);
		}
	}

	public long getCurrentPosition(int id) {
		Player p = get(id);
		return p == null ? -1 : getCurrentPosition(p);
	}

	public long getDuration(int id) {
		Player p = get(id);
		return p == null ? 0 : p.media.duration;
	}

	public int getIntParam(int id, int paramId) {
		Player p = get(id);
		if (p == null) {
			return 0;
		}
		switch (paramId) {
			case PlayerCommonEnum.PARAM_ID_VIDEO_CODEC_FORMAT:
				return p.media.codec;
			case PlayerCommonEnum.PARAM_ID_VIDEO_WIDTH:
				return p.media.width;
			case PlayerCommonEnum.PARAM_ID_VIDEO_HEIGHT:
				return p.media.height;
			default:
				long[] v = p.params.get(paramId);
				return v == null ? 0 : (int) v[0];
		}
	}

	public long getLongParam(int id, int paramId) {
		Player p = get(id);
		if (p == null) {
			return 0;
		}
		if (PlayerCommonEnum.PARAM_ID_OPEN_FILE_TIME == paramId) {
			return p.openTime;
		}
		long[] v = p.params.get(paramId);
		return v == null ? 0 : v[0];
	}

	public int seekTo(int id, int posMs, int mode) {
		final Player p = get(id);
		int ret = -1;
		if (p != null && p.prepared && posMs >= 0 && posMs <= p.media.duration) {
			synchronized (p) {
				p.position = posMs;
				if (p.runningSince >= 0) {
					p.runningSince = SystemClock.uptimeMillis();
				}
			}
			p.handler.post(new Runnable() {
				public void run() {
					event(p, 2, getCurrentPosition(p), 0);
				}
			});
			schedule(p);
			ret = 0;
		}
		Log.i(TAG, "seekTo id=" + id + " position=" + posMs + " mode=" + mode + " ret=" + ret);
		return ret;
	}

	/** A file or a plain http source is one clip, so there is no next clip to go to. */
	public int seekToNextClip(int id) {
		Log.i(TAG, "seekToNextClip id=" + id + " ret=-1");
		return -1;
	}

	public int setPlaySpeedRatio(int id, float speedRatio) {
		Player p = get(id);
		Log.i(TAG, "setPlaySpeedRatio id=" + id + " ratio=" + speedRatio);
		if (p == null || speedRatio <= 0) {
			return -1;
		}
		synchronized (p) {
			p.position = getCurrentPosition(p);
			if (p.runningSince >= 0) {
				p.runningSince = SystemClock.uptimeMillis();
			}
			p.speed = speedRatio;
		}
		schedule(p);
		return 0;
	}

	/** The stand-in opens no HLS playlist, so it has no tags to give. */
	public String getHlsTagInfo(int id, String tagName) {
		return "";
	}

	public byte[] getStreamDumpInfo(int id) {
		Player p = get(id);
		if (p == null) {
			return null;
		}
		Media m = p.media;
		return ("url=" + p.url + " duration=" + m.duration + " size=" + m.width + "x" + m.height + " codec=" + m.codec
				+ " audio=" + m.audio).getBytes(StandardCharsets.UTF_8);
	}

	public String[] getAudioTrackList(int id) {
		Player p = get(id);
		return p == null ? null : p.media.audio.toArray(new String[0]);
	}

	private static boolean isHwDecodable(Media m) {
		String mime = 1 == m.codec ? "video/avc" : (3 == m.codec ? "video/hevc" : null);
		return mime != null && HWUtils.isCodecSupported(mime, true, m.width, m.height);
	}

	private static long getCurrentPosition(Player p) {
		synchronized (p) {
			long pos = p.position;
			if (p.runningSince >= 0) {
				pos += (long) ((SystemClock.uptimeMillis() - p.runningSince) * p.speed);
			}
			return p.media.duration > 0 ? Math.min(pos, p.media.duration) : pos;
		}
	}

	private static void halt(Player p) {
		synchronized (p) {
			p.position = getCurrentPosition(p);
			p.runningSince = -1;
			p.prepared = false;
		}
		p.handler.removeCallbacksAndMessages(null);
		p.thread.quitSafely();
	}

	/** Arms the end of play (or of the loop) for the running clock. */
	private static void schedule(final Player p) {
		final long end;
		final long[] loop;
		long wait;
		synchronized (p) {
			if (p.runningSince < 0) {
				return;
			}
			loop = p.params.get(PlayerCommonEnum.PARAM_ID_ENABLE_LOOP_PLAYBACK);
			boolean looping = loop != null && loop[0] != 0;
			long stop = p.skipEndMs > 0 ? p.media.duration - p.skipEndMs : p.media.duration;
			end = looping && loop[2] > 0 ? Math.min(loop[2], p.media.duration) : stop;
			wait = (long) Math.ceil((end - getCurrentPosition(p)) / p.speed);
		}
		p.handler.removeCallbacksAndMessages(p);
		p.handler.postAtTime(new Runnable() {
			public void run() {
				if (getCurrentPosition(p) < end) {
					schedule(p);
				} else if (loop != null && loop[0] != 0) {
					synchronized (p) {
						long now = SystemClock.uptimeMillis();
						// back to the loop start, keeping the time played past the loop end
						p.position = loop[1] + (long) (p.position + (now - p.runningSince) * p.speed) - end;
						p.runningSince = now;
					}
					schedule(p);
				} else {
					long pos = getCurrentPosition(p);
					synchronized (p) {
						p.position = pos;
						p.runningSince = -1;
					}
					event(p, 1, pos, 0);
				}
			}
		}, p, SystemClock.uptimeMillis() + Math.max(0, wait));
	}

	/** The decoder learns the video size from the first frame it puts out on a stream (event 3). */
	private static void sendSize(Player p) {
		Media m;
		synchronized (p) {
			if (p.sizeSent || p.runningSince < 0 || p.decoderCb == null) {
				return;
			}
			p.sizeSent = true;
			m = p.media;
		}
		event(p, 3, m.width, m.height);
	}

	private static void event(Player p, int id, long param1, long param2) {
		Log.i(TAG, "event " + id + " " + param1 + "," + param2);
		if (p.decoderCb != null) {
			p.decoderCb.onEvent(id, null, param1, param2);
		} else {
			p.cb.onEvent(id, null, param1, param2);
		}
	}

	private static Media open(Player p, String url) {
		try {
			byte[] data = read(p, url);
			Media m = new Media();
			if (data != null && parse(data, 0, data.length, m)) {
				return m;
			}
		} catch (Exception e) {
			Log.w(TAG, "open " + url + ": " + e);
		}
		return null;
	}

	private static byte[] read(Player p, String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		if (p.externalIO) {
			if (p.cb.decryptIOOpen(url) < 0) {
				return null;
			}
			long n;
			while (out.size() < MAX_READ && (n = p.cb.decryptIORead(url, buf, buf.length, out.size())) > 0) {
				out.write(buf, 0, (int) n);
			}
			p.cb.decryptIOClose(url);
			return out.toByteArray();
		}
		InputStream in;
		if (url.startsWith("http://") || url.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			for (Map.Entry<String, String> h : p.headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			in = conn.getInputStream();
		} else {
			File f = new File(url.startsWith("file://") ? url.substring(7) : url);
			if (!f.isFile()) {
				return null;
			}
			in = new FileInputStream(f);
		}
		try {
			int n;
			while (out.size() < MAX_READ && (n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	/** Walks the MP4 boxes; true once the movie header (mvhd) is found. */
	private static boolean parse(byte[] b, int from, int to, Media m) {
		boolean found = false;
		while (from + 8 <= to) {
			long size = u32(b, from, 4);
			String type = new String(b, from + 4, 4, StandardCharsets.ISO_8859_1);
			int head = 8;
			if (1 == size) {
				size = u32(b, from + 8, 8);
				head = 16;
			} else if (0 == size) {
				size = to - from;
			}
			if (size < head || from + size > to) {
				break;
			}
			int body = from + head;
			int v = 1 == b[body] ? 1 : 0;
			if (type.matches("moov|trak|mdia|minf|stbl")) {
				found |= parse(b, body, (int) (from + size), m);
			} else if ("mvhd".equals(type)) {
				long scale = u32(b, body + 12 + 8 * v, 4);
				m.duration = scale > 0 ? u32(b, body + 16 + 8 * v, 4 + 4 * v) * 1000 / scale : 0;
				found = true;
			} else if ("tkhd".equals(type)) {
				m.trackW = (int) (u32(b, body + 76 + 12 * v, 4) >> 16);
				m.trackH = (int) (u32(b, body + 80 + 12 * v, 4) >> 16);
			} else if ("mdhd".equals(type)) {
				int l = (int) u32(b, body + 20 + 12 * v, 2);
				m.lang = new String(new char[] {(char) (((l >> 10) & 31) + 0x60), (char) (((l >> 5) & 31) + 0x60),
						(char) ((l & 31) + 0x60)});
			} else if ("hdlr".equals(type)) {
				m.handler = new String(b, body + 8, 4, StandardCharsets.ISO_8859_1);
				if ("vide".equals(m.handler)) {
					m.width = m.trackW;
					m.height = m.trackH;
				} else if ("soun".equals(m.handler)) {
					m.audio.add(m.lang);
				}
			} else if ("stsd".equals(type) && "vide".equals(m.handler)) {
				String entry = new String(b, body + 12, 4, StandardCharsets.ISO_8859_1);
				m.codec = entry.startsWith("avc") ? 1 : ("hvc1".equals(entry) || "hev1".equals(entry) ? 3 : 0);
			}
			from += size;
		}
		return found;
	}

	private static long u32(byte[] b, int off, int len) {
		long v = 0;
		for (int i = 0; i < len; i++) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}
}
