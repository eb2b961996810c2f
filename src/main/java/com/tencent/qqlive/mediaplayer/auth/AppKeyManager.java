package com.tencent.qqlive.mediaplayer.auth;

import android.content.Context;
import android.net.Uri;

import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The app key's licence check. init asks the licence address about the key; only a licence that
 * the server grants makes the SDK valid and brings the values it grants (sdtfrom, platform,
 * channel id, config id, ad chid). A refusal, a reply not understood or no answer leaves the SDK
 * unlicensed: not valid, no licence, every granted value empty. The licence address is no
 * setting, and it names no host here, so every init ends refused.
 */
public class AppKeyManager {
	private static final String FILE_NAME = "AppKeyManager.java";
	private static final String TAG = "MediaPlayerMgr";
	private static final int TIMEOUT_SECONDS = 10;
	private static final String LICENCE_URL = "";

	private static boolean mIsValid = false;
	private static String mLicence = "";
	private static String mSdtfrom = "";
	private static String mPlatform = "";
	private static String mChannelId = "";
	private static String mConfigId = "";
	private static String mAdChid = "";

	/**
	 * Waits for the licence server's answer, asked on a worker thread so that the caller may be the
	 * main thread.
	 */
	public static synchronized void init(Context context, String appkey) {
		// Cleared first, so a failed init leaves no values from an earlier success.
		mIsValid = false;
		mLicence = mSdtfrom = mPlatform = mChannelId = mConfigId = mAdChid = "";
		// A null appkey is sent as an empty key.
		final String url = Uri.parse(LICENCE_URL).buildUpon()
				.appendQueryParameter("key", null == appkey ? "" : appkey).build().toString();
		FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				return HttpUtils.getContent(url);
			}
		});
		// Runs on the pool so that get below can give up after TIMEOUT_SECONDS. The request is not
		// cancelled then, and its late answer goes unused.
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(request);
		try {
			// Throws on timeout, interruption or a failed request; each ends in the catch below
			// with the SDK unlicensed.
			String licence = request.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
			// A null from getContent counts as a refusal.
			if (null == licence) {
				QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "init, licence refused");
				return;
			}
			// A reply that is not a JSON object throws here, before any granted value is set.
			JSONObject obj = new JSONObject(licence);
			// Each value the licence does not grant stays "".
			mSdtfrom = obj.optString("sdtfrom", "");
			mPlatform = obj.optString("platform", "");
			mChannelId = obj.optString("channel_id", "");
			mConfigId = obj.optString("config_id", "");
			mAdChid = obj.optString("ad_chid", "");
			mLicence = licence;
			// Set last, so every granted value is in place before isValid turns true.
			mIsValid = true;
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "init, no licence: " + e);
		}
	}

	public static boolean isValid() {
		return mIsValid;
	}

	public static String getLicence() {
		return mLicence;
	}

	public static String getSdtfrom() {
		return mSdtfrom;
	}

	public static String getPlatform() {
		return mPlatform;
	}

	public static String getChannelId() {
		return mChannelId;
	}

	public static String getConfigId() {
		return mConfigId;
	}

	public static String getAdChid() {
		return mAdChid;
	}
}
