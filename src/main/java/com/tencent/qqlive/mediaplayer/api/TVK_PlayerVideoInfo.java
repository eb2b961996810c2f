package com.tencent.qqlive.mediaplayer.api;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app asks to play: the play type (1 live, 2 VOD, 3/4 cached or local, 5 external url,
 * 8 loop), vid and cid, and the key/value maps handed on to the config, the video-info and ad
 * requests and the proxy. The maps are never null; the app fills them through their getters.
 */
public class TVK_PlayerVideoInfo {
	/**
	 * 0 means no play type is set, which is what the no-argument constructor leaves.
	 */
	private int mPlayType = 0;
	/**
	 * vid and cid start as "", but the three-argument constructor keeps whatever it is given, null
	 * included.
	 */
	private String mVid = "";
	private String mCid = "";
	private boolean mIsNeedCharge = false;
	private boolean mIsDrm = false;
	/**
	 * The getters return these maps themselves, not copies, so a put made through one getter call
	 * is seen by every later call.
	 */
	private final Map<String, String> mConfigMap = new HashMap<String, String>();
	private final Map<String, String> mExtraRequestParamsMap = new HashMap<String, String>();
	private final Map<String, String> mAdRequestParamMap = new HashMap<String, String>();
	private final Map<String, String> mAdParamsMap = new HashMap<String, String>();
	private final Map<String, String> mAdReportInfoMap = new HashMap<String, String>();
	private final Map<String, String> mProxyExtraMap = new HashMap<String, String>();

	public TVK_PlayerVideoInfo() {
	}

	public TVK_PlayerVideoInfo(int playType, String vid, String cid) {
		mPlayType = playType;
		mVid = vid;
		mCid = cid;
	}

	public int getPlayType() {
		return mPlayType;
	}

	public String getVid() {
		return mVid;
	}

	public String getCid() {
		return mCid;
	}

	public boolean isNeedCharge() {
		return mIsNeedCharge;
	}

	public void setNeedCharge(boolean isNeedCharge) {
		mIsNeedCharge = isNeedCharge;
	}

	public boolean isDrm() {
		return mIsDrm;
	}

	public void setDrm(boolean isDrm) {
		mIsDrm = isDrm;
	}

	/**
	 * The config map's value for the key, or defaultValue when it has none.
	 */
	public String getConfigMapValue(String key, String defaultValue) {
		// A key mapped to null also reads as defaultValue, since get can't tell it from a missing
		// key.
		String value = mConfigMap.get(key);
		return null == value ? defaultValue : value;
	}

	public Map<String, String> getConfigMap() {
		return mConfigMap;
	}

	public Map<String, String> getExtraRequestParamsMap() {
		return mExtraRequestParamsMap;
	}

	public Map<String, String> getAdRequestParamMap() {
		return mAdRequestParamMap;
	}

	public Map<String, String> getAdParamsMap() {
		return mAdParamsMap;
	}

	public Map<String, String> getAdReportInfoMap() {
		return mAdReportInfoMap;
	}

	public Map<String, String> getProxyExtraMap() {
		return mProxyExtraMap;
	}
}
