/*
 * Builds and sends mid-roll ad requests through one AdView and forwards player events to it. The
 * constructor creates the AdView with the caller's AdListener, so ad results go straight to that
 * listener, not to this class. loadAd fills an AdRequest from video, user and config data plus a
 * zc index and stores its request id. The other public methods forward to the AdView; release
 * closes and drops it, so it must be the last call.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.tads.main.AdServiceHandler;

import java.util.HashMap;
import java.util.Map;

public class VideoMidAdCgiImpl {
    	
	private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "VideoMidAdTvNewImpl.java";
    
    private Context mCtx;
    
    private AdView mAdView; 
    private String mRequestID;
    	
    /**
     * A null ctx falls back to the global application context.
     */
    public VideoMidAdCgiImpl(Context ctx, Object serverHandler, AdListener adLis)  {   
    	mCtx = ctx;		
		if (mCtx == null ) {
			mCtx = TencentVideo.getApplicationContext();
		}
		
        mAdView = new AdView(mCtx);   
        mAdView.setAdListener(adLis);
       
        try {
            // A failed cast is caught and logged, so construction still succeeds and the AdView
            // has no service handler.
            mAdView.setAdServieHandler((AdServiceHandler)serverHandler);
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdServerHandler, error,: "
                    + e.toString());
        }
	}	
    
    		
	/**
	 * videoInfo and userInfo must be non-null. zcIndex is passed to the request unchanged.
	 */
	public void loadAd(int zcIndex, TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
		final String vid = videoInfo.getVid();
        
        String cid = videoInfo.getCid();
        
        // When vid equals cid the request gets an empty cid, e.g. vid "a1" and cid "a1" send cid
        // "".
        if (vid != null && vid.equals(cid) ) {
        	cid = "";
        }
        
        AdRequest adRequest = new AdRequest(vid, cid, 4);
        adRequest.setZCIndex(zcIndex);
        
        adRequest.setUin(userInfo.getUin());
        if (!TextUtils.isEmpty(userInfo.getAccessToken())) {
            String loginCookie = "";
            // With an access token the cookie is built from openid, access_token,
            // oauth_consumer_key and pf, with any existing login cookie appended after a
            // semicolon.
            loginCookie = "openid=" + userInfo.getOpenId() + ";access_token=" + userInfo.getAccessToken()
                    + ";oauth_consumer_key=" + userInfo.getOauthConsumeKey() + ";pf=" + userInfo.getPf();

            if (!TextUtils.isEmpty(userInfo.getLoginCookie())) {
            	loginCookie = loginCookie + ";" + userInfo.getLoginCookie();
            }
            adRequest.setLoginCookie(loginCookie);
        } else {
            adRequest.setLoginCookie(userInfo.getLoginCookie());
        }
        
        adRequest.setFmt(definition);
        adRequest.setMid(VideoAdUtils.getMid(mCtx));        
        adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
        adRequest.setPlatform(PlayerStrategy.getPlatform());        
        adRequest.setGuid(TencentVideo.getStaGuid());
        Map<String, String> requestInfoParamMap = videoInfo.getAdRequestParamMap();
        // Free-flow entries are merged only on a mobile network with a non-empty upc and a
        // non-null map; a new map is made only when getAdRequestParamMap returned null.
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc)
                && null != TencentVideo.mFreeNetFlowRequestMap
                && VcSystemInfo.isNetworkTypeMobile(mCtx)) {
            if (requestInfoParamMap == null) {
                requestInfoParamMap = new HashMap<String, String>();
            }
            requestInfoParamMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }
        adRequest.setRequestInfoMap(requestInfoParamMap);
        adRequest.setAppInfoMap(videoInfo.getAdParamsMap());
        adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap());
        
        // Config is looked up with the cid from videoInfo, not the possibly emptied local cid;
        // with mid ads or ads overall off the request is sent in CONTROL mode.
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
        if (!adConfig.use_ad || !adConfig.mid_ad_on) {			
        	adRequest.setPlayMode("CONTROL");
        }
        else { 			
        	adRequest.setPlayMode("NORMAL");
        	
        	// Play type 1 marks the request live; types 3 and 4 are always cached; other types are
        	// cached only when the proxy reports an offline record.
        	if (1 == videoInfo.getPlayType()) {                   		
	            adRequest.setLive(1);
	        } 
        	else if (3 == videoInfo.getPlayType() ||
	        		   4 == videoInfo.getPlayType()) { 	          
	        	adRequest.setCache(true);
	        	if (MediaPlayerConfig.PlayerConfig.use_proxy &&  FactoryManager.getPlayManager() != null)
	        		adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
	        } else if (MediaPlayerConfig.PlayerConfig.use_proxy && 
	        		FactoryManager.getPlayManager() != null &&
	        		FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), definition)) { 
	            adRequest.setCache(true);
	            adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
	        }
        }
        
        // A VIP user with neither token nor cookie still gets 0, because the login check comes
        // first.
        if (TextUtils.isEmpty(userInfo.getAccessToken()) && TextUtils.isEmpty(userInfo.getLoginCookie())) {
            adRequest.setPu(0);// not logged in
        }
        else if (userInfo.isVip()) {
            adRequest.setPu(2);// vip user
        }
        else {
            adRequest.setPu(1);// logged in, not vip
        }
       
        mAdView.loadAd(adRequest);
        // Kept for getRequestId, which returns null before the first loadAd.
        mRequestID = adRequest.getRequestId();
	}

	public void informAdSkipped(AdView.SkipCause skipCause) {
		mAdView.informAdSkipped(skipCause);
	}
	
	public void release() {				
        // Closes the AdView before dropping the reference.
        mAdView.close();       
        mAdView = null;     
        mCtx = null;
	}	
	
	public int getAdPlayedDuration() {
		return mAdView.getAdPlayedDuration();
	}
	
	public void informAdPrepared() {
		mAdView.informAdPrepared();
	}

	
	public int getVideoDuration() {
		 return mAdView.getVideoDuration();
	}

	
	public boolean isWarnerVideo() {
		return mAdView.isWarnerVideo();
	}

	
	public void informAdFinished() {
		mAdView.informAdFinished();	
	}


	public void setEnableClick(boolean flag) {
		mAdView.setEnableClick(flag);
	}

	public void triggerInstantUIStrategy(Map<String, Object> map) {
        mAdView.triggerInstantUIStrategy(map);
    }
	
	public String getRequestId()
	{
		return mRequestID;
	}
	
	public void informVideoPlayed() {
		mAdView.informVideoPlayed();
	}
	
	public void attachTo(ViewGroup vg){
		mAdView.attachTo(vg);
	}

	public boolean onKeyEvent(KeyEvent keyEvent) {
		return mAdView.onKeyEvent(keyEvent);
	}
}
