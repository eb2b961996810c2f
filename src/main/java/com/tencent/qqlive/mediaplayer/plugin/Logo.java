package com.tencent.qqlive.mediaplayer.plugin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One logo of a video or live programme, as the video-info and live-info replies give it: shown
 * or not, size and place in video pixels (x from the video's right edge, y from its top), opacity
 * in percent, image address (http and https) with its md5, and id.
 */
public class Logo {
	private boolean mShow;
	private int mWidth;
	private int mHeigth;
	private int mX;
	private int mY;
	private int mAlpha;
	private String mLogoUrl;
	private String mLogoHttpsUrl;
	private String mMd5;
	private int mId;

	/**
	 * The logos of a reply's "logos" list, such as [{"show": true, "width": 120, "height": 40,
	 * "x": 20, "y": 10, "alpha": 80, "url": "http://...", "https_url": "https://...", "md5": "...",
	 * "id": 7}]; empty when the reply has none.
	 */
	public static ArrayList<Logo> parse(JSONArray logos) {
		ArrayList<Logo> list = new ArrayList<Logo>();
		// A null array gives an empty list, not null.
		for (int i = 0; null != logos && i < logos.length(); i++) {
			JSONObject logo = logos.optJSONObject(i);
			// Entries that are not JSON objects are skipped; they do not fail the parse.
			if (null != logo) {
				list.add(new Logo(logo));
			}
		}
		return list;
	}

	public Logo(JSONObject json) {
		mShow = json.optBoolean("show");
		mWidth = json.optInt("width");
		mHeigth = json.optInt("height");
		mX = json.optInt("x");
		mY = json.optInt("y");
		// A missing alpha means fully opaque (100). Every other missing field reads as 0, false or
		// "", so a partial reply never throws.
		mAlpha = json.optInt("alpha", 100);
		mLogoUrl = json.optString("url");
		mLogoHttpsUrl = json.optString("https_url");
		mMd5 = json.optString("md5");
		mId = json.optInt("id");
	}

	public boolean getShow() {
		return mShow;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeigth() {
		return mHeigth;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

	public int getAlpha() {
		return mAlpha;
	}

	public String getLogoUrl() {
		return mLogoUrl;
	}

	public String getLogoHttpsUrl() {
		return mLogoHttpsUrl;
	}

	public String getMd5() {
		return mMd5;
	}

	public int getId() {
		return mId;
	}
}
