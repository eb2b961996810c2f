package com.tencent.qqlive.mediaplayer.api;

/**
 * The app's user: uin and login cookie, the VIP flag, the OAuth login fields (open id, access
 * token, consumer key, pf) and the WeChat open id. Unset strings are "".
 */
public class TVK_UserInfo {
	private String mUin = "";
	private String mLoginCookie = "";
	private boolean mIsVip = false;
	private String mOpenId = "";
	private String mAccessToken = "";
	private String mOauthConsumeKey = "";
	private String mPf = "";
	private String mWx_openID = "";

	public TVK_UserInfo() {
	}

	/**
	 * The values are kept as given, so a null passed here stays null instead of the "" default.
	 */
	public TVK_UserInfo(String uin, String loginCookie) {
		mUin = uin;
		mLoginCookie = loginCookie;
	}

	public String getUin() {
		return mUin;
	}

	public String getLoginCookie() {
		return mLoginCookie;
	}

	public boolean isVip() {
		return mIsVip;
	}

	public void setVip(boolean isVip) {
		mIsVip = isVip;
	}

	/**
	 * All four OAuth fields are replaced together; pass the old value to keep one.
	 */
	public void setOAuthInfo(String openId, String accessToken, String oauthConsumeKey, String pf) {
		mOpenId = openId;
		mAccessToken = accessToken;
		mOauthConsumeKey = oauthConsumeKey;
		mPf = pf;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOauthConsumeKey() {
		return mOauthConsumeKey;
	}

	public String getPf() {
		return mPf;
	}

	public String getWx_openID() {
		return mWx_openID;
	}

	/**
	 * Kept as given; null is not turned into "".
	 */
	public void setWx_openID(String wxOpenId) {
		mWx_openID = wxOpenId;
	}
}
