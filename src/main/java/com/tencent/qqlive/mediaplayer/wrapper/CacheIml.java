/*
 * Preloads video into a local proxy cache ahead of playback. preLoadVideoById handles play type 2
 * by requesting play info from a URL manager, doing the cache work in the onPlayInfoData callback;
 * it passes play type 1 to LiveGetInfo_V5 and ignores other types. preLoadVideoByUrl does the
 * cache work directly from a given URL. Both paths first make sure the proxy is initialised for
 * the service type named by the cache_servers_type config entry, keeping that state in
 * isDownloadInit and mCurrentServerType across calls, then start a preload and record its id.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.live.LiveGetInfo_V5;
import com.tencent.qqlive.mediaplayer.logic.GetVideoInfoWrapper;
import com.tencent.qqlive.mediaplayer.logic.GetVodUrlFactory;
import com.tencent.qqlive.mediaplayer.logic.IGetVideoInfoOut;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyFactory;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

public class CacheIml {

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "CacheMgr.java";


    /**
     * the download function may have not ability
     */
    private boolean isDownloadInit = false;

    /**
     * Starts as the configured default, so a first call asking for that type takes the
     * not-yet-initialised branch, not the switch branch.
     */
    private int mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;

    private Context mContext;
    private TVK_PlayerVideoInfo mVideoInfo;
    private TVK_IMediaPlayer.OnDownloadCallbackListener mCallbackListener;
    private TVK_UserInfo mUserInfo;

    private IPlayManager getUrlMgr = null;
    /**
     * Id returned by the proxy for the latest preload started by either method.
     */
    private int mCurrentPlayId = 0;

    /**
     * Returns early on a null videoInfo or context; otherwise the fields are replaced with this
     * call's arguments.
     */
    public void preLoadVideoById(Context context, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, final String defn) {
        if (videoInfo == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "videoinfo is null ");
            return;
        }

        if (context == null) {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "context is null ");
            return;
        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "preLoadVideoById, id: " + videoInfo.getVid() + ", type: " + videoInfo.getPlayType());
        mVideoInfo = videoInfo;
        mUserInfo = userInfo;
        mContext = context;

        if (2 == mVideoInfo.getPlayType()) {
            IGetVideoInfoOut getVideoInfoCallback = new IGetVideoInfoOut() {
                @Override
                public void onPlayInfoData(int playid, VideoInfo info) {
                    // Reads mVideoInfo and mContext when the answer is delivered, not as captured
                    // at request time, so a newer preLoadVideoById call changes the vid and config
                    // used here. Any exception is logged and drops this preload.
                    try {
                        if (info == null) {
                            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "onPlayInfoData, info is error ");
                            return;
                        }

                        // Absent or empty entries keep the default service type and a cache
                        // duration of 0; that 0 later selects preload_default_time.
                        int servertype = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                        int cacheduration = 0;
                        if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("cache_servers_type"))) {
                            servertype = Utils.optInt(mVideoInfo.getConfigMap().get("cache_servers_type"), MediaPlayerConfig.PlayerConfig.cache_default_service_type);
                        }

                        if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("cache_duration"))) {
                            cacheduration = Utils.optInt(mVideoInfo.getConfigMap().get("cache_duration"), 0);
                        }

                        //init the download module
                        if (mCurrentServerType != servertype && servertype != 0) {
                            if (isDownloadInit) {
                                VideoProxyFactory.createVideoProxy().deinit(mCurrentServerType);
                                isDownloadInit = false;
                            }

                            int ret = VideoProxyFactory.createVideoProxy().init(mContext, servertype, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                            if (ret == 0) {
                                isDownloadInit = true;
                                mCurrentServerType = servertype;
                            }
                        } else if (!isDownloadInit) {

                            int ret = VideoProxyFactory.createVideoProxy().init(mContext, MediaPlayerConfig.PlayerConfig.cache_default_service_type, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                            if (ret == 0) {
                                isDownloadInit = true;
                                mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                            }
                        }

                        String fileId;
                        // The file id is vid plus definition, e.g. vid v1 with definition hd gives
                        // v1.hd; an empty definition gives v1.msd.
                        String curDefn = info.getCurDefinition().getmDefn();
                        if (!TextUtils.isEmpty(curDefn)) {
                            fileId = mVideoInfo == null ? "" : (mVideoInfo.getVid() + "." + curDefn); //判断mVideoInfo是否会为空;
                        } else {

                            fileId = mVideoInfo == null ? "" : (mVideoInfo.getVid() + ".msd");
                        }

                        // The id returned here is what the clip info, player state and preload
                        // calls below refer to, so it must come first.
                        int playdataid = VideoProxyFactory.createVideoProxy().startPreLoad(mCurrentServerType, 1, fileId, true, 0);

                        // With a section list, only the first clip URL is registered as clip 1;
                        // otherwise the single play URL is.
                        if (info.getSectionList() != null) {
                            VideoProxyFactory.createVideoProxy().setClipInfo(playdataid, 1, info.getClipUrl()[0], 0, 0);
                        } else {
                            VideoProxyFactory.createVideoProxy().setClipInfo(playdataid, 1, info.getPlayUrl(), 0, 0);
                        }

                        VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playdataid, 6);

                        // A positive cache_duration wins; 0 or negative falls back to
                        // preload_default_time.
                        VideoProxyFactory.createVideoProxy().preLoadClip(mCurrentServerType, playdataid, 1, cacheduration > 0 ? cacheduration : MediaPlayerConfig.PlayerConfig.preload_default_time, true, 0);

                        mCurrentPlayId = playdataid;
                    } catch (Exception e) {
                        QLogUtil.e(TAG, e);
                    }
                }

                @Override
                public void onPlayInfoError(int playid, int nErrCode, String error) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "onPlayInfoError ");
                }
            };
            GetVideoInfoWrapper getVideoInfoWrapper = new GetVideoInfoWrapper(getVideoInfoCallback);

            IPlayManager urlMgr = GetVodUrlFactory.getDownloadUrlOnly();
            // getUrlMgr is replaced only by a DownloadFacadeOnlyGetUrl. If it is still null, the
            // call below throws, and the throw is caught and logged as preload failed.
            if (urlMgr instanceof DownloadFacadeOnlyGetUrl) {
                getUrlMgr = urlMgr;
            }

            // Results of this request reach the callback above through getVideoInfoWrapper.
            int nFirstFormat = PlayerStrategy.getFirstTryFormatForVOD(context, videoInfo, defn);
            try {
                getUrlMgr.startOnlineOrOfflinePlay(context, nFirstFormat, mVideoInfo.getCid(), mVideoInfo.getVid(), defn, mVideoInfo.isNeedCharge(), mVideoInfo.isDrm(), 0, getVideoInfoWrapper, mVideoInfo.getProxyExtraMap(), mVideoInfo.getExtraRequestParamsMap());
            } catch (Throwable e) {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "preload failed");
                QLogUtil.e(TAG, e);
            }
        } else if (1 == mVideoInfo.getPlayType()) {
            // This path does no proxy initialisation and does not update mCurrentPlayId.
            LiveGetInfo_V5 liveInstance_v5 = LiveGetInfo_V5.create(context);

            int nFirstFormat = PlayerStrategy.getLiveStreamingFormat(context, videoInfo);
            liveInstance_v5.preloadLiveInfo(userInfo, mVideoInfo.getVid(), defn, nFirstFormat, false, null);
        }
    }

    /**
     * Runs synchronously: file id, service type and save directory come from videoInfo's config
     * when present, then one of two preload modes runs. Any exception is logged and ends the call.
     */
    public void preLoadVideoByUrl(Context context, String url, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo) {

        try {

            String fileId;
            String fileDir = "";
            mVideoInfo = videoInfo;
            mContext = context;

            // Without a vid or videoInfo, the id is Utils.getMd5 of the URL, so the same URL
            // always yields the same id.
            if (mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.getVid())) {
                fileId = mVideoInfo.getVid() + ".msd";
            } else {
                fileId = Utils.getMd5(url);
            }

            int servertype = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
            if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("cache_servers_type"))) {
                servertype = Utils.optInt(mVideoInfo.getConfigMap().get("cache_servers_type"), MediaPlayerConfig.PlayerConfig.cache_default_service_type);
            }

            if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("file_dir"))) {
                fileDir = mVideoInfo.getConfigMap().get("file_dir");
            }

            // A switch marks the proxy uninitialised before trying the new type. The default
            // download folder is passed only when no file_dir is set.
            if (mCurrentServerType != servertype && servertype != 0) {
                isDownloadInit = false;
                int ret = VideoProxyFactory.createVideoProxy().init(mContext, servertype, TextUtils.isEmpty(fileDir) ? MediaPlayerConfig.PlayerConfig.preload_download_folder : "");
                if (ret == 0) {
                    isDownloadInit = true;
                    mCurrentServerType = servertype;
                }
            } else if (!isDownloadInit) {
                int ret = VideoProxyFactory.createVideoProxy().init(mContext, MediaPlayerConfig.PlayerConfig.cache_default_service_type, MediaPlayerConfig.PlayerConfig.preload_download_folder);
                if (ret == 0) {
                    isDownloadInit = true;
                    mCurrentServerType = MediaPlayerConfig.PlayerConfig.cache_default_service_type;
                }
            }

            // With a file_dir, the save-path start calls are used and no preLoadClip follows.
            // filesize and duration are 0 when missing or unparsable.
            if (isDownloadInit && !TextUtils.isEmpty(fileDir)) {
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenMediaPlayerByUrl:cdnString = " + url + ";vid==" + fileId);

                long filesize = 0;
                int duration = 0;

                if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("filesize"))) {
                    filesize = Utils.optLong(mVideoInfo.getConfigMap().get("filesize"), 0);
                }

                if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("duration"))) {
                    duration = Utils.optInt(mVideoInfo.getConfigMap().get("duration"), 0);
                }

                int playDataId;
                // An unparsable cache_duration falls back to preload_default_time, but an explicit
                // 0 is passed on as 0, unlike the id path, which replaces it with the default.
                if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("cache_duration"))) {
                    int cache_duration = Utils.optInt(mVideoInfo.getConfigMap().get("cache_duration"), MediaPlayerConfig.PlayerConfig.preload_default_time);
                    playDataId = VideoProxyFactory.createVideoProxy().startPreLoadWithSavePathAndDuration(mCurrentServerType, url, fileId, filesize, duration, fileDir, 1, cache_duration);
                    VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);

                    mCurrentPlayId = playDataId;

                } else {
                    playDataId = VideoProxyFactory.createVideoProxy().startPreLoadWithSavePath(mCurrentServerType, url, fileId, filesize, duration, fileDir, 1);
                    VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);
                    mCurrentPlayId = playDataId;
                }
            } else if (isDownloadInit) {

                int playDataId = VideoProxyFactory.createVideoProxy().startPreLoad(mCurrentServerType, 1, fileId, true, 0);

                VideoProxyFactory.createVideoProxy().setClipInfo(playDataId, 1, url, 0, 0);
                VideoProxyFactory.createVideoProxy().setPlayerState(mCurrentServerType, playDataId, 6);

                if (mVideoInfo != null && mVideoInfo.getConfigMap() != null && !TextUtils.isEmpty(mVideoInfo.getConfigMap().get("cache_duration"))) {
                    int cache_duration = 0;
                    cache_duration = Utils.optInt(mVideoInfo.getConfigMap().get("cache_duration"), MediaPlayerConfig.PlayerConfig.preload_default_time);
                    VideoProxyFactory.createVideoProxy().preLoadClip(mCurrentServerType, playDataId, 1, cache_duration, true, 0);
                } else {
                    VideoProxyFactory.createVideoProxy().preLoadClip(mCurrentServerType, playDataId, 1, MediaPlayerConfig.PlayerConfig.preload_default_time, true, 0);
                }
                mCurrentPlayId = playDataId;
            }
        } catch (Exception e) {
            QLogUtil.e(TAG, e);
        }
    }

}
