/*
 * Stand-in for the ad service's view (com.tencent.ads.view.AdView). loadAd answers on its own
 * thread from the JSON file "ads.json" in the folder that the system property "ads.data.dir"
 * names: {"<vid>": {"<ad type>": [{"url": "...", "duration": ms, "warner": false}, ...]}}.
 * The listed items go to onReceiveAd; a vid or type with none, or no readable file, gets
 * onFailed with code 101. The other calls keep state and log; nothing is drawn.
 */
package com.tencent.ads.view;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.tads.main.AdServiceHandler;

public class AdView {
	public static final String DATA_DIR_PROPERTY = "ads.data.dir";
	private static final String TAG = "AdView";

	public enum SkipCause {
		OTHER_REASON, PLAY_FAILED
	}

	private volatile AdListener mAdListener;
	private volatile boolean mIsClosed = false;
	private volatile boolean mIsWarner = false;
	private volatile int mVideoDuration = 0;
	private boolean mEnableClick = true;
	private long mPreparedTime = 0;
	private int mPlayedDuration = 0;

	public AdView(Context context) {
		Log.i(TAG, "AdView, context: " + context);
	}

	public static void init(Context context) {
		Log.i(TAG, "init, context: " + context);
	}

	public static void setAssetsPath(String path) {
		Log.i(TAG, "setAssetsPath: " + path);
	}

	public static void setVideoConfig(Map<String, String> config) {
		Log.i(TAG, "setVideoConfig: " + config);
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void setAdServieHandler(AdServiceHandler handler) {
		Log.i(TAG, "setAdServieHandler: " + handler);
	}

	public void loadAd(final AdRequest request) {
		Log.i(TAG, "loadAd, " + request);
		mIsClosed = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				answer(request);
			}
		}, "AdView_loadAd").start();
	}

	private void answer(AdRequest request) {
		AdVideoItem[] items = null;
		String msg = "no ad for vid " + request.getVid() + ", type " + request.getAdType();
		boolean isWarner = false;
		int duration = 0;
		try {
			File file = new File(System.getProperty(DATA_DIR_PROPERTY, ""), "ads.json");
			JSONObject types = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))
					.optJSONObject(request.getVid());
			JSONArray list = null == types ? null : types.optJSONArray(String.valueOf(request.getAdType()));
			if (null != list && list.length() > 0) {
				items = new AdVideoItem[list.length()];
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.getJSONObject(i);
					items[i] = new AdVideoItem(item.getString("url"), item.getInt("duration"));
					duration += items[i].getDuration();
					isWarner |= item.optBoolean("warner");
				}
			}
		} catch (Exception e) {
			msg = e.toString();
		}
		AdListener listener = mAdListener;
		if (mIsClosed || null == listener) {
			Log.i(TAG, "loadAd answer dropped, closed: " + mIsClosed);
			return;
		}
		if (null == items) {
			Log.i(TAG, "onFailed 101, " + msg);
			listener.onFailed(new ErrorCode(101, msg));
			return;
		}
		mIsWarner = isWarner;
		mVideoDuration = duration;
		Log.i(TAG, "onReceiveAd, items: " + items.length + ", duration: " + duration);
		listener.onReceiveAd(items, request.getAdType());
	}

	public boolean isWarnerVideo() {
		return mIsWarner;
	}

	public int getVideoDuration() {
		return mVideoDuration;
	}

	public void close() {
		Log.i(TAG, "close");
		mIsClosed = true;
	}

	public synchronized void informAdPrepared() {
		Log.i(TAG, "informAdPrepared");
		mPreparedTime = SystemClock.elapsedRealtime();
	}

	public synchronized int getAdPlayedDuration() {
		return mPreparedTime > 0 ? (int) (SystemClock.elapsedRealtime() - mPreparedTime) : mPlayedDuration;
	}

	public synchronized void informAdFinished() {
		Log.i(TAG, "informAdFinished");
		mPlayedDuration = getAdPlayedDuration();
		mPreparedTime = 0;
	}

	public synchronized void informAdSkipped(SkipCause skipCause) {
		Log.i(TAG, "informAdSkipped: " + skipCause);
		mPlayedDuration = getAdPlayedDuration();
		mPreparedTime = 0;
	}

	public void informVideoPlayed() {
		Log.i(TAG, "informVideoPlayed");
	}

	public void triggerInstantUIStrategy(Map<String, Object> strategy) {
		Log.i(TAG, "triggerInstantUIStrategy: " + strategy);
	}

	public void setEnableClick(boolean enable) {
		mEnableClick = enable;
		Log.i(TAG, "setEnableClick: " + enable);
	}

	public void attachTo(ViewGroup viewGroup) {
		Log.i(TAG, "attachTo: " + viewGroup + ", clickable: " + mEnableClick);
	}

	public boolean onKeyEvent(KeyEvent keyEvent) {
		Log.i(TAG, "onKeyEvent, not handled: " + keyEvent);
		return false;
	}
}
