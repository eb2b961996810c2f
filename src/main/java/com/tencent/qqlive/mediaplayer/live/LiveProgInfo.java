package com.tencent.qqlive.mediaplayer.live;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The live-info answer for one programme: its stream kind (1 flv, 2 hls), its play address and
 * backup addresses, whether it is paid and whether the user has paid, its play time and its
 * definition.
 */
public class LiveProgInfo extends TVK_NetVideoInfo {
	/**
	 * 0 when the reply has no "stream"; otherwise 1 for flv or 2 for hls, as described above.
	 */
	private int mStream = 0;
	private int mNeedPay = 0;
	private int mIsPay = 0;
	private long mPlayTime = 0;
	private String mOriginalPlayUrl = "";
	private String[] mBackPlayUrl = null;
	private ArrayList<Logo> mLogoInfo = null;

	/**
	 * Reads a reply such as {"stream": 2, "url": "...", "back_urls": ["..."], "need_pay": 0,
	 * "is_pay": 0, "play_time": 60, "defn": "hd", "logos": [...]}. A reply with no play address is not understood.
	 */
	public LiveProgInfo(JSONObject reply) throws JSONException {
		mStream = reply.optInt("stream", 0);
		mNeedPay = reply.optInt("need_pay", 0);
		mIsPay = reply.optInt("is_pay", 0);
		mPlayTime = reply.optLong("play_time", 0);
		// getString throws when "url" is missing, so no LiveProgInfo exists without a play
		// address.
		mOriginalPlayUrl = reply.getString("url");
		// Stays null, not an empty array, when the reply has no back_urls.
		JSONArray backUrls = reply.optJSONArray("back_urls");
		if (null != backUrls) {
			mBackPlayUrl = new String[backUrls.length()];
			for (int i = 0; i < mBackPlayUrl.length; i++) {
				// An entry that is not a string is kept in its string form.
				mBackPlayUrl[i] = backUrls.getString(i);
			}
		}
		mLogoInfo = Logo.parse(reply.optJSONArray("logos"));
		// The reply names one definition, so the list holds only that one, with file size 0. A
		// missing defn gives a DefnInfo named "".
		DefnInfo defn = new DefnInfo(reply.optString("defn", ""), 0);
		getDefinitionList().add(defn);
		setCurDefinition(defn);
	}

	/**
	 * The programme's logos (the reply's "logos" list, see Logo.parse).
	 */
	public ArrayList<Logo> getLogoInfo() {
		return mLogoInfo;
	}

	public int getStream() {
		return mStream;
	}

	public int getNeedPay() {
		return mNeedPay;
	}

	public int getIsPay() {
		return mIsPay;
	}

	public long getPlayTime() {
		return mPlayTime;
	}

	public String getOriginalPlayUrl() {
		return mOriginalPlayUrl;
	}

	/**
	 * The backup addresses, or null when there are none.
	 */
	public String[] getBackPlayUrl() {
		return mBackPlayUrl;
	}
}
