/*
 * Collects playback-quality metrics for one player session: state changes, first-load time,
 * buffering counts and durations, pre-roll ad time, URL fetch cost, connect time and reconnects.
 * For live playback (play type 1) it sends these as custom key-value events under one command
 * name. Each session makes one sampling decision from live_process_report_sample that gates all
 * live reports. When reporting is allowed, a first report is sent at loading success, a scheduled
 * task sends one every 60 seconds, each reconnect sends one and restarts the period, and stop,
 * completion or error sends a final one. Building a report drains the accumulated counters, so
 * each event covers only its own period. The live start, middle, schedule and cancel paths read
 * mVideoInfo's play type, so enterPlayer must supply a video info before startLivePeriodReport,
 * retryConnect or release.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.live.LiveProgInfo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.qualityreportapi.IReportBase;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.SystemClockUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewPlayerQualityReport implements IReportBase
{
  private static final String TAG = "NewPlayerQualityReport";
  public static final int STATE_ERROR = -1;
  public static final int STATE_IDLE = 0;
  public static final int STATE_PREPARING = 1;
  public static final int STATE_PREPARED = 2;
  public static final int STATE_PLAYING = 3;
  public static final int STATE_PAUSED = 4;
  public static final int STATE_PLAYBACK_COMPLETED = 5;
  public static final int STATE_BUFFERING = 6;
  public static final int REPORT_PLATFORM_ANDROID = 10;
  public static final int REPORT_PLATFORM_TV = 50;
  public static final int VIDEO_ENCODE_TYPE_H264 = 0;
  public static final int VIDEO_ENCODE_TYPE_HEVC = 1;
  /**
   * Current and target state are checked as a pair. onPrepared only records load time while
   * current is PREPARING and target is PREPARED, which playWithGetVinfoRet sets up.
   */
  private int mCurrentPlayState = STATE_IDLE;
  private int mPlayTargetState = STATE_IDLE;
  private String mVid = "";
  /**
   * Holds the previous session's vid, captured by reset() before mVid is cleared. It is sent as
   * "switch" and cleared by enterPlayer unless the entry is a definition switch.
   */
  private String mLastVid = "";
  private String mPid = "";
  private String mVersion = "";
  private int mClspeed = 0;
  /**
   * Only ever raised by setMaxSpeed. reset() leaves it alone, so it keeps the highest speed seen
   * across all sessions of this instance.
   */
  private int mMaxSpeed = 0;
  private String mGuid = "";
  // 网络类型
  private static final int NETWORK_TYPE_UNKNOW = 0;
  private static final int NETWORK_TYPE_WIFI = 1;
  private static final int NETWORK_TYPE_3G = 2;
  private static final int NETWORK_TYPE_2G = 3;
  private static final int NETWORK_TYPE_GPRS = 4;
  private static final int NETWORK_TYPE_LINE = 5;

  // 播控平台
  private static final int PLATFORM_ANDROID_PHONE = 2;

  private int mNetwork = 0;
  private String mWxOpenId = "";

  private long mAfterFetchPlayUrlTime = 0;
  private long mFirstLoadingDuration = 0;

  public static final int DOWNLOAD_TYPE_NO_USE_P2P = 0;
  public static final int DOWNLOAD_TYPE_USE_P2P = 1;
  private int mDownloadType = DOWNLOAD_TYPE_NO_USE_P2P;  //p2p的下载类型

  private String mUin;

  private String mLivePid = "";
  private String mViewId = "";

  private long mFinishGetVInfoTime = 0;

  private TVK_PlayerVideoInfo mVideoInfo = null;
  private TVK_UserInfo mUserInfo = null;

  private long mPreADAfterFetchPlayUrlTime = 0;  //广告开始获取码率时间
  private long mPreADTotalPlayTime = 0;  //广告播放总时长

  private TVK_NetVideoInfo mNetVideoInfo = null;
  private LiveProgInfo mLiveProgInfo = null;
  private String mLiveDsip = "";
  // LIVE
  private boolean mIsLivePeriodReport = false;
  /**
   * Sequence number per live event. addLiveCommonParams takes and increments it, and reset()
   * returns it to 0.
   */
  private AtomicInteger mSeq = new AtomicInteger( 0 );
  private int mLiveFortmat = 1;
  private int mVideoEncodeType = VIDEO_ENCODE_TYPE_H264;
  private int mVr = 0;
  private int mDolby = 0;
  /**
   * Load time measured by onPreparedIgnoreSwitchDefinition and sent as "loadingtime". It is zeroed
   * after every report, so only the first report after a measurement carries it.
   */
  private long mFirstLoadingIgnoreSwitch = 0;
  private int preAdPlayTime = 0;

  //live
  private boolean mIsFirstStartBuffering = true;
  private long mStartBufferingTime = 0;
  /**
   * Buffering count and total milliseconds since the last report. They are drained into
   * "blockcount" and "blocktime" by getLivePeriodReportProperties.
   */
  private long mPeriodBufferTimesForLive = 0;
  private long mPeriodBufferDurationForLive = 0;
  /**
   * Used both as the initial delay and as the repeat period of the scheduled live report, in
   * milliseconds.
   */
  private static long LIVE_REPORT_PERIOD = 60 * 1000;
  private Future<?> mLiveProcessReportTimer = null;
  private SystemClockUtil mLiveClock = null;
  private long mPrdlength = 0;
  /**
   * Three-state sampling decision. It stays NO_INIT until the first live start or final report
   * decides it, and reset() returns it to NO_INIT for the next session.
   */
  private int mAllowLiveProcessReport = LIVE_REPORT_NO_INIT;
  private final static int LIVE_REPORT_NO_INIT = 0;
  private final static int LIVE_REPORT_ALLOW = 1;
  private final static int LIVE_REPORT_FORBID = 2;
  /**
   * Holds the start timestamp after startFectchUrl and the elapsed milliseconds after
   * finishFectchUrl. It is zeroed once reported.
   */
  private long mFetchUrlCost = 0;
  /**
   * -1 stands for the original play URL, and values of 0 or more index the backup URLs.
   * retryConnect compares against it to tell a reconnect from a URL change.
   */
  private int mLastLiveUrlIndex = -1;
  private int mRetryConnectTimes = 0;
  private int mLastErrCode = 0;
  private String mLivePlayUrl = "";
  private long mPlayTime = 0;
  private int mIsPay = 0;
  private int mIsUserPay = 0;
  private int mCnnTime = 0;
  /**
   * Lets setCnnTime keep only the first connect time per session. The flag is only cleared by
   * reset().
   */
  private boolean mIsCnnTimeSet = false;
  private String mCdn = "";
  private String mLiveSdtFrom = "";
  private int mRetryType = 0;
  private int getStreamDataDuration = 0;
  private int getSyncFrameDuration = 0;
  private int appStatus = 0;  //0 屏幕前台 1屏幕后台

  private static final int LIVE_CMD_PLAY = 263;
  private static final int LIVE_CMD_FAILED = 150;
  private static final int LIVE_CMD_LOADING_SUCC = 205;
  private static final String CMD_LIVE_PLAYER_PROCESS = "boss_cmd_player_hit_tap_process";
  private static final String FILE_NAME = "NewPlayerQualityReport.java";

  /**
   * These four setters feed the live_type bit field built in getLivePeriodReportProperties.
   * reset() restores format 1, H264, vr 0 and dolby 0.
   */
  public void setDolby(int dolby) {
    this.mDolby = dolby;
  }

  public void setLiveFormat(int format) {
    this.mLiveFortmat = format;
  }

  public void setVideoEncodec(int encode) {
    this.mVideoEncodeType = encode;
  }

  public void setVr(int vr) {
    this.mVr = vr;
  }

  /**
   * Clears the per-session fields. Call it between sessions so the last vid moves into mLastVid
   * and sampling is decided again.
   */
  public void init()
  {
    reset();
  }

  public void setUin(String uin)
  {
    mUin = uin;
  }

  public String getUin() {
    return mUin;
  }

  public void setVid(String vid)
  {
    this.mVid = vid;
  }

  public String getVid() {
    return mVid;
  }

  public void setClspeed(int speed)
  {
    this.mClspeed = speed;
  }

  public int getClspeed() {
    return mClspeed;
  }

  /**
   * Keeps the running maximum. For example, calls with 300 and then 200 leave 300.
   */
  public void setMaxSpeed(int curSpeed) {
    if (curSpeed > mMaxSpeed)
      mMaxSpeed = curSpeed;
  }

  public int getMaxSpeed()
  {
    return mMaxSpeed;
  }

  public void setGuid(String guid)
  {
    this.mGuid = guid;
  }

  /**
   * Refreshes from the global guid on every call, so a value passed to setGuid is overwritten at
   * the next report.
   */
  public String getGuid() {
    this.mGuid = TencentVideo.getStaGuid();
    return mGuid;
  }

  public void setNetwork(int network)
  {
    this.mNetwork = network;
  }

  public int getNetwork()
  {
    return mNetwork;
  }

  public void setPid(String pid) {
    mPid = pid;
  }

  public String getPid() {
    return mPid;
  }

  public void setVersion(String buildNo) {
    this.mVersion = buildNo;
  }

  /**
   * Like getGuid, this reloads from PlayerStrategy on every call and replaces whatever setVersion
   * stored.
   */
  public String getVersion() {
    this.mVersion = PlayerStrategy.getPlayerVersion();
    return mVersion;
  }

  public void setRetryType(int retryType)
  {
    this.mRetryType = retryType;
  }

  public int getDownloadType() {
    return mDownloadType;
  }

  public void setDownloadType( int downloadType )
  {
    this.mDownloadType = downloadType;
  }

  public void setLivePid(String livePid)
  {
    mLivePid = livePid;
  }

  public void setViewId(String viewId)
  {
    mViewId = viewId;
  }


  /**
   * mLastVid must be copied before mVid is cleared, or "switch" would lose the previous id. The
   * timer reference is dropped under the same lock that the start and cancel paths use. Counters
   * such as buffering totals, connect time and fetch cost are not cleared here; they are zeroed as
   * each report is built.
   */
  private void reset() {
    mUin = "";
    mLastVid = mVid;
    mVid = "";
    mLivePid = "";
    mViewId = "";
    mVersion = "";
    mClspeed = 0;
    mNetwork = 0;
    mLiveProgInfo = null;
    mLiveDsip = "";
    mWxOpenId = "";
    mPreADTotalPlayTime = 0;
    mFirstLoadingDuration = 0;
    mCurrentPlayState = STATE_IDLE;
    mPlayTargetState = STATE_IDLE;
    mLastLiveUrlIndex = -1;
    mLastErrCode = 0;
    mAllowLiveProcessReport = LIVE_REPORT_NO_INIT;
    mIsCnnTimeSet = false;
    mRetryType = 0;
    this.mDownloadType = DOWNLOAD_TYPE_NO_USE_P2P;
    synchronized ( this )
    {
      mLiveProcessReportTimer = null;
    }
    getStreamDataDuration = 0;
    getSyncFrameDuration = 0;
    mIsLivePeriodReport = false;
    mSeq.set( 0 );
    this.mLiveFortmat = 1;
    this.mVideoEncodeType = VIDEO_ENCODE_TYPE_H264;
    this.mVr = 0;
    this.mDolby = 0;
  }

  /**
   * Payment flags, play time and URL are copied at once. Deriving the server IP, cdn, sdtfrom and
   * vid from the URL runs on the thread pool, so those fields fill in later. A failure to hand the
   * work to the pool is only logged.
   */
  public void setLiveProgInfo(LiveProgInfo progInfo)
  {
    mLastLiveUrlIndex = -1;
    if (progInfo != null) {
      mLiveProgInfo = progInfo;
      mIsPay = mLiveProgInfo.getNeedPay();
      mIsUserPay = mLiveProgInfo.getIsPay();
      mPlayTime = mLiveProgInfo.getPlayTime();
      mLivePlayUrl = mLiveProgInfo.getOriginalPlayUrl();
      try {
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
          public void run() {
            if (!TextUtils.isEmpty(mLivePlayUrl)) {
              mLiveDsip = HttpUtils.changeDomainToIp(mLivePlayUrl);
              NewPlayerQualityReport.this.mCdn = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "cdn");
              mLiveSdtFrom = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "sdtfrom");
              try {
                // The vid is the run of digits before "m3u8?" in the path. For example,
                // ".../123456.m3u8?cdn=x" sets vid "123456". When nothing matches, the vid set
                // earlier is kept.
                Pattern pattern = Pattern.compile("/([0-9]+).m3u8\\?");
                Matcher matcher = pattern.matcher(mLivePlayUrl);
                if (matcher.find())
                  NewPlayerQualityReport.this.setVid(matcher.group(1));
              }
              catch (Exception e) {
                QLogUtil.printTag("", 0, 20, "NewPlayerQualityReport", "setLiveProgInfo" + e.toString());
              }
            }
          }
        });
      }
      catch (Throwable t)
      {
        QLogUtil.e("NewPlayerQualityReport", t);
      }
    }
  }

  /**
   * A definition switch keeps the live clock running and keeps mLastVid. A fresh entry restarts
   * the clock, if a video info was given, and clears mLastVid so "switch" is empty.
   */
  public void enterPlayer(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String lastDefinition, long startPostionMilsec, long skipEndMilsec, boolean isSwitchDef)
  {
    setReportUserAndVideoInfo(userInfo, videoInfo, lastDefinition, startPostionMilsec, skipEndMilsec);
    if ((videoInfo != null) && (!isSwitchDef))
    {
      mLiveClock.reStart();
    }
    if (!isSwitchDef)
    {
      mLastVid = "";
    }
  }

  /**
   * Marks the point from which both onPrepared variants measure load time, and arms the PREPARING
   * to PREPARED pair that they require.
   */
  public void playWithGetVinfoRet()
  {
    mAfterFetchPlayUrlTime = System.currentTimeMillis();
    QLogUtil.printTag("", 0, 40, "NewPlayerQualityReport", "[playWithGetVinfoRet]");

    mCurrentPlayState = STATE_PREPARING;
    mPlayTargetState = STATE_PREPARED;
  }

  /**
   * Leaves the states unchanged, so every call made while preparing overwrites the value. For
   * example, a URL fetched at 1000 ms and this call at 3500 ms give 2500.
   */
  public void onPreparedIgnoreSwitchDefinition()
  {
    long time = System.currentTimeMillis();
    if ((STATE_PREPARING != mCurrentPlayState) || (STATE_PREPARED != mPlayTargetState)) {
      return;
    }
    mFirstLoadingIgnoreSwitch = (time - mAfterFetchPlayUrlTime);
  }

  /**
   * Records load time only once per session, while mFirstLoadingDuration is still 0 and the states
   * match. It then moves the state to PREPARED with target PLAYING, so later calls return early.
   */
  public void onPrepared(int model, int what, int dwErrorCode, int extra, String detailInfo)
  {
    QLogUtil.printTag("", 0, 40, "NewPlayerQualityReport", "[onPrepared] mCurrentPlayState = " + mCurrentPlayState);
    if (mFirstLoadingDuration == 0) {
      long time = System.currentTimeMillis();
      if ((STATE_PREPARING != mCurrentPlayState) || (STATE_PREPARED != mPlayTargetState)) {
        return;
      }
      mFirstLoadingDuration = (time - mAfterFetchPlayUrlTime);
      QLogUtil.printTag("", 0, 30, "NewPlayerQualityReport", "\u9996\u6b21\u7f13\u51b2\u65f6\u957fmFirstLoadingDuration=" + mFirstLoadingDuration);
      mCurrentPlayState = STATE_PREPARED;
      mPlayTargetState = STATE_PLAYING;
    }
  }

  public void start()
  {
    mCurrentPlayState = STATE_PLAYING;
    mPlayTargetState = STATE_PLAYING;
    QLogUtil.printTag(FILE_NAME, 0, 40, "NewPlayerQualityReport", "start");
  }

  public void startLivePeriodReport()
  {
    startLiveProcessReport();
  }

  /**
   * Returns both states to idle and sends the final live report. The empty error code selects the
   * normal play command, 263.
   */
  public void stop()
  {
    mPlayTargetState = STATE_IDLE;
    mCurrentPlayState = STATE_IDLE;
    LastLiveProcessReport("");
  }

  public void onPlayCompletion()
  {
    mPlayTargetState = STATE_IDLE;
    mCurrentPlayState = STATE_IDLE;
    LastLiveProcessReport("");
  }

  /**
   * Order matters here. Closing any open buffering period first counts its duration while the
   * target is not yet ERROR. onPrepared then records load time if the error came during preparing.
   * The first error code is kept unless one was already set. A non-empty newErrCode sends the
   * final report as command 150.
   */
  public void callOnError(int model, int what, int dwErrorCode, int extra, String detailInfo, String newErrCode)
  {
    onPlayEndOfBuffering();
    onPrepared(model, what, dwErrorCode, extra, detailInfo);
    mPlayTargetState = STATE_ERROR;
    if (mLastErrCode == 0) {
      mLastErrCode = what;
    }
    LastLiveProcessReport(newErrCode);
    mCurrentPlayState = STATE_ERROR;
  }

  public void preADAfterFetchPlayUrl()
  {
    mPreADAfterFetchPlayUrlTime = System.currentTimeMillis();
    QLogUtil.printTag("", 0, 40, "NewPlayerQualityReport", "loadingUrlStartTime:" + mPreADAfterFetchPlayUrlTime);
  }

  public void setADPlayTime(int playTime)
  {
    preAdPlayTime = playTime;
  }

  public int getADPlayTime()
  {
    return preAdPlayTime;
  }

  /**
   * A non-zero playTime is stored as given. Zero means the time is measured here from
   * preADAfterFetchPlayUrl, and only once per session because mPreADTotalPlayTime stays set until
   * reset(). For example, a fetch at 10 000 ms and a finish at 25 000 ms give 15 000.
   */
  public void preADfinishPlay(int playTime)
  {
    if (playTime != 0)
    {
      setADPlayTime(playTime);
      return;
    }
    if (0L == mPreADTotalPlayTime) {
      mPreADTotalPlayTime = (System.currentTimeMillis() - mPreADAfterFetchPlayUrlTime);
      QLogUtil.printTag("", 0, 30, "NewPlayerQualityReport", "\u5e7f\u544a\u64ad\u653e\u65f6\u957fmPreADTotalPlayTime =" + mPreADTotalPlayTime);

      // A measured time below 0 or above 100 000 000 ms is capped at 100 000 000.
      if ((mPreADTotalPlayTime > 100000000L) || (mPreADTotalPlayTime < 0L)) {
        mPreADTotalPlayTime = 100000000L;
      }
      setADPlayTime((int)mPreADTotalPlayTime);
    }
  }

  /**
   * The uin is looked up in order: the cookie's "uin", then its "luin", then userInfo.getUin(). A
   * leading "o" and the zeros after it are stripped. For example, "o0012345" becomes "12345",
   * while "0012" is left unchanged because it lacks the "o".
   */
  private void setReportUserAndVideoInfo(TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String lastDefinition, long startPostionMilsec, long skipEndMilsec) {
    this.mUserInfo = userInfo;
    this.mVideoInfo = videoInfo;
    if (this.mUserInfo != null) {
      QLogUtil.printTag(FILE_NAME, 0, 40, "NewPlayerQualityReport", "userInfo.getLoginCookie:" + (TextUtils.isEmpty(userInfo.getLoginCookie()) ? "empty" : "***"));

      QLogUtil.printTag(FILE_NAME, 0, 40, "NewPlayerQualityReport", "userInfo.getUin:" + userInfo.getUin());

      String uin = Utils.getValFromCookie(this.mUserInfo.getLoginCookie(), "uin");
      QLogUtil.printTag(FILE_NAME, 0, 40, "NewPlayerQualityReport", "Utils.getValFromCookie" + uin);

      if (TextUtils.isEmpty(uin)) {
        uin = Utils.getValFromCookie(userInfo.getLoginCookie(), "luin");
        if (TextUtils.isEmpty(uin))
        {
          uin = userInfo.getUin();
        }
      }
      String strippedUin = uin;
      if (!TextUtils.isEmpty(uin))
        try {
          strippedUin = uin.replaceFirst("^o0*", "");
        } catch (Exception e) {
          QLogUtil.printTag(FILE_NAME, 0, 20, "NewPlayerQualityReport", e.toString());
          strippedUin = uin;
        }
      setUin(strippedUin);
      this.mWxOpenId = userInfo.getWx_openID();
    }
    if (videoInfo != null) {
      setVid(videoInfo.getVid());
      // livepid and viewid are only taken when present in the extra request parameters. Otherwise
      // the values from reset() or earlier setters stay.
      if (videoInfo.getExtraRequestParamsMap() != null) {
        Map<String, String> extraMap = videoInfo.getExtraRequestParamsMap();
        if (extraMap.containsKey("livepid")) {
          setLivePid(extraMap.get("livepid"));
        }
        if (extraMap.containsKey("viewid"))
          setViewId(extraMap.get("viewid"));
      }
    }
  }
  /**
   * Buffering is only counted when it starts from PLAYING, so stalls during preparing or pause are
   * ignored.
   */
  public void onPlayStartBuffering() {
    if (STATE_PLAYING == mCurrentPlayState) {
      if (mIsFirstStartBuffering) {
        mIsFirstStartBuffering = false;
        mStartBufferingTime = System.currentTimeMillis();
      }
      mCurrentPlayState = STATE_BUFFERING;
    }
  }
  /**
   * Closing a period adds one to the count and its length to the total. For example, a start at
   * 5000 ms and an end at 5800 ms add 1 and 800. With an ERROR target the state stays BUFFERING so
   * playback is not marked as resumed.
   */
  public void onPlayEndOfBuffering() {
    try {
      if (STATE_BUFFERING == mCurrentPlayState) {
        if (!mIsFirstStartBuffering) {
          long endBufferingTime = System.currentTimeMillis();
          mIsFirstStartBuffering = true;
          long bufferingDuration = endBufferingTime - mStartBufferingTime;
          ++mPeriodBufferTimesForLive;
          mPeriodBufferDurationForLive += bufferingDuration;
        }
        if (STATE_ERROR == mPlayTargetState)
          return;
        mCurrentPlayState = STATE_PLAYING;
      }
    } catch (Exception e) {
      QLogUtil.e("NewPlayerQualityReport", e);
    }
  }

  /**
   * Network class 4 maps to NETWORK_TYPE_LINE and class 3 to NETWORK_TYPE_3G. Class 2 maps to GPRS
   * when the type is 2 or 3 and to 2G otherwise. Any other class maps to WIFI when the type is 1,
   * or to UNKNOW otherwise.
   */
  private void reSetNetwork() {
    int netWorkClass = VcSystemInfo.getNetworkClass(TencentVideo.getApplicationContext());

    int networkType = VcSystemInfo.getNetWorkType(TencentVideo.getApplicationContext());
    if (4 == netWorkClass) {
      setNetwork(NETWORK_TYPE_LINE);
    } else if (3 == netWorkClass) {
      setNetwork(NETWORK_TYPE_3G);
    }
    else if (2 == netWorkClass) {
      if ((networkType == 2) || (networkType == 3))
        setNetwork(NETWORK_TYPE_GPRS);
      else
        setNetwork(NETWORK_TYPE_2G);
    }
    else if (networkType == 1)
      setNetwork(NETWORK_TYPE_WIFI);
    else
      setNetwork(NETWORK_TYPE_UNKNOW);
  }

  public void startFectchUrl()
  {
    mFetchUrlCost = System.currentTimeMillis();
  }

  public void finishFectchUrl() {
    // The result is only a duration if startFectchUrl ran first and this runs once. A second call
    // would subtract a duration from the current time.
    mFetchUrlCost = (System.currentTimeMillis() - mFetchUrlCost);
  }

  public void setLastErrCode(int errCode) {
    mLastErrCode = errCode;
  }

  /**
   * Only the first value per session is kept. After the first report zeroes mCnnTime the flag
   * stays set, so later reports send 0 until reset().
   */
  public void setCnnTime(int timeMs) {
    if (!mIsCnnTimeSet) {
      mCnnTime = timeMs;
      mIsCnnTimeSet = true;
    }
  }

  /**
   * Only acts for live play type. A negative index selects the original URL. Other indexes select
   * a backup URL, or the literal "wrong index" when there is no such entry.
   */
  public void retryConnect(final int index) {
    if ((mVideoInfo != null) && (1 == mVideoInfo.getPlayType()))
      try {
        ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
          public void run() {
            if (NewPlayerQualityReport.this.mLiveProgInfo != null) {
              if (index < 0) {
                mLivePlayUrl = NewPlayerQualityReport.this.mLiveProgInfo.getOriginalPlayUrl();
              } else {
                String[] playUrl = NewPlayerQualityReport.this.mLiveProgInfo.getBackPlayUrl();
                if ((playUrl != null) && (index < playUrl.length))
                  mLivePlayUrl = playUrl[index];
                else
                  mLivePlayUrl = "wrong index";
              }
            }
            // same url as last time counts as a reconnect, otherwise a new url is tracked
            if ((index < 0 && NewPlayerQualityReport.this.mLastLiveUrlIndex < 0)
                || index == NewPlayerQualityReport.this.mLastLiveUrlIndex)
            {
              NewPlayerQualityReport.this.mRetryConnectTimes += 1;
            }
            else
            {
              mLastLiveUrlIndex = index;
              mRetryConnectTimes = 0;

              // A URL change refreshes the server IP, cdn and vid, but not sdtfrom, which only
              // setLiveProgInfo sets.
              if (!TextUtils.isEmpty(NewPlayerQualityReport.this.mLivePlayUrl)) {
                mLiveDsip = HttpUtils.changeDomainToIp(mLivePlayUrl);
                NewPlayerQualityReport.this.mCdn = HttpUtils.getHttpRequestParamValue(mLivePlayUrl, "cdn");
                try {
                  Pattern pattern = Pattern.compile("/([0-9]+).m3u8\\?");
                  Matcher matcher = pattern.matcher(mLivePlayUrl);
                  if (matcher.find()) {
                    NewPlayerQualityReport.this.setVid(matcher.group(1));
                  }
                }
                catch (Exception e) {
                  QLogUtil.printTag("", 0, 20, "NewPlayerQualityReport", "setLiveProgInfo" + e.toString());
                }

              }

            }
            // Each reconnect sends a report and restarts the 60-second period, so the reconnect
            // counter is drained right away.
            NewPlayerQualityReport.this.middleLiveProcessReport();
          }
        });
      }
      catch (Throwable t)
      {
        QLogUtil.e("NewPlayerQualityReport", t);
      }
  }

  /**
   * mIsLivePeriodReport limits this to once per session until reset(). Sampling: 100 always
   * allows, 0 always forbids, and any other value allows when a random 0 to 99 is below it. For
   * example, with a sample of 30, a draw of 29 reports and a draw of 30 does not.
   */
  private void startLiveProcessReport()
  {
    if (mIsLivePeriodReport) {
      QLogUtil.printTag(FILE_NAME, 0, 50, "NewPlayerQualityReport", "is Live Period Report, return! ");
      return;
    }
    mIsLivePeriodReport = true;
    if (1 == mVideoInfo.getPlayType()) {
      if (mAllowLiveProcessReport == LIVE_REPORT_NO_INIT) {
        if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 100)
          mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
        else if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 0)
          mAllowLiveProcessReport = LIVE_REPORT_FORBID;
        else {
          int randomNum = (int)(Math.random() * 100.0D);
          QLogUtil.printTag(FILE_NAME, 0, 50, "NewPlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample + "randomNum = " + randomNum);

          if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample)
            mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
          else {
            mAllowLiveProcessReport = LIVE_REPORT_FORBID;
          }

        }

      }

      QLogUtil.printTag(FILE_NAME, 0, 50, "NewPlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample + "mAllowLiveProcessReport = " + mAllowLiveProcessReport);

      if (LIVE_REPORT_FORBID == mAllowLiveProcessReport) {
        return;
      }
      // The loading-success report must go first so that it carries the load and fetch figures
      // before the periodic task drains them.
      firsPeriodLiveProcessReport();

      startPeriodLiveProcessReport();
    }
  }

  /**
   * Sends command 205 without checking appStatus. Any exception from the tracker is swallowed.
   */
  private void firsPeriodLiveProcessReport()
  {
    ReportProperties reportParams = getLivePeriodReportProperties(LIVE_CMD_LOADING_SUCC, "");
    try {
      StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
    } catch (Exception e) {
    }
  }

  /**
   * Cancels the running timer, reports the time elapsed in this period, then restarts the clock
   * and the timer. In the background the event is not sent, but its counters are still drained.
   */
  private void middleLiveProcessReport() {
    if ((1 != mVideoInfo.getPlayType()) || (LIVE_REPORT_ALLOW != mAllowLiveProcessReport))
    {
      return;
    }
    destroyPeriodLiveProcessReport();
    mPrdlength = mLiveClock.getTimeInMs();

    ReportProperties reportParams = getLivePeriodReportProperties(LIVE_CMD_PLAY, "");

    if (appStatus == 0) {
      QLogUtil.printTag(FILE_NAME, 0, 40, "NewPlayerQualityReport", "### LIVE_CMD_PLAY");
      try {
        StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
      }
      catch (Exception exception)
      {
      }

    }

    mLiveClock.reStart();
    startPeriodLiveProcessReport();
  }

  /**
   * This can make the sampling decision itself when startLiveProcessReport never ran, for example
   * on an error before loading. It cancels the timer without scheduling a new one. A non-empty
   * errCode switches the command to 150.
   */
  private void LastLiveProcessReport(String errCode) {
    if ((mVideoInfo == null) || (1 != mVideoInfo.getPlayType())) {
      return;
    }

    if (mAllowLiveProcessReport == LIVE_REPORT_NO_INIT) {
      if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 100)
        mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
      else if (MediaPlayerConfig.PlayerConfig.live_process_report_sample == 0)
        mAllowLiveProcessReport = LIVE_REPORT_FORBID;
      else {
        int randomNum = (int)(Math.random() * 100.0D);
        QLogUtil.printTag(FILE_NAME, 0, 50, "NewPlayerQualityReport", "MediaPlayerConfig.PlayerConfig.live_process_report_sample = " + MediaPlayerConfig.PlayerConfig.live_process_report_sample + "randomNum = " + randomNum);

        if (randomNum < MediaPlayerConfig.PlayerConfig.live_process_report_sample)
          mAllowLiveProcessReport = LIVE_REPORT_ALLOW;
        else {
          mAllowLiveProcessReport = LIVE_REPORT_FORBID;
        }
      }
    }

    if (LIVE_REPORT_FORBID == mAllowLiveProcessReport) {
      return;
    }
    destroyPeriodLiveProcessReport();
    mPrdlength = mLiveClock.getTimeInMs();
    int cmd = LIVE_CMD_PLAY;
    if (!TextUtils.isEmpty(errCode)) {
      cmd = LIVE_CMD_FAILED;
    }
    ReportProperties reportParams = getLivePeriodReportProperties(cmd, errCode);
    try
    {
      StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
    }
    catch (Exception exception)
    {
    }

    mLiveClock.reStart();
  }

  /**
   * A timer is only created when none exists, under the lock shared with destroy and reset. The
   * clock restarts at scheduling and after each run, so every prdlength covers one period.
   */
  private void startPeriodLiveProcessReport() {
    if ((1 != mVideoInfo.getPlayType()) || (LIVE_REPORT_FORBID == mAllowLiveProcessReport))
    {
      return;
    }
    synchronized (this) {
      if (mLiveProcessReportTimer == null) {
        mLiveClock.reStart();
        mLiveProcessReportTimer = ThreadUtil.getScheduledExecutorServiceInstance().scheduleAtFixedRate(new Runnable() {
          public void run() {
            mPrdlength = mLiveClock.getTimeInMs();
            ReportProperties reportParams = getLivePeriodReportProperties(LIVE_CMD_PLAY, "");

            if (appStatus == 0) {
              try {
                StatServiceImpl.trackCustomKVEvent(TencentVideo.getApplicationContext(), "boss_cmd_player_hit_tap_process", reportParams.getProperties(), MtaOptions.getMtaSpecifInfo());
              }
              catch (Exception exception)
              {
              }

            }
            mLiveClock.reStart();
          }
        }
        , LIVE_REPORT_PERIOD
          , LIVE_REPORT_PERIOD, TimeUnit.MILLISECONDS);
      }

    }

  }

  /**
   * cancel(true) may interrupt a report that is already running. The reference is cleared either
   * way so a new timer can be scheduled.
   */
  private void destroyPeriodLiveProcessReport()
  {
    if ((1 != mVideoInfo.getPlayType())) {
      return;
    }
    synchronized (this) {
      if (mLiveProcessReportTimer != null) {
        try {
          mLiveProcessReportTimer.cancel(true);
        } catch (Exception e) {
          QLogUtil.e("NewPlayerQualityReport", e);
        }
        mLiveProcessReportTimer = null;
      }
    }
  }

  /**
   * Each counter is read and then zeroed, so the next event covers only the next period. prdlength
   * is converted from milliseconds to rounded seconds; for example, 59 600 becomes 60.
   */
  private ReportProperties getLivePeriodReportProperties(int cmd, String errCode) {
    ReportProperties rp = CommonReport.getRequiredReportValue();
    ReportProperties reportParams = new ReportProperties(rp.getProperties());

    addLiveCommonParams(reportParams);

    reportParams.put("blockcount", mPeriodBufferTimesForLive);
    mPeriodBufferTimesForLive = 0;
    reportParams.put("blocktime", mPeriodBufferDurationForLive);
    mPeriodBufferDurationForLive = 0;

    reportParams.put("errorcode", mLastErrCode);
    mLastErrCode = 0;
    reportParams.put("recnncount", mRetryConnectTimes);
    mRetryConnectTimes = 0;
    reportParams.put("cnntime", mCnnTime);
    mCnnTime = 0;
    reportParams.put("prdlength", Math.round(mPrdlength / 1000.0D));
    mPrdlength = 0;

    reportParams.put("downspeed", getClspeed());
    reportParams.put("loadingtime", mFirstLoadingIgnoreSwitch);
    mFirstLoadingIgnoreSwitch = 0;
    reportParams.put("playad", getADPlayTime());
    preAdPlayTime = 0;
    reportParams.put("geturltime", mFetchUrlCost);
    mFetchUrlCost = 0;

    reportParams.put("get_stream_data_duration", getStreamDataDuration);
    getStreamDataDuration = 0;
    reportParams.put("get_sync_frame_duration", getSyncFrameDuration);
    getSyncFrameDuration = 0;

    reportParams.put("cmd", cmd);

    // The error code is prefixed with the platform number. For example, "1234" becomes "501234" on
    // TV and "101234" otherwise. An empty code sends "0".
    if (!TextUtils.isEmpty(errCode)) {
      if (PlayerStrategy.IS_TV)
        errCode = REPORT_PLATFORM_TV + errCode;
      else {
        errCode = REPORT_PLATFORM_ANDROID + errCode;
      }
      reportParams.put("fullecode", errCode);
    } else {
      reportParams.put("fullecode", "0");
    }
    reportParams.put("xserverip", "");

    reportParams.put("clientip", "");

    // bits from high to low: format, h264, hevc, vr, dolby
    int format = ((mLiveFortmat == 2) ? 1 : 0);
    int h264 = 0;
    int hevc = 0;
    if (mVideoEncodeType == VIDEO_ENCODE_TYPE_H264) {
      h264 = 1;
    } else {
      hevc = 1;
    }
    // For example, format 2 with H264, vr 0 and dolby 1 gives 16 + 8 + 0 + 0 + 1 = 25.
    reportParams.put("live_type", String.valueOf(format << 4 | h264 << 3 | hevc << 2 | mVr << 1 | mDolby));

    QLogUtil.printTag(FILE_NAME, 0, 40, "NewPlayerQualityReport", "LIVE Event Msg ==> (" + reportParams.toString() + ")");

    return reportParams;
  }

  /**
   * Refreshes the network type before it is read, so "nettype" reflects the moment of the report.
   * The sequence number advances even when the caller then skips sending because the app is in the
   * background.
   */
  private void addLiveCommonParams(ReportProperties reportParams) {
    reSetNetwork();
    reportParams.put("seq", mSeq.getAndIncrement());
    reportParams.put("switch", this.mLastVid);
    reportParams.put("livepid", this.mLivePid);
    reportParams.put("viewid", this.mViewId);

    reportParams.put("playtime", mPlayTime);
    reportParams.put("isuserpay", mIsUserPay);
    reportParams.put("ispay", mIsPay);
    reportParams.put("devtype", PLATFORM_ANDROID_PHONE);
    reportParams.put("nettype", getNetwork());
    reportParams.put("fplayerver", getVersion());
    reportParams.put("guid", getGuid());
    reportParams.put("playno", getPid());
    reportParams.put("progid", getVid());
    reportParams.put("iqq", getUin());
    reportParams.put("maxspeed", getMaxSpeed());

    reportParams.put("wx_openid", mWxOpenId);
    reportParams.put("sdtfrom", mLiveSdtFrom);
    reportParams.put("cdn", mCdn);
    reportParams.put("dsip", mLiveDsip);
    reportParams.put("durl", mLivePlayUrl);
    reportParams.put("appver", VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext()));
    reportParams.put("biz", PlayerStrategy.getPlayerChannelId());
    reportParams.put("use_p2p", mDownloadType);

    if (!TextUtils.isEmpty(TencentVideo.getExtraInfo()))
      reportParams.put("extraInfo", TencentVideo.getExtraInfo());
    reportParams.put("app_package", TencentVideo.getPackageName());
    addCommonReportInfo(reportParams);
  }

  /**
   * Adds the retry type and then every global report-info entry, skipping entries whose key or
   * value is null.
   */
  public void addCommonReportInfo(ReportProperties reportProperties) {
    reportProperties.put("retry_type", mRetryType);
    if (TencentVideo.getReportInfoMap() != null) {
      Map<String, String> reportInfoMap = TencentVideo.getReportInfoMap();
      Iterator<Map.Entry<String, String>> iter = reportInfoMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, String> entry = iter.next();
        String key = entry.getKey();
        String val = entry.getValue();
        if ((key == null) || (val == null))
          continue;
        reportProperties.put(key, val);
      }
    }
  }

  /**
   * Cancels the periodic live report, if one is scheduled, for live play type.
   */
  public void release()
  {
    destroyPeriodLiveProcessReport();
  }

  public void setGetStreamDataDuration(int duration) {
    getStreamDataDuration = duration;
  }

  public void setGetSyncFrameDuration(int duration) {
    getSyncFrameDuration = duration;
  }

  /**
   * Only a real change of state is forwarded to the clock. While appStatus is 1 the periodic and
   * reconnect reports are built but not sent.
   */
  public void enterBackground() {
    if (appStatus != 1) {
      appStatus = 1;
      mLiveClock.enterBackground();
    }
  }

  public void returnForeground() {
    if (appStatus != 0) {
      appStatus = 0;
      mLiveClock.returnForeground();
    }
  }

  /**
   * Creates the clock used for every live period length. It must exist before enterPlayer or any
   * live report runs.
   */
  public NewPlayerQualityReport(Context context) {
    mLiveClock = new SystemClockUtil();
  }
}
