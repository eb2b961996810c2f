package com.tencent.qqlive.mediaplayer.vodcgi;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.plugin.Logo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The video-info answer for one on-demand video: the definitions it has and the one chosen, the
 * format the server chose (download type: 1 mp4, 3 or 8 hls, 4 5-minute clips, 5 20-minute clips),
 * and the play address, or the clip addresses when it comes in clips.
 */
public class VideoInfo extends TVK_NetVideoInfo {
	private int mDownloadType = 0;
	private String mPlayUrl = "";
	private ArrayList<String> mSectionList = null;
	private ArrayList<Logo> mLogoList = null;

	/**
	 * Reads a reply such as {"dltype": 1, "defns": [{"defn": "shd", "size": 1024, "url": "...",
	 * "clips": ["...", ...], "logos": [...]}, ...]}. The definition asked for becomes the current one when the video
	 * has it, else the first one listed. A reply with no definition is not understood.
	 */
	public VideoInfo(JSONObject reply, String reqDefn) throws JSONException {
		// A missing "dltype" gives 0, which is none of the types listed above.
		mDownloadType = reply.optInt("dltype", 0);
		JSONArray defns = reply.getJSONArray("defns");
		// Starts at 0, so an unknown or null reqDefn keeps the first definition. There is no
		// break, so a name listed twice picks its last entry.
		int curIndex = 0;
		for (int i = 0; i < defns.length(); i++) {
			JSONObject defn = defns.getJSONObject(i);
			// Fills the list in reply order, so entry i of defns is entry i of the list, which
			// setCurDefinition relies on. A missing "size" counts as 0.
			getDefinitionList().add(new DefnInfo(defn.getString("defn"), defn.optLong("size", 0)));
			if (defn.getString("defn").equalsIgnoreCase(reqDefn)) {
				curIndex = i;
			}
		}
		JSONObject cur = defns.getJSONObject(curIndex);
		setCurDefinition(getDefinitionList().get(curIndex));
		// No "url" gives "", never null.
		mPlayUrl = cur.optString("url", "");
		mLogoList = Logo.parse(cur.optJSONArray("logos"));
		JSONArray clips = cur.optJSONArray("clips");
		// No "clips" leaves the section list null, but an empty "clips" array gives an empty list.
		if (null != clips) {
			mSectionList = new ArrayList<String>();
			for (int i = 0; i < clips.length(); i++) {
				mSectionList.add(clips.getString(i));
			}
		}
	}

	public int getDownloadType() {
		return mDownloadType;
	}

	public String getPlayUrl() {
		return mPlayUrl;
	}

	/**
	 * The clip addresses in play order, or null when the video is not in clips.
	 */
	public ArrayList<String> getSectionList() {
		return mSectionList;
	}

	/**
	 * The logos of the current definition (its "logos" list, see Logo.parse).
	 */
	public ArrayList<Logo> getmLogoList() {
		return mLogoList;
	}

	public String[] getClipUrl() {
		// Returns a new array on each call.
		return null == mSectionList ? null : mSectionList.toArray(new String[0]);
	}
}
