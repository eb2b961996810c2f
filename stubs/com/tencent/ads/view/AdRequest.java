/*
 * Stand-in for the ad service's request (com.tencent.ads.view.AdRequest): the vid, cid and ad
 * type (1 loop, 4 mid-roll) and the values the host sets, kept by name; each request has its own id.
 */
package com.tencent.ads.view;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class AdRequest {
	private final String mVid;
	private final int mAdType;
	private final String mRequestId = UUID.randomUUID().toString();
	private final Map<String, Object> mParams = new TreeMap<String, Object>();

	public AdRequest(String vid, String cid, int adType) {
		mVid = vid;
		mAdType = adType;
		mParams.put("cid", cid);
	}

	public String getVid() {
		return mVid;
	}

	public int getAdType() {
		return mAdType;
	}

	public String getRequestId() {
		return mRequestId;
	}

	public void setZCIndex(int zcIndex) {
		mParams.put("zcIndex", zcIndex);
	}

	public void setUin(String uin) {
		mParams.put("uin", uin);
	}

	public void setLoginCookie(String loginCookie) {
		mParams.put("loginCookie", loginCookie);
	}

	public void setFmt(String fmt) {
		mParams.put("fmt", fmt);
	}

	public void setMid(String mid) {
		mParams.put("mid", mid);
	}

	public void setSdtfrom(String sdtfrom) {
		mParams.put("sdtfrom", sdtfrom);
	}

	public void setPlatform(String platform) {
		mParams.put("platform", platform);
	}

	public void setGuid(String guid) {
		mParams.put("guid", guid);
	}

	public void setRequestInfoMap(Map<String, String> map) {
		mParams.put("requestInfo", map);
	}

	public void setAppInfoMap(Map<String, String> map) {
		mParams.put("appInfo", map);
	}

	public void setReportInfoMap(Map<String, String> map) {
		mParams.put("reportInfo", map);
	}

	public void setPlayMode(String playMode) {
		mParams.put("playMode", playMode);
	}

	public void setLive(int live) {
		mParams.put("live", live);
	}

	public void setCache(boolean cache) {
		mParams.put("cache", cache);
	}

	public void setVideoDura(long videoDura) {
		mParams.put("videoDura", videoDura);
	}

	public void setPu(int pu) {
		mParams.put("pu", pu);
	}

	@Override
	public String toString() {
		return "vid=" + mVid + ", type=" + mAdType + ", id=" + mRequestId + ", " + mParams;
	}
}
