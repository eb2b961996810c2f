package com.tencent.qqlive.mediaplayer.config;

import java.util.Map;
import java.util.UUID;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * The SDK's global state: the application context and uin given at init, the stats guid (kept in
 * SharedPreferences and made once when none is set), and the values the app hands in for
 * requests and reports.
 */
public class TencentVideo {
	private static final String FILE_NAME = "TencentVideo";
	private static final String TAG = "MediaPlayerMgr";
	private static final String SP_NAME = "tvk_guid";
	private static final String KEY_GUID = "sta_guid";

	// The upc string the app set, "" when none, and its key/value pairs for ad requests.
	public static String mOriginalUpc = "";
	public static Map<String, String> mFreeNetFlowRequestMap = null;

	private static Context mContext = null;
	private static String mUin = "";
	private static String mStaGuid = "";
	private static int mOttFlag = 0;
	private static String mExtraInfo = "";
	private static Map<String, String> mReportInfoMap = null;

	/**
	 * Keeps the application context and uin. A guid set before init is stored now.
	 */
	public static synchronized void init(Context context, String uin) {
		// A null context changes nothing, the uin included.
		if (null == context) {
			return;
		}
		// The application context is kept rather than an activity, so the static field outlives no
		// activity; the given context is used only when it has none.
		mContext = null == context.getApplicationContext() ? context : context.getApplicationContext();
		mUin = uin;
		// A guid set before init could not be stored without a context, so it is stored now.
		if (!TextUtils.isEmpty(mStaGuid)) {
			setStaGuid(mStaGuid, true);
		}
	}

	public static Context getApplicationContext() {
		return mContext;
	}

	public static String getUin() {
		return mUin;
	}

	public static String getPackageName() {
		return null == mContext ? "" : mContext.getPackageName();
	}

	/**
	 * The guid set last, else the stored one, else a new one that is stored; "" before init when
	 * none was set.
	 */
	public static synchronized String getStaGuid() {
		// Once mStaGuid is non-empty it is returned as is; without a context this returns "".
		if (TextUtils.isEmpty(mStaGuid) && null != mContext) {
			mStaGuid = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_GUID, "");
			if (TextUtils.isEmpty(mStaGuid)) {
				// A random UUID without its four dashes, so 36 characters become 32 hex digits.
				setStaGuid(UUID.randomUUID().toString().replace("-", ""), true);
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "getStaGuid, made guid: " + mStaGuid);
			}
		}
		return mStaGuid;
	}

	/**
	 * Sets the guid; with isSave it is also stored, once a context is known.
	 */
	public static synchronized void setStaGuid(String guid, boolean isSave) {
		// A null or empty guid is ignored, so once set the guid never goes back to "".
		if (TextUtils.isEmpty(guid)) {
			return;
		}
		mStaGuid = guid;
		if (isSave && null != mContext) {
			mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_GUID, guid).apply();
		}
	}

	public static int getOttFlag() {
		return mOttFlag;
	}

	public static String getExtraInfo() {
		return mExtraInfo;
	}

	/**
	 * Extra key/values the app adds to every quality report; may be null.
	 */
	public static Map<String, String> getReportInfoMap() {
		return mReportInfoMap;
	}

}
