/*
 * Requests loop ads through an AdView and hands the resulting play-URL list and total duration to
 * a VideoLoopAdListener. loadAd builds an AdRequest from the video, user and ad-config data and
 * starts the load; the AdView then calls back onReceiveAd or onFailed on this object, which is
 * registered as its listener. A handled result or failure ends in Reset, which moves the state to
 * DONE so later callbacks are ignored, stops proxy downloads for mDwUrlList and quits the handler
 * thread. release detaches the listener and drops the AdView, context and listener.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.View;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.tads.main.AdServiceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoLoopAdImpl implements IVideoLoopAdBase, AdListener {

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "VideoPreAdImpl.java";
    /**
     * Selects how reportPlayPosition works: when true the player's current position is returned as
     * is; when false the durations of already played items are summed first.
     */
    private boolean USE_JOINT_PLAY = true;
    
    private Context mContext = null;
    private HandlerThread mHandlerThread = null;
    private IVideoViewBase mDispView = null;
    /**
     * Read only by reportPlayPosition; while it is null that method reports 0 from the player
     * side.
     */
    private IPlayerBase mMediaPlayer; 
    private VideoLoopAdListener mVideoAdListener = null;
    
    private TVK_PlayerVideoInfo mVideoInfo;
    private String mPlayUrl;
    private TVK_UserInfo mUserInfo;
    private String mDefinition;
    private boolean mIsContinuePlaying = false;
    private String mRequestID;
    
    private ArrayList<VideoAdUtils.DwReturnVInfo> mDwUrlList;
    
    private AdView mAdView;
    private boolean mHaveStartAd = false;
    private boolean  mHaveNotifyDownloadDone = false;
    private boolean mIsNeedCallPreparedOnCreated = false;
    private boolean  mIsNeedContinuePlay = false;
    private boolean  mIsNeedGetAdUrl = false;
    private long mAllDuration = 0;
    /**
     * Count of items already played, used only by the non-joint branch of reportPlayPosition; set
     * to 0 by the constructor and by Reset.
     */
    private int mCurPlayIndex;
    private long mLastPlayPosition;
    
    private List<AdPlayUrlInfo> mPlayUrlList;
    
    /**
     * Gates onReceiveAd: loadAd sets CGIING, a received result sets RECEIVED_ADURL, and Reset sets
     * DONE.
     */
    private AdState mAdState = AdState.AD_STATE_NONE;
    private boolean mIsNeedCallAdReport = false;
    private boolean mIsAdSelector = false;
    private boolean mIsOutputMute = false;
    private boolean mIsRequestPause = false;
    private boolean mIsPauseForSinglePlay = false;

    
    /**
     * Within this class only NONE, CGIING, RECEIVED_ADURL and DONE are ever assigned.
     */
    public enum AdState {
        AD_STATE_NONE, 
        AD_STATE_CGIING, 
        AD_STATE_ADSELECT_RECEIVED,
        AD_STATE_ADSELECTING,
        AD_STATE_RECEIVED_ADURL, 
        AD_STATE_PREPARING,
        AD_STATE_PREPARED, 
        AD_STATE_PLAYING, 
        AD_STATE_DONE
    };

    
	public VideoLoopAdImpl(Context context, IVideoViewBase dispView, Object serverHandler){   
		// The stored context is the application context, but the AdView below is built with the
		// hosting activity when the display view resolves to one, falling back to the global
		// application context.
		mContext = context.getApplicationContext();
		mDispView = dispView;
		mHandlerThread = new HandlerThread("TVK_VideoPostrollAdImpl");
		mHandlerThread.start(); 
		Context ctx = null;
	      if (mDispView != null) {
	            // dispView must be a View for this cast to succeed.
	            ctx = Utils.getActivity((View) mDispView);
	        }
	        if (ctx == null) {
	            ctx = TencentVideo.getApplicationContext();
	        }
	        mAdView = new AdView(ctx);
	        mAdView.setAdListener(this);
	        
	        try {
	            // A failed cast is caught and logged, so construction still succeeds and the
	            // AdView is left without a service handler.
	            mAdView.setAdServieHandler((AdServiceHandler)serverHandler);
	        } catch (Exception e) {
	            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdServerHandler, error,: "
	                    + e.toString());
	        }
	        
	        mCurPlayIndex = 0;
	        mIsAdSelector = false;
	}	
		
    @Override
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String definition, TVK_UserInfo userInfo) {
        mVideoInfo = videoInfo;
        mDefinition = definition;
        mUserInfo = userInfo;

        // Clears flags from any earlier request before a new one starts.
        mIsNeedCallPreparedOnCreated = false;
        mIsNeedContinuePlay = false;
        mIsNeedGetAdUrl = false;
        mIsContinuePlaying = false;
        
		
		final String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();

        // When vid equals cid the request gets an empty cid, e.g. vid "a1" and cid "a1" send cid
        // "".
        if (vid != null && vid.equals(cid)) {
        	cid = "";
        }
        
        // Config is looked up with the cid from videoInfo, not the possibly emptied local cid.
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(videoInfo.getCid());
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "loadLoopeAd, vid: " + vid + " cid: " + cid + ", uin: "
                + mUserInfo.getUin() + ", isVip: " + mUserInfo.isVip() + ", def: " + definition);
        
        mAdState = AdState.AD_STATE_CGIING;

        VideoAdUtils.setAdConfig(videoInfo); //set config
        
        AdRequest adRequest = new AdRequest(vid, cid, 1); 
        adRequest.setUin(mUserInfo.getUin());
        if (!TextUtils.isEmpty(mUserInfo.getAccessToken())) {
            String loginCookie = "";
            // With an access token the cookie is built from openid, access_token,
            // oauth_consumer_key and pf, and any existing login cookie is appended after a
            // semicolon; without a token the plain login cookie is sent.
            loginCookie = "openid=" + mUserInfo.getOpenId() + ";access_token=" + mUserInfo.getAccessToken()
                    + ";oauth_consumer_key=" + mUserInfo.getOauthConsumeKey() + ";pf=" + mUserInfo.getPf();

            if (!TextUtils.isEmpty(mUserInfo.getLoginCookie())) {
            	loginCookie = loginCookie + ";" + mUserInfo.getLoginCookie();
            }
            adRequest.setLoginCookie(loginCookie);
        } else {
            adRequest.setLoginCookie(mUserInfo.getLoginCookie());
        }
        adRequest.setFmt(definition);
        adRequest.setMid(VideoAdUtils.getMid(mContext));
        adRequest.setSdtfrom(PlayerStrategy.getSdtfrom());
        adRequest.setPlatform(PlayerStrategy.getPlatform());
        adRequest.setGuid(TencentVideo.getStaGuid());
                
        Map<String, String> requestInfoParamMap =  videoInfo.getAdRequestParamMap();
        // Free-flow entries are merged only on a mobile network with a non-empty upc and a
        // non-null map; putAll overwrites equal keys in the map returned by getAdRequestParamMap,
        // and a new map is made only when that returned null.
        if (!TextUtils.isEmpty(TencentVideo.mOriginalUpc)
                && null != TencentVideo.mFreeNetFlowRequestMap
                && VcSystemInfo.isNetworkTypeMobile(mContext)) {
            if (requestInfoParamMap == null) {
                requestInfoParamMap = new HashMap<String, String>();
            }
            requestInfoParamMap.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }
        adRequest.setRequestInfoMap(requestInfoParamMap);
        adRequest.setAppInfoMap(videoInfo.getAdParamsMap());
        adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap());
        
        // With loop ads or ads overall switched off the request is still sent, but in CONTROL mode
        // and without live or cache options.
        if (!adConfig.loop_ad_on || !adConfig.use_ad) {            
            adRequest.setPlayMode("CONTROL");
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "loadpreAd, config closed");
        }
        else { 			
        	adRequest.setPlayMode("NORMAL");
        	// Play type 1 marks the request live; types 3 and 4 are always cached, with a duration
        	// only when the proxy is on; any other type is cached only when the proxy reports an
        	// offline record for this vid and definition.
        	if (1 == videoInfo.getPlayType()) {                   		
	            adRequest.setLive(1);
	        } else if (3 == videoInfo.getPlayType() ||
	        		   4 == videoInfo.getPlayType()) { 	          
	        	adRequest.setCache(true);
	        	if (MediaPlayerConfig.PlayerConfig.use_proxy &&  FactoryManager.getPlayManager() != null) {
	        		adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
	        	}
	        } else if (MediaPlayerConfig.PlayerConfig.use_proxy && 
	        		FactoryManager.getPlayManager() != null &&
	        		FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(),definition )) { 
	            adRequest.setCache(true);
	            adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, definition));
	            
	        }
        }
       
        // A VIP user with neither token nor cookie still gets 0, because the login check comes
        // first.
        if (TextUtils.isEmpty(mUserInfo.getAccessToken())
                && TextUtils.isEmpty(mUserInfo.getLoginCookie())) {
            adRequest.setPu(0);// not logged in
        } else if (mUserInfo.isVip()) {
            adRequest.setPu(2);// vip user
        } else {
            adRequest.setPu(1);// logged in, not vip
        }
        
        // mAdView is null after release; the one rebuilt here gets no service handler, and after
        // Reset mDispView is null so it uses the application context.
        if (null == mAdView) {
            Context ctx = null;
            if (mDispView != null) {
                ctx = Utils.getActivity((View) mDispView);
            }
            if (ctx == null) {
                ctx = TencentVideo.getApplicationContext();
            }
            
            mAdView = new AdView(ctx);
            mAdView.setAdListener(this);
        }
        
        mAdView.setAdListener(this);
        mAdView.loadAd(adRequest);
        
        mRequestID = adRequest.getRequestId();
	}

	@Override
	public void setVideoAdListener(VideoLoopAdListener lis) {
		mVideoAdListener = lis;
	}

	@Override
	public void onReceiveAd(AdVideoItem[] adItemArray, int from) {
		// This runs under the instance lock, so a result is handled at most once before Reset
		// moves the state to DONE. A null array reaches dealReceivedAdItem, which reports 999.
		synchronized (this) {
			try {
				// Results arriving before loadAd (NONE), after an earlier result or failure
				// (DONE), or after release (null AdView) are only logged.
				if (null != mAdView && mAdState != AdState.AD_STATE_DONE && mAdState != AdState.AD_STATE_NONE){
					QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReceiveAd, type: " + from + ", itmes: " + (null == adItemArray ? 0 : adItemArray.length) + ", isWarner: "
			                + mAdView.isWarnerVideo());
					mAdState = AdState.AD_STATE_RECEIVED_ADURL;
					dealReceivedAdItem(adItemArray);
				} else QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onReceiveAd state error, state: " + mAdState);
				
			} catch (Exception e) {
				QLogUtil.e(TAG, e);
			}
		}
		
	}

	@Override
	public void onReceiveAdSelector(int videoSendAdCode) {
		
	}

	@Override
	public long getAdDuration() {
		// Total from the last non-null result; 0 before any result and after release.
		return mAllDuration;
	}

	/**
	 * Called under the instance lock from onReceiveAd; each branch ends in Reset, so at most one
	 * result per loadAd reaches the listener.
	 */
	private void dealReceivedAdItem(AdVideoItem[] adItemArray) throws Exception
    { 
        // A null result closes the AdView, reports the skip and sends error 999 with no timeout
        // flag.
        if (null == adItemArray) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "dealReceivedAdItem, array is null");                
            if (mAdView != null) {
                mAdView.close();
                mAdView.informAdSkipped(AdView.SkipCause.OTHER_REASON);
            }
            Reset();
            if (mVideoAdListener != null) {
                mVideoAdListener.onGetAdError(999, false);
            }            
        } else {                            
            boolean isWarnerVideo = false;
            if (mAdView != null) {
                isWarnerVideo = mAdView.isWarnerVideo();
            }
            
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "dealReceivedAdItem, itmes: " + adItemArray.length + ", isWarner: "
                    + isWarnerVideo);
            
            // Sums the item durations, e.g. items of 15000 and 30000 give 45000; an empty array
            // gives 0 and is still packed and delivered.
            mAllDuration = 0;        
            for (int i = 0; i < adItemArray.length; i++) {
                mAllDuration += adItemArray[i].getDuration();
            }                 
                
            // Any exception in this block, including one thrown by the listener or by
            // informAdFinished, takes the catch path, which reports a failed play and error 999.
            try {
                mPlayUrlList = VideoAdUtils.PackUrlForSinglePlay(adItemArray);                
                if (mVideoAdListener != null) {
                    mVideoAdListener.onReceivedAd(mPlayUrlList, mAllDuration);                                        
                }
                if (mAdView != null) {
                    // The AdView is told the ad finished as soon as the URLs are handed over; this
                    // class does not play them itself.
                    mAdView.informAdFinished();
                }
                Reset();
                
            } catch (Exception e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "dealReceivedAdItem, pack Exception");
                if (mAdView != null) {
                    mAdView.informAdSkipped(AdView.SkipCause.PLAY_FAILED);
                }
                if (mVideoAdListener != null) {
                    mVideoAdListener.onGetAdError(999,
                            false);
                }
                Reset();
            }
            
        }
    }

	@Override
	public void onLandingViewWillPresent() {
		
	}

	@Override
	public void onLandingViewPresented() {
		
	}

	@Override
	public void onLandingViewClosed() {
		
	}

	@Override
	public void onIvbDestoryed() {
		
	}

	@Override
	public void onWarnerTipClick() {
		
	}

	@Override
	public void onFailed(ErrorCode error) {
		QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "onFailed, errcode: " + error.getCode() + " msg: " + error.getMsg());
		
		boolean bTimeOut = false;
        // Codes 101 and 200 mark that an ad report is needed.
        if (error.getCode() == 101 || error.getCode() == 200) {
            mIsNeedCallAdReport = true;
        }
        
        // Reset runs before the listener is told, so the state is already DONE and a later
        // onReceiveAd is ignored.
        Reset();
		
		if (mVideoAdListener != null) { 
			int errCode = error.getCode();
			// 200 means the request timed out
			if( errCode == 200 )
				bTimeOut = true;
			mVideoAdListener.onGetAdError(errCode, bTimeOut);			
		}		
	}

	@Override
	public void onReturnClicked() {
		
	}

	@Override
	public void onVolumnChange(float volume) {
		
	}

	@Override
	public void onForceSkipAd(boolean isForce) {
		
	}

	@Override
	public void onSkipAdClicked() {
		
	}

	@Override
	public void onFullScreenClicked() {
	    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "onFullScreenClicked");	    
	}

	@Override
	public void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList) {
		
	}

	@Override
	public int reportPlayPosition() {
										
        int playPosition = 0;
        
        // Returns 0 once any result or failure has been handled, because Reset sets DONE.
        if (mAdState == AdState.AD_STATE_DONE || mIsNeedContinuePlay)
            return playPosition;
        
        if (USE_JOINT_PLAY) {
            if (mMediaPlayer != null) {
                playPosition = (int) mMediaPlayer.getCurrentPostion(); 
            }
            
        } else {
            // sum of the ads already played plus the position in the current one
            for(int i = 0; i < mCurPlayIndex; i++) {
                playPosition += mPlayUrlList.get(i).getDuration(); 
            }
            
            if (null != mMediaPlayer && mAdState == AdState.AD_STATE_PLAYING) {
                int curPlayPosition = (int) mMediaPlayer.getCurrentPostion();
                playPosition +=  curPlayPosition;
            }        
        }
            
        return playPosition;

	}
	
	@Override
	public void onSeekAd(int position) {
		
	}
	
	/**
	 * Only called from result and failure paths. After it the handler thread is gone and mDispView
	 * is null, and a later loadAd does not recreate the thread.
	 */
	private void Reset() {

        if (mDwUrlList != null) {
            for (VideoAdUtils.DwReturnVInfo returnVInfo : mDwUrlList) {
                 if (FactoryManager.getPlayManager() != null) {
                     // Each download is stopped by its data id, converted with Utils.optInt using
                     // 0 as the default.
                     FactoryManager.getPlayManager().stopPlay(Utils.optInt(returnVInfo.getDataID(), 0));
                 }
            }
        }        
        
        if (FactoryManager.getPlayManager() != null) {
            FactoryManager.getPlayManager().setAdvDownloadListener(null);
        }
        mHaveNotifyDownloadDone = false;

        mAdState = AdState.AD_STATE_DONE;
        mHaveStartAd = false;
        mIsPauseForSinglePlay = false;
               
        mCurPlayIndex = 0;
        
        mIsAdSelector = false;
        
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        mDispView = null;
    }
	
	public int getDevice() {
        return VcSystemInfo.getPlayerLevel();
    }
	
	@Override
    public void release() {
        if (null != mAdView) {
            mAdView.setAdListener(null);
            mAdView = null;
        }
        mAllDuration = 0;
        mVideoAdListener = null;
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        mContext = null;
    }

    @Override
    public void setRealTimeStrategy(Map<String, Object> map) {
        // Does nothing after release, when mAdView is null.
        if (mAdView != null) {
            mAdView.triggerInstantUIStrategy(map);
        }
    }
    
    @Override
    public void updateUserInfo(TVK_UserInfo userInfo) {
        mUserInfo = userInfo;
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "updateUserInfo, uin: " + userInfo.getUin() + ", vip: "
                + userInfo.isVip());
    }
}
