/*
 * Wraps a native player core and a swappable decoder-backed player (ISelfMediaPlayer) behind the
 * IPlayerBase and TVK_IMediaPlayer interfaces. openPlayerByURL and reOpenPlayer get a native
 * player id and prepare it asynchronously. The native prepared event moves mState to PREPARED and
 * hands off to EventHandler on its own HandlerThread, and start then builds a decoder player from
 * mDecoderTryList. Events from both cores become message codes on the owner's Handler. A decoder
 * failure reopens the native player at the failure position and tries the next remaining decoder,
 * while Reset returns everything to IDLE and drops the handlers, view and callbacks.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Most control and query methods test mSelfMediaPlayer first and otherwise fall back to
 * mNativePlayer addressed by mPlayerID, so behaviour before and after the first decoder player is
 * created can differ for the same call.
 */
public class SelfMediaPlayerAdapter implements IPlayerBase, TVK_IMediaPlayer
{
  private static final String TAG = "MediaPlayerMgr";
  private static final String FILE_NAME = "SelfMediaPlayerAdapter.java";
  /**
   * Runs on mHandlerThread and receives the prepared, decoder failure, Dolby fallback and
   * buffering timeout messages from both callbacks and from createDecPlayer.
   */
  private EventHandler mEventHandler;
  private IVideoViewBase mViewBase;
  private IPlayerBaseCallBack mPlayerBaseCallback;
  private String mUrl;
  private String[] mBakUrl;
  /**
   * Native player id returned by InitPlayer; replaced on every open and reopen, and
   * setExtraParameters only pushes to the core immediately while it is above 0.
   */
  private int mPlayerID = 0;
  /**
   * Kept so that reOpenPlayer can send the same end offset again together with the new start
   * position.
   */
  private long mSkipEndMilsec;
  private long mLoopStartPosition;
  private long mLoopEndPosition;
  private Context mContext;
  private PlayerNativeWrapper mNativePlayer = null;
  /**
   * Null until createDecPlayer succeeds, and set back to null by reOpenPlayer and Reset; this null
   * check decides which core a call goes to.
   */
  private ISelfMediaPlayer mSelfMediaPlayer = null;
  /**
   * Owner's Handler that receives every translated code; Reset sets it to null, after which the
   * null-checked sends stop reporting.
   */
  private Handler mCallBackHandler = null;
  private Map<String, String> mCookiesHeader = null;
  /**
   * Loopback, mute, gain and speed settings are remembered here so createDecPlayer can re-apply
   * them to each new decoder player; gain 1 and speed -1 count as unset and are not re-applied.
   */
  private boolean mIsLoopback = false;
  private boolean mIsOutputMute = false;
  private float mAudioGainRatio = 1;
  /**
   * Read by dealDecFailed_OnPrepared to decide whether a replacement decoder player resumes; the
   * constructor and Reset set it to false and pause sets it to true.
   */
  private boolean mIsPaused = true;
  private float mSpeedRatio = -1;
  /**
   * Captured in openPlayerByURL so reOpenPlayer passes the same external IO flag to setDataSource.
   */
  private boolean m_isUseExternalIO;
  /**
   * 解码方案及其顺序：硬解失败时，需要根据此列表重新实例化播放器
   */
  private ArrayList<Integer> mDecoderTryList;
  /** 状态 */
  private PlayerState mState;
  /** 是否断点重播 */
  private boolean mIsReOpening = false;
  /** 视频时长 */
  private long mBaseDuration = 0;
  /** 视频播放位置 */
  private long mBasePosition = -1;
  /** 视频宽度 */
  private int mWidth = 0;
  /** 视频高度 */
  private int mHeight = 0;
  /** 是否解码失败打开下一个播放器 */
  private boolean mIsDecFailedSwitchPlayer = false;
  /** 是否已记录TCP连接时间 */
  private boolean mIsSetTCPConnectTime = false;
  /**
   * Three deferral flags for a surface that is not ready yet: start, decoder-switch reopen and
   * view update; onSurfaceCreated consumes at most one of them per callback, in that priority.
   */
  private boolean mIsNeedStartWhenSurfaceCreated = false;
  private boolean mIsNeedReopenWhenSurfaceCreated = false;
  private boolean mIsNeedUpdateViewSurfaceCreated = false;
  /**
   * When true, setConfigToPlayer sends output format value 3 instead of 2 to the core.
   */
  private boolean mIsVideoExternalOutput = false;
  /**
   * Created by the first openPlayerByURL and quit by Reset, so the first open after each Reset
   * starts a new thread and a new EventHandler.
   */
  private HandlerThread mHandlerThread = null;
  /**
   * Filled by initData and only read by key2Value, to put readable decoder names into log lines.
   */
  private SparseArray<String> mMapDecoderMode = new SparseArray<String>(); // key:decoderType, val:decoderName
  private int mFirstTryDecoderMode = 0; // the decoder first opened
  private int mLastTryDecoderMode = 0; // the decoder last opened
  /**
   * Strategy code from getDecoderTryList, set to 6 when software decoding is forced; exposed
   * through getStrategyReturnCode.
   */
  private int mHaStrategyCode = 0;
  /**
   * Set by createDecPlayer to 10 for init result -2 and 2 for other init failures, and overwritten
   * with arg2 of failure messages 55, 57 and 58; exposed through getPlayerErrorCode.
   */
  private int mHaPlayerError = 0;
  /**
   * Incremented by each retry message 57; once it exceeds mediacodec_retry_times, MediaCodec is no
   * longer pushed back into the try list.
   */
  private int mMediaCodecErrCount = 0; // mediacodec硬解出错总次数
  /**
   * When true, getDecoderTryList returns only the software decoder; set from outside through
   * isForcedToShutdownHardwareAcceleration and by the prepared handler when it rules out hardware
   * decoding.
   */
  private boolean mIsForcedToSoftware = false;
  /**
   * True when the prepared handler saw codec id 3 on a non-TV device; the decoder failure handlers
   * use it to choose between reopening and giving up with code 2008.
   */
  private boolean mIsHevc = false;

  /**
   * Extra parameters by id, kept across opens and reopens; created by the first setExtraParameters
   * and replayed to every new native player id by setConfigToPlayer.
   */
  private SparseArray<ExtraParameters> mExtraParamMap;

  /**
   * Three raw string values for one parameter id; getExtraIntParam and getExtraStringParam read
   * only param1, while all three go to the core after Utils.optInt conversion with fallback 0.
   */
  private class ExtraParameters
  {
    public String param1;
    public String param2;
    public String param3;

    public ExtraParameters(String v1, String v2, String v3)
    {
      param1 = v1;
      param2 = v2;
      param3 = v3;
    }
  };

  /**
   * surface回调
   */
  private IVideoViewBase.IVideoViewCallBack mViewCallBack = new IVideoViewBase.IVideoViewCallBack()
  {
    public void onVideoViewSize(int width, int height, int screen_width, int screen_height)
    {

    }

    // Each pending action runs 50 ms later on the main thread, and its flag is cleared before
    // posting so a repeated surface event does not run it twice; the callback stays attached to
    // the view until Reset or updateVideoView removes it.
    @Override
    public void onSurfaceCreated(Object holder)
    {
      QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                           "onSurfaceCreated, mIsNeedStart: " + mIsNeedStartWhenSurfaceCreated + ", misNeedReopen: "
                               + mIsNeedReopenWhenSurfaceCreated + ", isNeedUpdateView: "
                               + mIsNeedUpdateViewSurfaceCreated);
      if (mIsNeedStartWhenSurfaceCreated)
      {
        mIsNeedStartWhenSurfaceCreated = false;
        ThreadUtil.postDelayRunnableOnMainThread(new Runnable()
        {
          public void run()
          {
            try
            {
              start_inner();
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
            }
          }
        }, 50);
      } else if (mIsNeedReopenWhenSurfaceCreated)
      {
        mIsNeedReopenWhenSurfaceCreated = false;
        ThreadUtil.postDelayRunnableOnMainThread(new Runnable()
        {
          public void run()
          {
            // Resumes the decoder switch that dealDecFailed_OnPrepared put off because the surface
            // was not ready.
            dealDecFailed_OnPrepared();
          }
        }, 50);
      } else if (mIsNeedUpdateViewSurfaceCreated)
      {
        mIsNeedUpdateViewSurfaceCreated = false;
        ThreadUtil.postDelayRunnableOnMainThread(new Runnable()
        {
          public void run()
          {
            // The decoder player may have been dropped by Reset or a reopen during the 50 ms
            // delay, hence the check inside the runnable.
            if (mSelfMediaPlayer != null)
            {
              mSelfMediaPlayer.updateVideoView(mViewBase);
            }
          }
        }, 50);
      }
    }

    @Override
    public void onSurfaceDestory(Object holder)
    {
    }

    @Override
    public void onSurfaceChanged(Object holder)
    {

    }
  };

  /**
   * 内核播放器回调
   */
  IPlayerNativeCallBack mNativeCallback = new IPlayerNativeCallBack()
  {

    @Override
    public void onVideoData(byte[] datas, int dstWidth, int dstHeight, int type, int rotation, long position)
    {
      // no need
    }

    @Override
    public void onVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth,
                            int dstHeight, int rotation, long position)
    {
      // no need
    }

    @Override
    public void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth,
                                 int dstHeight)
    {
      // no need
    }

    @Override
    public void onAudioData(byte[] audioData, int size, int sampleRate, long channelLayout)
    {
    }

    @Override
    public void onSubtitleData(byte[] subData, int subLength, int type, byte[] attr, int attrLen)
    {
    }

    // The native core owns the prepare phase, so this callback reports the prepared size, open and
    // URL failures and connection details before any decoder player exists; playback events of the
    // decoder player arrive through mselfMediaPlayerCallback instead.
    @Override
    public void onEvent(int id, byte[] data, long param1, long param2)
    {
      QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                           "mNativeCallback, id: " + id + ", param1: " + param1 + ", param2: " + param2);
      switch (id)
      {
        case 0:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "mNativeCallback handle EV_PLAYER_PREPARED, width: " + param1 + ", height: " + param2);
          // A prepared event that arrives after a failure or Reset has moved the state away from
          // PREPARING is logged and dropped, so a stale prepare cannot bring the adapter back.
          if (PlayerState.PREPARING != mState)
          {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                 "mNativeCallback handle EV_PLAYER_PREPARED state error : " + mState);
            return;
          }
          mState = PlayerState.PREPARED;
          mWidth = (int) param1;
          mHeight = (int) param2;
          // Called for its side effect: with state PREPARED and no decoder player yet, it caches
          // the native duration in mBaseDuration.
          getDuration();
          if (mEventHandler != null)
          {
            // Processing continues on the EventHandler thread, which either resumes a decoder
            // switch or reports readiness to the owner.
            mEventHandler.sendEmptyMessage(0);
          }
        }
        break;

        // All these ids count as an open failure while preparing; the same ids outside PREPARING
        // are logged and ignored.
        case 10:
        case 52:
        case 53:
        case 54:
        case 56:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "mNativeCallback handle EV_PLAYER_OPEN_FAILED ");
          if (PlayerState.PREPARING != mState)
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : " + mState);
            return;
          }
          mState = PlayerState.STOPPED;
          if (null != mCallBackHandler)
          {
            int what = 2012;
            // 解码失败切换播放器后出错，使用独立码报出
            if (mIsDecFailedSwitchPlayer)
            {
              what = 2041;
            }
            Utils.sendMessage(mCallBackHandler, what, (int) param1, (int) param2, null);
          }
          // Reset runs only after the message is queued, because it sets mCallBackHandler to null;
          // mIsDecFailedSwitchPlayer, which selects 2041 above, stays true from the failure
          // handler until this Reset.
          Reset();
        }
        break;

        case 50:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
          // Unlike the open and URL failures, an unknown error stops and resets in any state.
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2000, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;

        case 51:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "mNativeCallback handle EV_PLAYER_URL_ERROR ");
          if (PlayerState.PREPARING != mState)
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "mNativeCallback handle EV_PLAYER_URL_ERROR state error : " + mState);
            return;
          }
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2011, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;

        case 55:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
          // EventHandler later uses param1 as the reopen position and param2 as the recorded
          // player error code.
          Utils.sendMessage(mEventHandler, 55, (int) param1, (int) param2, null);
        }
        break;

        case 11:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SWITCH_URL ");
          // 告知控制层
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 28, (int) param1, (int) param2, null);
          }
        }
        break;

        case 12:
        {
          // 记录TCP连接时间（只记录第一次连接）
          if (!mIsSetTCPConnectTime)
          {
            // Reset does not clear this flag, so only the first connection over the adapter's
            // whole lifetime is reported as code 29.
            mIsSetTCPConnectTime = true;
            if (mCallBackHandler != null)
            {
              Utils.sendMessage(mCallBackHandler, 29, (int) param1, (int) param2, null);
            }
          }
        }
        break;

        // Events 18 to 21 pass both parameters through unchanged as codes 30, 31, 32 and 34.
        case 18:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 30, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 19:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 31, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 20:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 32, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 21:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 34, (int) param1,
                              (int) param2, null);
          }
        }
        break;

        case 9:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
          // 重定向地址通知上层
          if (mCallBackHandler != null)
          {
            try
            {
              // The payload bytes are decoded as UTF-8 and sent as the message object of code 27;
              // the encoding error path only logs.
              Utils.sendMessage(mCallBackHandler, 27, (int) param1, (int) param2, new String(
                  data, "UTF-8"));
            } catch (UnsupportedEncodingException e)
            {
              QLogUtil.e(TAG, e);
            }
          }
        }
        break;

        // These ids are only logged here; none of them changes state.
        case 1:
        case 2:
        case 3:
        case 6:
        case 7:
        case 8:
        {
          // 以上Event不会出现
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "mNativeCallback should not be here, handle msg: " + id);
        }
        break;

        default:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "mNativeCallback handle unknow msg: " + id);
        }
        break;
      }
    }

    @Override
    public void onUserData(int typeID, byte[] data, int size)
    {

    }

    // The external decoder hooks return -1 and keep no state; decoding in this adapter happens
    // inside ISelfMediaPlayer.
    @Override
    public int createAVCDecoder(int width, int height, byte[] sps_settings, byte[] pps_settings)
    {
      return -1;
    }

    @Override
    public int createHEVCDecoder(int width, int height, byte[] vps_settings, byte[] sps_settings, byte[] pps_settings)
    {
      return -1;
    }

    @Override
    public void releaseDecoder(int decoderID)
    {

    }

    @Override
    public void updateDecoder(int decoderID)
    {
    }

    @Override
    public long tryDecodeByExternalID(int decoderID, byte[] streamData, int streamLength, long pkt_pts,
                                      int nAVIFrameFlag, long pkt_context)
    {
      return -1;
    }

    @Override
    public int onAudioStreamData(byte[] audioStreamData, int streamOffset, int audioStreamSize,
                                 long timestamp, int flag, long context)
    {
      return 0;
    }

    @Override
    public int onVideoStreamDataV2(byte[] videoStreamData, int streamOffset, int videoStreamSize,
                                   long presentationTimestamp, long decodingTimestamp, int frameType,
                                   long videoUserData) {
      return 0;
    }

    @Override
    public void setParam(int paramID, int param1, long param2, byte[] param3, int param3_size) {

    }

    // Decrypt IO requests are delegated to mPlayerBaseCallback and answer -1 when none is set,
    // including after Reset has cleared it.
    @Override
    public long decryptIOOpen(String url)
    {
      long ret = -1;
      if (mPlayerBaseCallback != null)
      {
        ret = mPlayerBaseCallback.decryptIOOpen(url);
      }
      return ret;
    }

    @Override
    public long decryptIORead(String url, byte[] data, int read_size, long offset)
    {
      long ret = -1;
      if (mPlayerBaseCallback != null)
      {
        ret = mPlayerBaseCallback.decryptIORead(url, data, read_size, offset);
      }
      return ret;
    }

    @Override
    public long decryptIOClose(String url)
    {
      long ret = -1;
      if (mPlayerBaseCallback != null)
      {
        ret = mPlayerBaseCallback.decryptIOClose(url);
      }
      return ret;
    }
  };

  /**
   * 自研播放器回调
   */
  ISelfMediaPlayer.ISelfMediaPlayerCallBack mselfMediaPlayerCallback = new ISelfMediaPlayer.ISelfMediaPlayerCallBack()
  {

    // Raw frames go straight to mPlayerBaseCallback; with no callback set they are dropped.
    public void onVideoFrameOut(byte[] datas, int width, int height, int rotation, long position)
    {
      if (mPlayerBaseCallback != null)
      {
        mPlayerBaseCallback.onVideoFrameOut(datas, width, height, rotation, position);
      }
    }

    // Same delegation and -1 default as the native callback's decrypt hooks, for IO requested by
    // the decoder player.
    public long decryptIOOpen(String url)
    {
      long ret = -1;
      if (mPlayerBaseCallback != null)
      {
        ret = mPlayerBaseCallback.decryptIOOpen(url);
      }
      return ret;
    }

    public long decryptIORead(String url, byte[] data, int read_size, long offset)
    {
      long ret = -1;
      if (mPlayerBaseCallback != null)
      {
        ret = mPlayerBaseCallback.decryptIORead(url, data, read_size, offset);
      }
      return ret;
    }

    public long decryptIOClose(String url)
    {
      long ret = -1;
      if (mPlayerBaseCallback != null)
      {
        ret = mPlayerBaseCallback.decryptIOClose(url);
      }
      return ret;
    }


    // Handles events from the active decoder player; ids 12 and 9 skip the generic log line
    // because they are handled quietly below.
    public void onEvent(int id, byte[] data, long param1, long param2)
    {
      if ((id != 12) && (id != 9))
      {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                             "mselfMediaPlayerCallback, id: " + id + ", param1: " + param1 + ", param2: " + param2);
      }
      switch (id)
      {
        // No action is needed here, since preparation is tracked through the native callback's
        // prepared event.
        case 0:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED");
        }
        break;

        case 1:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
          if (PlayerState.STOPPED != mState)
          {
            mState = PlayerState.STOPPED;
            // The completion code is sent before Reset, because Reset sets mCallBackHandler to
            // null; a failure while sending is swallowed so Reset still runs.
            try
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 0, (int) param1, (int) param2,
                                  null);
              }
            } catch (Exception e)
            {
            }
            Reset();
          }
        }
        break;

        case 10:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
          if (PlayerState.STOPPED != mState)
          {
            mState = PlayerState.STOPPED;
            if (mCallBackHandler != null)
            {
              Utils.sendMessage(mCallBackHandler, 4, (int) param1, (int) param2, null);
            }
            Reset();
          }
        }
        break;

        case 2:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 1, (int) param1, (int) param2, null);
          }
        }
        break;

        case 3:
          // Width and height are re-read from the decoder player rather than taken from param1 and
          // param2, then reported as code 3.
          mWidth = getVideoWidth();
          mHeight = getVideoHeight();
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: " + mWidth + ", height: " + mHeight);

          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 3, mWidth, mHeight, null);
          }
          ThreadUtil.postRunnableOnMainThread(new Runnable()
          {
            public void run()
            {
              // The state is checked when the runnable actually runs on the main thread, so the
              // view is resized only in a playing state, not in IDLE, INITIALIZED, PREPARING,
              // PREPARED or STOPPED.
              if (mViewBase != null && (PlayerState.IDLE != mState && PlayerState.INITIALIZED != mState
                  && PlayerState.PREPARING != mState && PlayerState.PREPARED != mState && PlayerState.STOPPED != mState)
                  )
              {
                mViewBase.setFixedSize(mWidth, mHeight);
              }
            }
          });
          break;

        case 6:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 21, (int) param1, (int) param2, null);
          }

          // On TV with a positive buffer_timeout_1080, message 61 is armed that many milliseconds
          // ahead, carrying the start time as its object; any earlier 61 is removed first so only
          // one timeout is pending. E.g. a timeout of 30000 fires 30 s later unless end of
          // buffering or pause removes it.
          if (mEventHandler != null && MediaPlayerConfig.PlayerConfig.buffer_timeout_1080 > 0)
          {
            //防止一直缓冲，超出一定时间后退出
            if (PlayerStrategy.IS_TV)
            {
              mEventHandler.removeMessages(61);
              Utils.sendMessageDelay(mEventHandler, 61, 0, 0, System.currentTimeMillis(), MediaPlayerConfig.PlayerConfig.buffer_timeout_1080);
            }
          }
        }
        break;

        case 7:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 22, (int) param1, (int) param2, null);
          }

          if (mEventHandler != null && MediaPlayerConfig.PlayerConfig.buffer_timeout_1080 > 0)
          {
            //buffering 结束
            if (PlayerStrategy.IS_TV)
            {
              // End of buffering cancels the pending timeout 61, as pause also does.
              mEventHandler.removeMessages(61);
            }
          }
        }
        break;

        case 8:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 26, (int) param1,
                              (int) param2, null);
          }
        }
        break;

        case 12:
        {
          // 记录TCP连接时间（只记录第一次连接）
          if (!mIsSetTCPConnectTime)
          {
            mIsSetTCPConnectTime = true;
            if (mCallBackHandler != null)
            {
              Utils.sendMessage(mCallBackHandler, 29, (int) param1, (int) param2, null);
            }
          }
        }
        break;

        case 9:
        {
          if (mCallBackHandler != null)
          {
            try
            {
              Utils.sendMessage(mCallBackHandler, 27, (int) param1, (int) param2, new String(
                  data, "UTF-8"));
            } catch (UnsupportedEncodingException e)
            {
              QLogUtil.e(TAG, e);
            }
          }
        }
        break;

        case 11:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SWITCH_URL ");
          // 告知控制层
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 28, (int) param1, (int) param2, null);
          }
        }
        break;
        case 13:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_FINISH param1:" + param1
                                   + ",param2:" + param2);
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 5, (int) param1, (int) param2, null);
          }
        }
        break;
        case 14:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_ERROR param1:" + param1
                                   + ",param2:" + param2);
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 6, (int) param1, (int) param2, null);
          }
        }
        break;
        case 15:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_SKIP_LOTS_OF_FRAMES param1:" + param1
                                   + ",param2:" + param2);
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 7, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 16:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_READY_SWITCH_DEF param1:" + param1
                                   + ",param2:" + param2);
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 8, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 17:
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_CHANGED_SWITCH_DEF param1:" + param1
                                   + ",param2:" + param2);
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 9, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 18:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 30, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 19:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 31, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 20:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 32, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 21:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 34, (int) param1,
                              (int) param2, null);
          }
        }
        break;
        case 50:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2000, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;

        case 51:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");
          // URL and open failures only count while preparing; the network, timeout, stream and
          // unknown errors in this switch stop and reset in any state.
          if (PlayerState.PREPARING != mState)
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : " + mState);
            return;
          }
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2011, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;
        case 53:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");
          if (PlayerState.PREPARING != mState)
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : " + mState);
            return;
          }
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2012, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;
        case 52:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2041, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;
        case 54:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2042, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;
        case 55:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
          // 事件参数：param1代表出错位置
          if (mEventHandler != null)
          {
            Utils.sendMessage(mEventHandler, 55, (int) param1, (int) param2, null);
          }
        }
        break;
        case 56:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
          mState = PlayerState.STOPPED;
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2001, (int) param1, (int) param2, null);
          }
          Reset();
        }
        break;

        // 以下事件转交eventHandler处理
        case 57:
        case 58:
        case 59:
        {
          if (mEventHandler != null)
          {
            Utils.sendMessage(mEventHandler, id, (int) param1, (int) param2, null);
          }
        }
        break;

        case 60:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle EV_PLAYER_DECODER_FAIL_OPEN ");
          // 交由eventHandler切换播放器并reopen
          if (mEventHandler != null)
          {
            Utils.sendMessage(mEventHandler, 60, (int) param1, (int) param2, null);
          }
        }
        break;

        // Event 101 is forwarded unchanged as code 23.
        case 101:
        {
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 23, (int) param1, (int) param2, null);
          }
        }
        break;
        default:
        {
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                               "ISelfMediaPlayerCallBack handle unknow msg: " + id);
        }
        break;
      }
    }
  };

  /**
   * 构造函数
   *
   * @param context     应用程序上下文
   * @param handler     用于信息回调的handler
   * @param viewBase    视频显示的view
   */
  public SelfMediaPlayerAdapter(Context context, Handler handler, IVideoViewBase viewBase) throws Exception
  {
    // A missing handler is only logged; the adapter then runs without reporting codes, and
    // openPlayerByURL throws instead of reporting when no decoder is available.
    if (null == handler)
    {
      QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "SelfDevelopedMediaPlayer handler is null");
    }
    initData();
    // The native wrapper is required; without it the constructor throws and no adapter is created.
    mNativePlayer = PlayerNativeWrapper.GetPlayerInstance(context);
    if (mNativePlayer == null)
    {
      throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
    }
    mViewBase = viewBase;
    mContext = context;
    mCallBackHandler = handler;
    mDecoderTryList = new ArrayList<Integer>();
    mState = PlayerState.IDLE;
    // Overrides the field default of true, so a new adapter counts as not paused.
    mIsPaused = false;
  }

  @Override
  public void setExtraParameters(int id, String param1)
  {
    setExtraParameters(id, param1, null, null);
  }


  @Override
  public void setExtraParameters(int id, String param1, String param2, String param3)
  {
    if (mExtraParamMap == null)
    {
      mExtraParamMap = new SparseArray<ExtraParameters>();
    }
    // The triple is stored first so later opens and reopens replay it, then it is forwarded at
    // once only when a native player id above 0 already exists.
    ExtraParameters extraParam = new ExtraParameters(param1, param2, param3);
    mExtraParamMap.put(id, extraParam);
    if (mNativePlayer != null && mPlayerID > 0)
    {
      mNativePlayer.setExtraParameters(mPlayerID, id, Utils.optInt(param1, 0), Utils.optInt(param2, 0), Utils.optInt(param3, 0));
    }
  }

  /**
   * 设置视频是否外部输出
   *
   * @param isExternalOutput
   */
  @Override
  public void setExternalOutput(boolean isExternalOutput)
  {
    mIsVideoExternalOutput = isExternalOutput;
  }

  /**
   * 设置播放器的URL
   *
   * @param url            播放器URL
   * @param startPostionMilsec 设置播放的开始位置
   * @param skipEndMilsec      设置播放的结束位置
   * @throws Exception
   */
  @Override
  public void openPlayerByURL(String url, String[] bakUrl, long startPostionMilsec, long skipEndMilsec)
      throws Exception
  {
    openPlayerByURL(url, bakUrl, startPostionMilsec, skipEndMilsec, false);
  }

  @Override
  public void openPlayerByURL(String url, String[] bakUrl, long startPostionMilsec, long skipEndMilsec, boolean isExternalIO)
      throws Exception
  {
    // Only IDLE or STOPPED accept a new open; in any other state the adapter is reset and the call
    // throws, so a wrong-state call also ends the current session.
    if ((mState != PlayerState.IDLE) && mState != PlayerState.STOPPED)
    {
      Reset();
      throw new Exception("player error state: " + mState);
    }
    if (TextUtils.isEmpty(url))
    {
      Reset();
      throw new Exception("url is null");
    }
    if (null == mHandlerThread)
    {
      try
      {
        mHandlerThread = new HandlerThread("TVK_SelfMediaPlayerAdapter");
        mHandlerThread.start();
        mEventHandler = new EventHandler(mHandlerThread.getLooper());
      } catch (Throwable e)
      {
        // If the thread cannot be started the adapter resets and throws, leaving no EventHandler.
        Reset();
        throw new Exception("thread start failed");
      }
    }

    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL enter");
    // INITIALIZED is set before the decoder list and player id exist, and every failure below goes
    // through Reset back to IDLE.
    mState = PlayerState.INITIALIZED;
    m_isUseExternalIO = isExternalIO;

    this.mUrl = url;
    this.mBakUrl = bakUrl;
    this.mSkipEndMilsec = skipEndMilsec;
    this.mBasePosition = startPostionMilsec;

    // The list is built once per open and then consumed entry by entry by createDecPlayer; each
    // decoder failure reopens with whatever remains.
    mDecoderTryList = getDecoderTryList();
    // An empty strategy list is reported as 2005 when a handler exists and thrown otherwise; in
    // both cases no native player is prepared.
    if (null == mDecoderTryList || mDecoderTryList.isEmpty())
    {
      if (null != mCallBackHandler)
      {
        mCallBackHandler.sendEmptyMessage(2005);
        Reset();
      } else
      {
        Reset();
        throw new Exception("decoder list empty!!");
      }
    } else
    {
      // The InitPlayer mode depends on the source: 2 when the URL text begins with an XML prolog,
      // 4 when the business identifier extra parameter is 5, else 1; reOpenPlayer repeats the same
      // choice.
      if (mUrl.startsWith("<?xml"))
      {
        mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 2);
      } else if (getExtraIntParam(PlayerCommonEnum.PARAM_ID_BUSINESS_IDENTIFIER, 0) == 5)
      {
        mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 4);
      } else
      {
        mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 1); // 默认是普通的URL
      }
      if (mPlayerID < 0)
      {
        Reset();
        throw new Exception("apply player id failed, may be so error !!");
      }
      // setConfigToPlayer needs the new id, and runs before setDataSource and prepareAsync so the
      // core holds every stored parameter when preparation starts.
      setConfigToPlayer();

      mNativePlayer.setDataSource(mPlayerID, url, bakUrl, m_isUseExternalIO);
      // Positions are sent only if one is non-zero: start 30000 with end 0 is sent, start 0 with
      // end 0 is not.
      if (startPostionMilsec > 0 || skipEndMilsec > 0)
      {
        mNativePlayer.setStartAndEndPosition(mPlayerID, startPostionMilsec, skipEndMilsec);
      }

      {
        // PREPARING is set before prepareAsync because the native prepared callback drops events
        // in any other state and can arrive as soon as preparation starts.
        mState = PlayerState.PREPARING;
        int openRet = mNativePlayer.prepareAsync(mPlayerID);
        if (openRet != 0)
        {
          Reset();
          throw new Exception("prepareAsync failed!!");
        }
      }
      // Records the decoder that createDecPlayer will try first, read back through
      // getFirstTryDecoderMode.
      if (mDecoderTryList != null && !mDecoderTryList.isEmpty())
      {
        mFirstTryDecoderMode = mDecoderTryList.get(0).intValue();
      }
      // The hardware support list is started asynchronously only when MediaCodec (4) or
      // MediaCodec_GLRender (5) is a candidate, ahead of the isCodecSupported checks in the
      // prepared handler and createDecPlayer.
      if (isContainHwCodec(mDecoderTryList))
      {
        HWUtils.initHWCodecSurportListAsync();
      }
    }
  }

  @Override
  public void switchDefForURL(String url, String[] bakUrl)
  {
    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "switchDefForURL, state: " + mState);
    // The new URLs are stored first so a later reOpenPlayer uses them; the switch itself goes to
    // the decoder player, or to the native core by the current id when no decoder player exists.
    mUrl = url;
    mBakUrl = bakUrl;
    if (mSelfMediaPlayer != null)
    {
      mSelfMediaPlayer.switchDefForURL(url, bakUrl);
    } else if (mNativePlayer != null)
    {
      mNativePlayer.switchDefDataSource(mPlayerID, url, bakUrl);
    }
  }

  private boolean isContainHwCodec(ArrayList<Integer> codecList)
  {
    // True when the list holds decoder type 4 or 5; type 6 does not count here.
    return (codecList != null && !codecList.isEmpty()
        && (codecList.contains(4) || codecList.contains(5)));
  }

  /**
   * 用于更新播放器的显示界面
   *
   * @param viewBase
   */
  @Override
  public void updateVideoView(IVideoViewBase viewBase)
  {
    // The callback is removed from the old view before replacing it, so a late surface event on
    // that view cannot trigger pending actions. Without a decoder player the view is only stored
    // and handed to createDecPlayer later.
    if (mViewBase != null)
    {
      mViewBase.removeViewCallBack(mViewCallBack);
    }
    mViewBase = viewBase;
    if (mSelfMediaPlayer != null)
    {
      if (mViewBase != null)
      {
        // A surface that is not ready defers the update to onSurfaceCreated; a null view is passed
        // straight through.
        if (!mViewBase.isSurfaceReady())
        {
          mIsNeedUpdateViewSurfaceCreated = true;
          QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "updateVideoView, surface not ready, so wait, : " + mState);
          mViewBase.addViewCallBack(mViewCallBack);
        } else
        {
          mSelfMediaPlayer.updateVideoView(mViewBase);
        }
      } else
      {
        mSelfMediaPlayer.updateVideoView(mViewBase);
      }
    }
  }

  private void setConfigToPlayer()
  {
    // Replays every stored extra parameter, then sends the output format, thread count and audio
    // render mode, then the HTTP headers; the fixed settings are sent after the replay.
    if (mExtraParamMap != null && mExtraParamMap.size() > 0)
    {
      // SparseArray keeps keys in ascending order, so stored parameters are sent by increasing id.
      for (int i = 0; i < mExtraParamMap.size(); i++)
      {
        int id = mExtraParamMap.keyAt(i);
        ExtraParameters extraParam = mExtraParamMap.get(id);
        if (extraParam != null)
        {
          mNativePlayer.setExtraParameters(mPlayerID, id, Utils.optInt(extraParam.param1, 0), Utils.optInt(extraParam.param2, 0),
              Utils.optInt(extraParam.param3, 0));
        }
      }
    }

    if (mIsVideoExternalOutput)
    {
      mNativePlayer.setExtraParameters(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_OUTPUT_FORMAT, 3, 0L, 0L);
    } else
    {
      mNativePlayer.setExtraParameters(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_OUTPUT_FORMAT, 2, 0L, 0L);
    }

    if (MediaPlayerConfig.PlayerConfig.enable_multi_decode_thread)
    {
      // With multi-thread decoding enabled, the thread count sent is the CPU core count from
      // VcSystemInfo.
      mNativePlayer.setExtraParameters(mPlayerID, PlayerCommonEnum.PARAM_ID_THREAD_COUNT, VcSystemInfo.getNumCores(), 0L, 0L);
    }

    mNativePlayer.setExtraParameters(mPlayerID, PlayerCommonEnum.PARAM_ID_AUDIO_RENDER_MODE, getAudioRenderType(), 0L, 0L);

    setHttpHeaderParam();
  }

  private int getAudioRenderType()
  {
    int audioRenderType;
    // Matches the configured name case-insensitively: java_audiotrack gives 1, opensl 2,
    // native_audiotrack 3, and any other value, including null, gives 0.
    if ("java_audiotrack".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.player_audio_render_type))
    {
      audioRenderType = 1;
    } else if ("opensl".equalsIgnoreCase(MediaPlayerConfig.PlayerConfig.player_audio_render_type))
    {
      audioRenderType = 2;
    } else if ("native_audiotrack".equalsIgnoreCase(
        MediaPlayerConfig.PlayerConfig.player_audio_render_type))
    {
      audioRenderType = 3;
    } else
    {
      audioRenderType = 0;
    }
    return audioRenderType;
  }

  /**
   * 可能由于硬解、断点重放等原因，需要重新开始和设置底层播放器
   *
   * @param position 开始播放的位置
   * @throws Exception 表示异常
   */
  public void reOpenPlayer(long position) throws Exception
  {
    // Called by the EventHandler failure paths with the failure position; it prepares a fresh
    // native player id at that position and leaves mDecoderTryList as it is, so the next
    // createDecPlayer continues with the remaining decoders.
    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "reOpenPlayer , position: " + position);
    // Stays true until dealDecFailed_OnPrepared succeeds; meanwhile start runs start_inner on the
    // caller's thread and the prepared handler forces software decoding for HEVC.
    mIsReOpening = true;
    // 重新选择播放器，重新初始化
    mSelfMediaPlayer = null;

    if (mUrl.startsWith("<?xml"))
    {
      mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 2);
    } else if (getExtraIntParam(PlayerCommonEnum.PARAM_ID_BUSINESS_IDENTIFIER, 0) == 5)
    {
      mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 4);
    } else
    {
      mPlayerID = mNativePlayer.InitPlayer(mNativeCallback, 1); // 默认是普通的URL
    }
    // Unlike openPlayerByURL, a failed id throws without Reset; the EventHandler callers in this
    // class catch it, report an error code and reset.
    if (mPlayerID < 0)
    {
      throw new Exception("reOpenPlayer, apply player id failed, may be so error !!");
    }

    setConfigToPlayer();

    mNativePlayer.setDataSource(mPlayerID, mUrl, mBakUrl, m_isUseExternalIO);
    if (position > 0 || mSkipEndMilsec > 0)
    {
      mNativePlayer.setStartAndEndPosition(mPlayerID, position, mSkipEndMilsec);
    }
    // mBasePosition becomes the reopen position, which getCurrentPostion returns until the new
    // player reports and which createDecPlayer passes to the new decoder player.
    mBasePosition = position;

    mState = PlayerState.PREPARING;
    int ret = mNativePlayer.prepareAsync(mPlayerID);
    if (ret != 0)
    {
      Reset();
      throw new Exception("prepareAsync failed!!");
    }
  }

  /**
   * 设置承载视频显示的容器（与之关联的容器）
   *
   * @param holder 承载视频显示的容器
   */
  @Override
  public void setDisplay(Object holder)
  {
  }

  /**
   * 让播放器进行播放
   *
   * @throws Exception 播放器状态错误
   */
  @Override
  public void start() throws Exception
  {
    // Any state whose ordinal is at or below PREPARING is rejected, so this check depends on the
    // declaration order of PlayerState.
    if (mState.ordinal() <= PlayerState.PREPARING.ordinal())
    {
      QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Start failed, state error: " + mState);
      throw new Exception("Start failed, state error: " + mState);
    }

    // 本地播放surface还未创建，不启动播放器，等surface create成功后再启动
    if (mViewBase != null && !mViewBase.isSurfaceReady() && mSelfMediaPlayer == null)
    {
        mIsNeedStartWhenSurfaceCreated = true;
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "start, surface not ready, so wait, : " + mState);
        mViewBase.addViewCallBack(mViewCallBack);
    } else
    {
      // Only the first decoder creation is moved to the main thread when start is called from
      // another thread; with an existing decoder player, or during a reopen, start_inner runs
      // directly on the caller's thread.
      if (mSelfMediaPlayer == null && !mIsReOpening && Looper.myLooper() != Looper.getMainLooper())
      {
            ThreadUtil.postRunnableOnMainThread(new Runnable()
            {
              public void run()
              {
                try
                {
                  start_inner();
                } catch (Exception e)
                {
                  QLogUtil.e(TAG, e);
                }
              }
            });
      } else
      {
          start_inner();
      }
    }
  }

  /**
   * Synchronized with dealDecFailed_OnPrepared because both create the decoder player from the
   * shared mDecoderTryList, from the main thread or from the caller's thread.
   */
  private synchronized void start_inner() throws Exception
  {
    if (mSelfMediaPlayer == null)
    {
      // When no decoder can be created the native core is stopped and code 2005 carries the
      // playback position; the state is left as it was and nothing is thrown.
      if (!createDecPlayer())
      {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "choosePlayerDec failed");
        int position = (int) mNativePlayer.getCurrentPosition(mPlayerID);
        mNativePlayer.stop(mPlayerID);
        if (null != mCallBackHandler)
        {
          Utils.sendMessage(mCallBackHandler, 2005, position, 0, null);
        }
        return;
      }
    }
    if (mSelfMediaPlayer != null)
    {
      mSelfMediaPlayer.start();
      mState = PlayerState.STARTED;
      mIsPaused = false;
    }
  }

  /**
   * 获取解码策略方案列表
   *
   * @return 解码策略方案列表
   */

  private ArrayList<Integer> getDecoderTryList()
  {
    ArrayList<Integer> decoderTryList = new ArrayList<Integer>();
    // Each call builds a new list: only the software decoder (1) when forced, otherwise the list
    // and strategy code from PlayerStrategy for this context.
    if (mIsForcedToSoftware)
    {
      QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Forced to init decoder as DecoderType_Software");
      decoderTryList.add(1);
      mHaStrategyCode = 6;
    } else
    {
      decoderTryList = PlayerStrategy.getHarewareAccelerationStrategy(mContext);
      mHaStrategyCode = PlayerStrategy.getHaStrategyCode();
    }
    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Strategy code is:" + mHaStrategyCode);
    return decoderTryList;
  }

  private boolean isDolby(int playid)
  {
    // True when the core reports audio codec format 103 or 104; false without a native player.
    if (mNativePlayer != null)
    {
      // 103、104 为杜比音频编码
      int audioId = mNativePlayer.getIntParam(playid, PlayerCommonEnum.PARAM_ID_AUDIO_CODEC_FORMAT);
      if (audioId == 103 || audioId == 104)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * 设置播放器选择的解码器
   *
   * @return 设置是否成功. true 成功，false 不成功
   */
  private boolean createDecPlayer()
  {
    // Takes candidates from the head of mDecoderTryList and removes each as it is taken, so a
    // decoder skipped or failed here is not tried again unless a failure handler puts it back. The
    // first candidate whose player is created and whose initDecoder returns 0 or more, or the
    // Dolby result -10, ends the search; stored playback settings are then applied and the
    // hardware error count is saved.
    boolean isSuccFinally;
    isSuccFinally = false;
    try
    {
      if (mDecoderTryList != null)
      {
        // The persisted hardware error count is changed locally and written back once after the
        // loop, so an exception inside the loop leaves the stored count unchanged.
        int nHATotalErrCount = PlayerStrategy.getHATotalErrCount(mContext);
        Iterator<Integer> iterator = mDecoderTryList.iterator();
        while (iterator.hasNext())
        {
          // Removed before any check, and from the no-video check onward recorded as
          // mLastTryDecoderMode, so getLastTryDecoderMode and getPlayerDescriptionId show the last
          // candidate reached even when it is then skipped.
          int tryDecoderType = iterator.next().intValue();
          iterator.remove();

          // 如果无视频流，忽略当前解码器
          int codecID = mNativePlayer.getIntParam(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_CODEC_FORMAT);
          // Codec id -1 is treated as a stream without video, leaving only the software decoder as
          // a candidate; e.g. list [4, 1] on such a stream drops 4 and tries 1.
          if ((-1 == codecID) && (tryDecoderType != 1))
          {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                 "createDecPlayer skip " + key2Value(mMapDecoderMode, tryDecoderType) + " for no video!!!");
            continue;
          }

          // 记录一下解码器类型，不论尝试的解码器是否真的可用
          mLastTryDecoderMode = tryDecoderType;
          // 分辨率大于720p时，丢掉DECODER_TYPE_MEDIACODEC_GLRENDER_DEC
          if ((tryDecoderType == 5) && (mWidth * mHeight > 942080))
          {
            // Area check: 1280x720 = 921600 keeps type 5, 1920x1080 = 2073600 skips it.
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                 "createDecPlayer disard DECODER_TYPE_MEDIACODEC_GLRENDER_DEC decoder!!!");
            continue;
          }

          // 硬解时判断设备是否支持该视频编码及分辨率
          if ((tryDecoderType == 4) || (tryDecoderType == 5)
              || (tryDecoderType == 6))
          {
            String mime = null;
            // Only codec ids 1 (video/avc) and 3 (video/hevc) are checked against the device; for
            // any other id mime stays null and the hardware candidate is tried without this check.
            switch (codecID)
            {
              case 1:
                mime = "video/avc";
                break;
              case 3:
                mime = "video/hevc";
                break;
              default:
                break;
            }

            if ((!TextUtils.isEmpty(mime))
                    && !HWUtils.isCodecSupported(mime, true, mWidth, mHeight))
            {
              QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                   "This device is not support " + mime + " " + mWidth + "x" + mHeight + " !");
              continue;
            }
          }

          // MediaCodec_Native 暂不支持杜比
          if (tryDecoderType == 6 && isDolby(mPlayerID))
          {
            continue;
          }

          // The decoder player gets the current player id, view, size, callback and mBasePosition,
          // so after a reopen it continues from the failure position.
          mSelfMediaPlayer = SelfMediaPlayerBase.createSelfMediaPlayer(mContext, tryDecoderType, mPlayerID, mViewBase,
                                                                       mselfMediaPlayerCallback, mWidth, mHeight, mBasePosition);
          if (null == mSelfMediaPlayer)
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "createDecPlayer failed continue");
            continue;
          }
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "createDecPlayer, Try to init decoder as val=" + key2Value(mMapDecoderMode, tryDecoderType));
          int retMode = mSelfMediaPlayer.initDecoder();

          // Result -10 keeps the created player and ends the search as a success, but also queues
          // message 59 with the current position, which makes EventHandler stop the player, report
          // 21 and 2007, and reset.
          if (-10 == retMode) // 杜比硬解初始化失败，改用AAC
          {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                 "Failed init Dolby_HW_Decoder, use AAC streaming...");
            if (mEventHandler != null)
            {
              Utils.sendMessage(mEventHandler, 59, (int) getCurrentPostion(), 0, null);
            }

            isSuccFinally = true;
            break;
          }

          // A failed init records 10 for result -2 and 2 otherwise, releases the player and moves
          // on; hardware failures other than -7 and -9 raise the error count by one.
          if (retMode < 0)
          {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                                 "Failed to init decoder as val=" + key2Value(mMapDecoderMode, tryDecoderType) + ", ret: " + retMode);
            if (-2 == retMode)
            {
              mHaPlayerError = 10;
            } else
            {
              mHaPlayerError = 2;
            }
            if (tryDecoderType != 1 && retMode != -7 && retMode != -9)
            {
              nHATotalErrCount++;
            }

            mSelfMediaPlayer.release();
            mSelfMediaPlayer = null;
            continue;
          }
          // On success the init result is reported as code 24.
          if (null != mCallBackHandler)
          {
            Utils.sendMessage(mCallBackHandler, 24, retMode, 0, null);
          }
          isSuccFinally = true;

          // A successful hardware decoder lowers the error count by one but not below 0; e.g. 3
          // becomes 2, 0 stays 0.
          if (tryDecoderType != 1 && (nHATotalErrCount > 0))
          {
            nHATotalErrCount -= 1;
          }
          break;
        }

        // Each decoder player is new and has seen none of the setting calls made on the previous
        // one, so the stored values are re-applied here.
        if (mIsLoopback && mSelfMediaPlayer != null)
        {
          QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                               "createDecPlayer, isLoopback: " + mIsLoopback + ", loopStartPosition: " + mLoopStartPosition
                                   + ", loopEndPosition: " + mLoopEndPosition);
          mSelfMediaPlayer.setLoopback(mIsLoopback, mLoopStartPosition, mLoopEndPosition);
        }

        if (mIsOutputMute && mSelfMediaPlayer != null)
        {
          mSelfMediaPlayer.setOutputMute(mIsOutputMute);
        }

        if (mAudioGainRatio != 1 && mSelfMediaPlayer != null)
        {
          mSelfMediaPlayer.setAudioGainRatio(mAudioGainRatio);
        }

        if (mSpeedRatio > 0 && mSelfMediaPlayer != null)
        {
          mSelfMediaPlayer.setPlaySpeedRatio(mSpeedRatio);
        }

        PlayerStrategy.setHATotalErrCount(mContext, nHATotalErrCount);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "isSuccFinally == " + isSuccFinally);
        return isSuccFinally;
      }
      // Reached only when mDecoderTryList is null; an exception also ends with false.
      QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "mDecoderTryList == null");
      isSuccFinally = false;
    } catch (Exception e)
    {
      QLogUtil.e(TAG, e);
    }
    return isSuccFinally;
  }

  /**
   * 暂停处理
   *
   * @throws IllegalStateException 播放器状态错误
   */
  @Override
  public void pause() throws Exception
  {
    // IllegalAccessException from the decoder player is logged and one retry is posted a second
    // later on the event thread, while the state still becomes PAUSED; illegal state or argument
    // exceptions propagate and leave the state unchanged.
    if (mSelfMediaPlayer != null)
    {
      try
      {
        mSelfMediaPlayer.pause();
      } catch (IllegalAccessException e)
      {
        QLogUtil.e(TAG, e);
        mEventHandler.postDelayed(new Runnable()
        {
          public void run()
          {
            if (mSelfMediaPlayer != null)
            {
              try
              {
                mSelfMediaPlayer.pause();
              } catch (IllegalStateException e)
              {
                QLogUtil.e(TAG, e);
              } catch (IllegalArgumentException e)
              {
                QLogUtil.e(TAG, e);
              } catch (IllegalAccessException e)
              {
                QLogUtil.e(TAG, e);
              } catch (NullPointerException e)
              {
                QLogUtil.e(TAG, e);
              } catch (Exception e)
              {
                QLogUtil.e(TAG, e);
              }
            }
          }
        }, 1000);
      } catch (IllegalStateException e)
      {
        throw e;
      } catch (IllegalArgumentException e)
      {
        throw e;
      }
      mState = PlayerState.PAUSED;

      mIsPaused = true;
      // Pausing cancels the TV buffering timeout, so a pause during buffering does not end in
      // message 61.
      if (mEventHandler != null && PlayerStrategy.IS_TV)
      {
        mEventHandler.removeMessages(61);
      }
    } else
    {
      // Without a decoder player the pause is still remembered, so a decoder switch in progress
      // will not start the replacement; during such a switch code 22 with the last position is
      // sent before the exception.
      mIsPaused = true;
      if (mIsDecFailedSwitchPlayer && mCallBackHandler != null)
      {
        Utils.sendMessage(mCallBackHandler, 22, (int) mBasePosition, 0, null);
      }
      throw new IllegalStateException("player have not start or have been release");
    }
  }

  /**
   * 停止播放处理
   */
  @Override
  public void stop() throws Exception
  {
    handleStop();
  }

  @Override
  public void stopAsync() throws Exception
  {
    // handleStop runs later on the event thread; when no EventHandler exists, before the first
    // open or after a Reset, the call does nothing.
    if (mEventHandler != null)
    {
      mEventHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          handleStop();
        }
      });
    }
  }

  private void handleStop()
  {
    // Stops the decoder player if present, otherwise the native core by id, and resets in every
    // case, even when the decoder stop throws.
    if (mSelfMediaPlayer != null)
    {
      try
      {
        mSelfMediaPlayer.stop();
      } catch (Exception e)
      {
        QLogUtil.e(TAG, e);
      }
    } else if (mNativePlayer != null)
    {
      QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Stop, native stop");
      mNativePlayer.stop(mPlayerID);
    }
    Reset();
  }

  /**
   * 跳转到新的播放位置
   *
   * @param value    设置新的播放位置
   * @param mode     跳转模式：关键帧模式、最接近帧模式
   * @throws IllegalStateException    播放器状态不正确
   * @throws IllegalArgumentException 输入参数不正确
   */

  @Override
  public void seekTo(final int value, final int mode) throws Exception
  {
    QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                         "In selfplayer SeekTo, value= " + value + " mode= " + mode + ", mState = " + mState);
    // Caches the duration from the decoder player when none is known yet. IllegalAccessException
    // schedules one retry a second later on the event thread; illegal state or argument exceptions
    // reach the caller.
    if (mSelfMediaPlayer != null)
    {

      boolean isNeedSeek = true;
      if (0 == mBaseDuration)
      {
        mBaseDuration = mSelfMediaPlayer.getDuration();
      }
      if (isNeedSeek)
      {
        try
        {
          mSelfMediaPlayer.seekTo(value, mode);
        } catch (IllegalAccessException e)
        {
          QLogUtil.e(TAG, e);
          mEventHandler.postDelayed(new Runnable()
          {
            public void run()
            {
              if (mSelfMediaPlayer != null)
              {
                try
                {
                  mSelfMediaPlayer.seekTo(value, mode);
                } catch (IllegalStateException e)
                {
                  QLogUtil.e(TAG, e);
                } catch (IllegalArgumentException e)
                {
                  QLogUtil.e(TAG, e);
                } catch (IllegalAccessException e)
                {
                  QLogUtil.e(TAG, e);
                }
              }
            }
          }, 1000);
        } catch (IllegalStateException e)
        {
          throw e;
        } catch (IllegalArgumentException e)
        {
          throw e;
        }
      }
    } else if (mNativePlayer != null)
    {
      // Before a decoder player exists the seek goes to the native core; a negative result is
      // retried once a second later with the same value and mode.
      int ret = mNativePlayer.seekTo(mPlayerID, value, mode);
      if (ret < 0)
      {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekTo, fail, ret= " + ret);
        mEventHandler.postDelayed(new Runnable()
        {
          public void run()
          {
            if (mNativePlayer != null)
            {
              try
              {
                mNativePlayer.seekTo(mPlayerID, value, mode);
              } catch (Exception e)
              {
                QLogUtil.e(TAG, e);
              }
            }
          }
        }, 1000);
      }
    }
  }

  @Override
  public void seekToNextClip() throws Exception
  {
    QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                         "In selfplayer seekToNextClip, mState = " + mState);
    // Same duration caching and one-second retry as seekTo, but only IllegalAccessException is
    // caught here, so other exceptions from the decoder player reach the caller.
    if (mSelfMediaPlayer != null)
    {
      if (0 == mBaseDuration)
      {
        mBaseDuration = mSelfMediaPlayer.getDuration();
      }
      try
      {
        mSelfMediaPlayer.seekToNextClip();
      } catch (IllegalAccessException e)
      {
        QLogUtil.e(TAG, e);
        mEventHandler.postDelayed(new Runnable()
        {
          public void run()
          {
            if (mSelfMediaPlayer != null)
            {
              try
              {
                mSelfMediaPlayer.seekToNextClip();
              } catch (IllegalStateException e)
              {
                QLogUtil.e(TAG, e);
              } catch (IllegalArgumentException e)
              {
                QLogUtil.e(TAG, e);
              } catch (IllegalAccessException e)
              {
                QLogUtil.e(TAG, e);
              }
            }
          }
        }, 1000);
      }
    } else if (mNativePlayer != null)
    {
      int ret = mNativePlayer.seekToNextClip(mPlayerID);
      if (ret < 0)
      {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "seekToNextClip, fail, ret= " + ret);
        mEventHandler.postDelayed(new Runnable()
        {
          public void run()
          {
            if (mNativePlayer != null)
            {
              try
              {
                mNativePlayer.seekToNextClip(mPlayerID);
              } catch (Exception e)
              {
                QLogUtil.e(TAG, e);
              }
            }
          }
        }, 1000);
      }
    }
  }

  @Override
  public int setPlaySpeedRatio(float speedRatio)
  {
    // Stored first so createDecPlayer re-applies it to later decoder players; the result is -1
    // when neither a decoder player nor a native id above 0 exists.
    mSpeedRatio = speedRatio;
    if (mSelfMediaPlayer != null)
    {
      return mSelfMediaPlayer.setPlaySpeedRatio(speedRatio);
    } else if (mNativePlayer != null && mPlayerID > 0)
    {
      return mNativePlayer.setPlaySpeedRatio(mPlayerID, speedRatio);
    } else
    {
      return -1;
    }
  }

  /**
   * 当前视频的总时长
   *
   * @return 视频的总时长,单位毫秒
   */
  @Override
  public long getDuration()
  {
    // Once positive, the duration is cached and returned without asking either core. Otherwise it
    // comes from the decoder player, or from the native core in states other than IDLE,
    // INITIALIZED, PREPARING and STOPPED, and is 0 in those states.
    if (mBaseDuration > 0)
    {
      return mBaseDuration;
    }
    if (mSelfMediaPlayer != null)
    {
      mBaseDuration = mSelfMediaPlayer.getDuration();
    } else if (mState != PlayerState.IDLE && mState != PlayerState.INITIALIZED
        && mState != PlayerState.PREPARING && mState != PlayerState.STOPPED)
    {
      if (mNativePlayer != null)
      {
        mBaseDuration = mNativePlayer.getDuration(mPlayerID);
      }
    } else
    {
      mBaseDuration = 0;
    }
    return mBaseDuration;
  }

  /**
   * 获取当前播放位置
   *
   * @return 当前播放位置
   */
  @Override
  public long getCurrentPostion()
  {
    // The source depends on state: STOPPED and the INITIALIZED, PREPARING and PREPARED states
    // return the last known position, a decoder player supplies it once present outside IDLE, and
    // otherwise the native core does; any exception leaves -1.
    long postion = -1;
    try
    {
      if (mState == PlayerState.STOPPED)
      {
        postion = mBasePosition;
      } else if (mSelfMediaPlayer != null
          && mState != PlayerState.IDLE)
      {
        postion = mSelfMediaPlayer.getCurrentPostion();
      } else if (mState != PlayerState.INITIALIZED && mState != PlayerState.PREPARING
              && mState != PlayerState.PREPARED)
      {
        postion = mNativePlayer.getCurrentPosition(mPlayerID);
      } else
      {
        postion = mBasePosition;
      }
    } catch (Throwable e)
    {
    }

    // A value beyond a known duration is replaced by the last position; e.g. duration 100000 and a
    // reported 120000 return the previous mBasePosition.
    if (postion > mBaseDuration && mBaseDuration > 0)
    {
      QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                           "getCurrentPostion, postion Error=" + postion + ", use lastpostion: " + mBasePosition + ", duration: "
                               + mBaseDuration);
      postion = mBasePosition;
    }

    // Only values of 0 or more update mBasePosition, so a failed read returns the previous
    // position rather than -1.
    if (postion >= 0)
    {
      this.mBasePosition = postion;
    }
    return mBasePosition;
  }

  /**
   * 获取hls播放头信息
   *
   * @param tagName 标签
   * @return 播放头内容
   */
  @Override
  public String getHlsTagInfo(String tagName)
  {
    // An empty string when neither core exists.
    String hlsTagInfo = "";
    if (mSelfMediaPlayer != null)
    {
      hlsTagInfo = mSelfMediaPlayer.getHlsTagInfo(tagName);
    } else
    {
      if (mNativePlayer != null)
      {
        hlsTagInfo = mNativePlayer.getHlsTagInfo(mPlayerID, tagName);
      }
    }
    return hlsTagInfo;
  }

  /**
   * 已播放时间
   *
   * @return 已播放时间
   */
  @Override
  public int getPlayedTime()
  {
    return 0;
  }

  /**
   * 获取播放器缓冲数据长度
   *
   * @return 缓冲大小
   */
  @Override
  public long getPlayerBufferLen()
  {
    // Buffer length, slice number, subtitle text and last error number come only from the decoder
    // player, giving 0 or null before it exists.
    long len = 0;
    if (null != mSelfMediaPlayer)
    {
      len = mSelfMediaPlayer.getPlayerBufferLen();
    }
    return len;
  }

  /**
   * 获取当前播放的切片号
   *
   * @return 切片ID
   */
  @Override
  public int getPlayingSliceNO()
  {
    int sliceNO = 0;
    if (null != mSelfMediaPlayer)
    {
      sliceNO = mSelfMediaPlayer.getPlayingSliceNO();
    }
    return sliceNO;
  }

  /**
   * 获取当前播放的字幕
   *
   * @return 字幕
   */
  @Override
  public String getCurrentSubText()
  {
    String strSub = null;
    if (null != mSelfMediaPlayer)
    {
      strSub = mSelfMediaPlayer.getCurrentSubText();
    }
    return strSub;
  }

  /**
   * 获取末尾错误码
   *
   * @return 错误码
   */
  @Override
  public int getLastErrNO()
  {
    int errNO = 0;
    if (null != mSelfMediaPlayer)
    {
      errNO = mSelfMediaPlayer.getLastErrNO();
    }
    return errNO;
  }

  /**
   * 视频宽度
   *
   * @return 视频宽度
   */
  @Override
  public int getVideoWidth()
  {
    // Before a decoder player exists this is the size from the native prepared event, or 0.
    if (mSelfMediaPlayer != null)
    {
      return mSelfMediaPlayer.getVideoWidth();
    } else
    {
      return mWidth;
    }
  }

  /**
   * 视频高度
   *
   * @return 视频高度
   */
  @Override
  public int getVideoHeight()
  {
    if (mSelfMediaPlayer != null)
    {
      return mSelfMediaPlayer.getVideoHeight();
    } else
    {
      return mHeight;
    }
  }

  /**
   * 播放器是否正在播放
   *
   * @return true 正在播放
   */
  @Override
  public boolean isPlaying()
  {
    // Exceptions from the decoder player are swallowed and read as false, as in isPauseing.
    boolean isPlaying = false;
    if (mSelfMediaPlayer != null)
    {
      try
      {
        isPlaying = mSelfMediaPlayer.isPlaying();
      } catch (Exception e)
      {
      }
    }
    return isPlaying;
  }

  /**
   * 是否是暂停状态
   *
   * @return true 正在暂停
   */
  @Override
  public boolean isPauseing()
  {
    boolean isPaused = false;
    if (mSelfMediaPlayer != null)
    {
      try
      {
        isPaused = mSelfMediaPlayer.isPauseing();
      } catch (Exception e)
      {
      }
    }
    return isPaused;
  }

  /**
   * 获取播放器描述
   *
   * @return 播放器描述
   */
  @Override
  public int getPlayerDescriptionId()
  {
    // 3 when the last candidate reached was the software decoder (1), and 2 for every other mode,
    // including 0 before any decoder was tried.
    int id;
    if (mLastTryDecoderMode == 1)
    {
      id = 3;
    } else
    {
      id = 2;
    }
    return id;
  }

  /**
   * 设置播放器回调
   *
   * @param playerCallBack 播放器回调对象
   */
  @Override
  public void setPlayerCallBack(IPlayerBaseCallBack playerCallBack)
  {
    mPlayerBaseCallback = playerCallBack;
  }

  /**
   * 复位
   */
  private void Reset()
  {
    // Returns the adapter to IDLE and lets go of everything tied to the session: the native player
    // id, the decoder player reference, both callbacks, the deferral flags, the event thread with
    // its pending messages, and the view with its callback. Callers that report through
    // mCallBackHandler send before calling Reset.
    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Reset ");
    mState = PlayerState.IDLE;
    mIsPaused = false;
    mIsHevc = false;
    mIsDecFailedSwitchPlayer = false;
    if (mNativePlayer != null)
    {
      mNativePlayer.unInitPlayer(mPlayerID);
    }
    mSelfMediaPlayer = null;
    mPlayerBaseCallback = null;
    mIsNeedStartWhenSurfaceCreated = false;
    mIsNeedReopenWhenSurfaceCreated = false;
    try
    {
      if (mHandlerThread != null)
      {
        // Quitting the looper and clearing the handler drops queued retries and timeout 61, so
        // none of them runs after the reset.
        mHandlerThread.quit();
        mHandlerThread = null;
      }
      if (mEventHandler != null)
      {
        mEventHandler.removeCallbacksAndMessages(null);
        mEventHandler = null;
      }
      if (mViewBase != null)
      {
        mViewBase.removeViewCallBack(mViewCallBack);
        mViewBase = null;
      }
    } catch (Throwable e)
    {

    }
    mCallBackHandler = null;
  }

  @SuppressLint("HandlerLeak")
  private class EventHandler extends android.os.Handler
  {
    public EventHandler(Looper looper)
    {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg)
    {
      // Messages are acted on only while a session is active; in IDLE or STOPPED they are logged
      // and dropped.
      if (mState != PlayerState.IDLE && mState != PlayerState.STOPPED)
      {
        switch (msg.what)
        {
          case 0:
          {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler EV_PLAYER_PREPARED");

            // 处理硬解失败时播放器流程
            if (mIsDecFailedSwitchPlayer)
            {
              // After a decoder switch the prepared event does not report readiness again; the
              // replacement decoder player is created on the main thread instead.
              ThreadUtil.postRunnableOnMainThread(new Runnable()
              {
                public void run()
                {
                  dealDecFailed_OnPrepared();
                }
              });
              return;
            }
            // With is_shouq set, a rotation above 0 forces the software decoder by replacing the
            // remaining try list with [1], and mIsForcedToSoftware keeps it for later opens.
            if (MediaPlayerConfig.PlayerConfig.is_shouq)
            {
              try
              {
                int rotate = mNativePlayer.getIntParam(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_ROTATION);
                if (rotate > 0)
                {
                  mIsForcedToSoftware = true;
                  mDecoderTryList.clear();
                  mDecoderTryList.add(1);
                }
              } catch (Throwable e)
              {
              }
            }

            // hevc视频根据设备能力决定是否走软解
            if (!PlayerStrategy.IS_TV)
            {
              try
              {
                int codecID = mNativePlayer.getIntParam(mPlayerID, PlayerCommonEnum.PARAM_ID_VIDEO_CODEC_FORMAT);
                if (codecID == 3)
                {
                  mIsHevc = true;
                } else
                {
                  mIsHevc = false;
                }
              } catch (Throwable e)
              {
                QLogUtil.e(TAG, e);
              }
              // For HEVC on non-TV devices, a resolution level above the hardware level falls back
              // to software when the player's HEVC level covers it, and is reported as 2008 with a
              // reset otherwise.
              if (mIsHevc
                  && VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight) > HWUtils.getHevcHWDecLevel())
              {
                // 当前分辨率的级别 > 硬解码的最大级别
                if (VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight) <= VcSystemInfo.getPlayerHevcLevel())
                {
                  mIsForcedToSoftware = true;
                  mDecoderTryList.clear();
                  mDecoderTryList.add(1);
                } else
                {
                  if (null != mCallBackHandler)
                  {
                    Utils.sendMessage(mCallBackHandler, 2008, msg.arg1, 0, null);
                  }
                  Reset();
                }
              }
              // HEVC also goes to software when the device has no hardware decoder for this size,
              // or when this prepare belongs to a reopen.
              if ((mIsHevc && !HWUtils.isCodecSupported("video/hevc", true, mWidth, mHeight))
                  || (mIsHevc && mIsReOpening))
              {
                mIsForcedToSoftware = true;
                mDecoderTryList.clear();
                mDecoderTryList.add(1);
              }
            }

            try
            {
              // Code 2 reports that preparation finished; a null handler after a Reset ends in the
              // caught exception.
              mCallBackHandler.sendEmptyMessage(2);
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
            }
          }
          break;
          // Buffering timeout: stops the decoder player, reports 2060 and resets.
          case 61:
          {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                                 "eventHandler buffering timeout.");
            try
            {
              if (mSelfMediaPlayer != null)
              {
                mSelfMediaPlayer.stop();
              }
              if (null != mCallBackHandler)
              {
                Message msgInfo = Message.obtain();
                msgInfo.what = 2060;
                mCallBackHandler.sendMessage(msgInfo);
              }
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
            }
            Reset();
          }
          break;
          case 60:
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "eventHandler EV_PLAYER_DECODER_FAIL_OPEN, switch player, position: " + msg.arg1);
            // With no decoder left the failure is final: code 2006 with the position, then reset.
            if (mDecoderTryList.isEmpty())
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2006, msg.arg1, 0, null);
              }

              Reset();
              break;
            }

            // Marks the switch so the next prepared event goes to dealDecFailed_OnPrepared and an
            // open failure during the reopen reports 2041.
            mIsDecFailedSwitchPlayer = true;

            try
            {
              if (mCallBackHandler != null)
              {
                // Code 21 with the position precedes the reopen; dealDecFailed_OnPrepared later
                // sends 22 with the position once the new decoder player is ready.
                Utils.sendMessage(mCallBackHandler, 21, msg.arg1, 0, null);
              }
              // HEVC above 942080 pixels, or with a player level below 21, is not reopened and
              // ends with 2008; e.g. 1920x1080 HEVC gives up here, while 1280x720 reopens when the
              // level is 21 or more.
              if (mIsHevc && (mWidth * mHeight > 942080 || VcSystemInfo.getPlayerLevel() < 21))
              {
                if (mCallBackHandler != null)
                {
                  Utils.sendMessage(mCallBackHandler, 2008, msg.arg1, 0, null);
                }
                Reset();
              } else
              {
                reOpenPlayer(msg.arg1);
              }
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2006, msg.arg1, 0, null);
              }
              Reset();
            }
          }
          break;
          case 55:
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "eventHandler EV_PLAYER_HW_DEC_FAIL, switch player, position: " + msg.arg1);
            if (mDecoderTryList.isEmpty())
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2006, msg.arg1, 0, null);
              }

              Reset();
              break;
            }
            // arg2 of the failure message becomes the player error code returned by
            // getPlayerErrorCode.
            mHaPlayerError = msg.arg2;
            mIsDecFailedSwitchPlayer = true;

            try
            {
              if (mCallBackHandler != null)
              {
                // buffer start
                Utils.sendMessage(mCallBackHandler, 21, msg.arg1, 0, null);
              }
              // Here the HEVC give-up test compares the player's HEVC level with the resolution
              // level, instead of the pixel count and player level used by messages 57, 58 and 60.
              if (mIsHevc && VcSystemInfo.getPlayerHevcLevel() < VcSystemInfo.getDefnLevelByWidthHeight(mWidth, mHeight))
              {
                if (mCallBackHandler != null)
                {
                  Utils.sendMessage(mCallBackHandler, 2008, msg.arg1, 0, null);
                }
                Reset();
              } else
              {
                reOpenPlayer(msg.arg1);
              }
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2006, msg.arg1, 0, null);
              }
              Reset();
            }
          }
          break;
          case 57:
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!, position: " + msg.arg1);

            // Retry count, e.g. with mediacodec_retry_times 2: the first and second 57 put
            // MediaCodec (4) back at the head of the list, the third only marks software as last
            // mode and reopens with what remains.
            mMediaCodecErrCount++;

            if (mMediaCodecErrCount > MediaPlayerConfig.PlayerConfig.mediacodec_retry_times)
            {
              QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "Has reach max retry count! switch to software player!!");
              mLastTryDecoderMode = 1;
            } else
            {
              // first try mediacodec
              mLastTryDecoderMode = 4;
              mDecoderTryList.add(0, 4);
            }

            // After the re-insert the list cannot be empty, so this check only applies once the
            // retry limit has been passed.
            if (mDecoderTryList.isEmpty())
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2006, msg.arg1, 0, null);
              }

              Reset();
              break;
            }
            mHaPlayerError = msg.arg2;
            mIsDecFailedSwitchPlayer = true;

            try
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 21, msg.arg1, 0, null);
              }
              if (mIsHevc && (mWidth * mHeight > 942080 || VcSystemInfo.getPlayerLevel() < 21))
              {
                if (mCallBackHandler != null)
                {
                  Utils.sendMessage(mCallBackHandler, 2008, msg.arg1, 0, null);
                }
                Reset();
              } else
              {
                reOpenPlayer(msg.arg1);
              }
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
              // Reopen failures on the MediaCodec retry and fatal paths report 2041, while
              // messages 55 and 60 report 2006.
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2041, msg.arg1, 0, null);
              }
              Reset();
            }
          }
          break;
          case 58:
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!, position: " + msg.arg1);
            // A fatal MediaCodec error does not put MediaCodec back; the reopen continues with
            // whatever remains in the try list.
            if (mDecoderTryList.isEmpty())
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2006, msg.arg1, 0, null);
              }
              Reset();
              break;
            }
            mHaPlayerError = msg.arg2;
            mIsDecFailedSwitchPlayer = true;
            try
            {
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 21, msg.arg1, 0, null);
              }
              if (mIsHevc && (mWidth * mHeight > 942080 || VcSystemInfo.getPlayerLevel() < 21))
              {
                if (mCallBackHandler != null)
                {
                  Utils.sendMessage(mCallBackHandler, 2008, msg.arg1, 0, null);
                }
                Reset();
              } else
              {
                reOpenPlayer(msg.arg1);
              }
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 2041, msg.arg1, 0, null);
              }
              Reset();
            }
          }
          break;
          // Reached from the Dolby init result -10 in createDecPlayer: stops the decoder player,
          // reports 21 then 2007 with the position, and resets.
          case 59:
          {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
                                 "eventHandler EV_PLAYER_AUDIO_HW_FATAL, position: " + msg.arg1);
            try
            {
              if (mSelfMediaPlayer != null)
              {
                mSelfMediaPlayer.stop();
              }
              if (mCallBackHandler != null)
              {
                Utils.sendMessage(mCallBackHandler, 21, msg.arg1, 0, null);
                Utils.sendMessage(mCallBackHandler, 2007, msg.arg1, 0, null);
              }
            } catch (Exception e)
            {
              QLogUtil.e(TAG, e);
            }
            Reset();
          }
          break;
          default:
          {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
          }
          break;
        }
      } else
      {
        QLogUtil.printTag(FILE_NAME, 0, 20, TAG,
                             "eventHandler, state error, msg: " + msg.what);
      }
    }
  }

  /**
   * Finishes a decoder switch once the reopened native player is prepared. It waits for
   * onSurfaceCreated when the surface is not ready, then creates the next decoder player from the
   * remaining list, reports 22 and resumes playback unless a pause came in meanwhile.
   */
  private synchronized void dealDecFailed_OnPrepared()
  {
    try
    {
      if (mViewBase != null && !mViewBase.isSurfaceReady())
      {
        // 本地播放surface还未创建，不创建播放器，等surface create成功后再reopenPlayer
        mIsNeedReopenWhenSurfaceCreated = true;
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "dealDecFailed_OnPrepared, surface not ready, so wait, : " + mState);
        mViewBase.addViewCallBack(mViewCallBack);
        return;
      }

      // The native position is read before createDecPlayer, so both the failure code 2005 and the
      // success code 22 carry the position the switch resumes from.
      int position = (int) mNativePlayer.getCurrentPosition(mPlayerID);
      if (!createDecPlayer())
      {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "create player failed");
        mNativePlayer.stop(mPlayerID);
        if (null != mCallBackHandler)
        {
          Utils.sendMessage(mCallBackHandler, 2005, position, 0, null);
        }
      } else
      {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "dealDecFailed_OnPrepared, isPaused: " + mIsPaused);
        try
        {
          // buffer finish
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 22, position, 0, null);
          }
          if (!mIsPaused)
          {
            mSelfMediaPlayer.start();
            mState = PlayerState.STARTED;
            mIsPaused = false;
          }
        } catch (Exception e)
        {
          QLogUtil.e(TAG, e);
          if (mCallBackHandler != null)
          {
            Utils.sendMessage(mCallBackHandler, 2041, position, 0, null);
          }
        }
        // Cleared only when creation succeeded; after a failed creation mIsReOpening stays set.
        mIsReOpening = false;
      }
    } catch (Throwable e)
    {
      QLogUtil.e(TAG, e);
    }

  }

  /**
   * Reads param1 of a stored parameter as an int; a missing map or id, empty text or unparsable
   * text gives the default, e.g. "5" gives 5 and "abc" gives the default with the exception
   * logged.
   */
  private int getExtraIntParam(int key, int valueIfKeyNotFound)
  {
    int ret = valueIfKeyNotFound;
    if (mExtraParamMap == null)
    {
      return ret;
    }
    ExtraParameters extraParam = mExtraParamMap.get(key);
    if (extraParam != null)
    {
      String value = extraParam.param1;
      if (!TextUtils.isEmpty(value))
      {
        try
        {
          ret = Integer.valueOf(value);
        } catch (Exception e)
        {
          QLogUtil.e(TAG, e);
        }
      }
    }
    return ret;
  }

  /**
   * Returns param1 exactly as stored, empty text included; only a missing map or id, or a null
   * param1, gives the default.
   */
  private String getExtraStringParam(int key, String valueIfKeyNotFound)
  {
    String ret = valueIfKeyNotFound;
    if (mExtraParamMap == null)
    {
      return ret;
    }
    ExtraParameters extraParam = mExtraParamMap.get(key);
    if (extraParam != null)
    {
      String value = extraParam.param1;
      if (value != null)
      {
        ret = value;
      }
    }
    return ret;
  }


  private void initData()
  {
    mMapDecoderMode.put(1, "DecoderType_Software");
    mMapDecoderMode.put(2, "DecoderType_OMX");
    mMapDecoderMode.put(3, "DecoderType_StageFright");
    mMapDecoderMode.put(4, "DecoderType_MediaCodec");
    mMapDecoderMode.put(5, "DecoderType_MediaCodec_GLRender");
    mMapDecoderMode.put(6, "DecoderType_MediaCodec_Native");
  }

  /**
   * E.g. key 4 gives "DecoderType_MediaCodec" and key 9 gives "Unknown(id=9)".
   */
  private String key2Value(SparseArray<String> sparseArray, int key)
  {
    if (sparseArray.indexOfKey(key) >= 0)
    {
      return sparseArray.get(key);
    }
    return "Unknown(id=" + key + ")";
  }

  @Override
  public int getFirstTryDecoderMode()
  {
    return mFirstTryDecoderMode;
  }

  @Override
  public int getLastTryDecoderMode()
  {
    return mLastTryDecoderMode;
  }

  @Override
  public int getStrategyReturnCode()
  {
    return mHaStrategyCode;
  }

  @Override
  public int getPlayerErrorCode()
  {
    return mHaPlayerError;
  }

  @Override
  public void isForcedToShutdownHardwareAcceleration(boolean val)
  {
    // Takes effect at the next getDecoderTryList call, which happens in openPlayerByURL; the try
    // list of the running session is not changed.
    mIsForcedToSoftware = val;
  }

  /**
   * 获取播放缓冲百分比
   */
  @Override
  public int getBufferPercent()
  {
    // Share of the duration covered by position plus buffered length: buffer 5000 and position
    // 20000 with duration 100000 give 25, duration 0 gives 0, and the result is not capped at 100.
    long bufferedPosition = getPlayerBufferLen();
    bufferedPosition += getCurrentPostion();
    long duration = getDuration();
    double bufferPercent = 0;
    if (0 != duration)
    {
      bufferPercent = (double) (bufferedPosition * 100) / duration;
    }
    return (int) bufferPercent;
  }

  @Override
  public boolean setOutputMute(boolean isOutputMute)
  {
    // Stored first so createDecPlayer can re-apply it; returns true even when forwarding to the
    // decoder player throws.
    mIsOutputMute = isOutputMute;
    try
    {
      if (mSelfMediaPlayer != null)
      {
        mSelfMediaPlayer.setOutputMute(isOutputMute);
      }
    } catch (Exception e)
    {
      QLogUtil.e(TAG, e);
    }
    return true;
  }

  @Override
  public void setAudioGainRatio(float fAudioGainRatio)
  {
    mAudioGainRatio = fAudioGainRatio;
    try
    {
      if (mSelfMediaPlayer != null)
      {
        mSelfMediaPlayer.setAudioGainRatio(mAudioGainRatio);
      }
    } catch (Exception e)
    {
      QLogUtil.e(TAG, e);
    }
  }

  @Override
  public void setLoopback(boolean isLoopback, long loopStartPosition, long loopEndPosition)
  {
    // Stored for re-application by createDecPlayer and forwarded now only when a decoder player
    // exists; otherwise the values are only logged.
    mIsLoopback = isLoopback;
    mLoopStartPosition = loopStartPosition;
    mLoopEndPosition = loopEndPosition;
    try
    {
      if (mSelfMediaPlayer != null)
      {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                             "setLoopback, isLoopback: " + isLoopback + ", loopStartPosition: " + mLoopStartPosition + ", loopEndPosition: "
                                 + mLoopEndPosition);
        mSelfMediaPlayer.setLoopback(isLoopback, mLoopStartPosition, mLoopEndPosition);
      } else
      {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                             "setLoopback, player null, isLoopback: " + isLoopback + ", loopStartPosition: " + mLoopStartPosition
                                 + ", loopEndPosition: " + mLoopEndPosition);
      }
    } catch (Exception e)
    {
      QLogUtil.e(TAG, e);
    }
  }

  /**
   * 设置外部字幕路径
   */
  @Override
  public boolean setExternalSubtitlePath(String path, String encodeType, int subtitleType)
  {
    // Subtitle and audio track calls need a decoder player; without one they return false or null.
    return null == mSelfMediaPlayer ? false : mSelfMediaPlayer.setExternalSubtitlePath(path, encodeType, subtitleType);
  }

  /**
   * 获取当前字幕列表
   */
  @Override
  public String[] getSubtitleList()
  {
    return null == mSelfMediaPlayer ? null : mSelfMediaPlayer.getSubtitleList();
  }

  /**
   * 设置当前字幕
   */
  @Override
  public boolean setCurrentSubtitle(int index)
  {
    return null == mSelfMediaPlayer ? false : mSelfMediaPlayer.setCurrentSubtitle(index);
  }

  /**
   * 获取当前音轨列表
   */
  @Override
  public String[] getAudioTrackList()
  {
    return null == mSelfMediaPlayer ? null : mSelfMediaPlayer.getAudioTrackList();
  }

  /**
   * 设置当前音轨
   */
  @Override
  public boolean setCurrentAudioTrack(int index)
  {
    return null == mSelfMediaPlayer ? false : mSelfMediaPlayer.setCurrentAudioTrack(index);
  }

  /**
   * 是否输出静音
   */
  @Override
  public boolean isOutputMute()
  {
    return mIsOutputMute;
  }

  /**
   * 获取码流快照信息
   */
  @Override
  public String getStreamDumpInfo()
  {
    // Decodes the core's dump bytes as UTF-8 and trims them; returns null without a native player,
    // for a null result or on any error.
    String streamDumpInfo = null;
    if (mNativePlayer != null)
    {
      try
      {
        byte[] streamDumpInfoByte = mNativePlayer.getStreamDumpInfo(mPlayerID);
        if (null != streamDumpInfoByte)
        {
          streamDumpInfo = (new String(streamDumpInfoByte, "UTF-8")).trim();
          if (!TextUtils.isEmpty(streamDumpInfo))
          {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getStreamDumpInfo()=" + streamDumpInfo);
          }
        }
      } catch (Throwable e)
      {
        QLogUtil.e(TAG, e);
      }
    }
    return streamDumpInfo;
  }

  @Override
  public void setCgiDuration(long cgiDuration)
  {
    return;
  }

  @Override
  public void setHttpHeader(Map<String, String> header)
  {
    // Takes effect at the next open or reopen, when setConfigToPlayer calls setHttpHeaderParam.
    this.mCookiesHeader = header;
  }

  private void setHttpHeaderParam()
  {
    // Each header entry is sent as its own string parameter with key and value, and only the key
    // is written to the log.
    if (mNativePlayer != null && mCookiesHeader != null && mCookiesHeader.size() > 0)
    {
      Iterator entries = this.mCookiesHeader.entrySet().iterator();
      while (entries.hasNext())
      {
        Map.Entry entry = (Map.Entry) entries.next();
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
                             "header : key ==" + entry.getKey().toString());
        mNativePlayer.setExtraStringParam(mPlayerID, PlayerCommonEnum.PARAM_ID_HTTP_HEADER_PARAM_SET,
                                          entry.getKey().toString(), entry.getValue().toString(), "", "");
      }
    }
  }

  public String transMapToString(Map map)
  {
    // Joins entries as key=value separated by ^, writing a null value as empty text; e.g. entries
    // a=1 and b=null give "a=1^b=", in the map's iteration order.
    StringBuffer sb = new StringBuffer();
    Iterator iterator = map.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry entry = (Map.Entry) iterator.next();
      sb.append(entry.getKey().toString()).append("=").append(entry.getValue() == null ? "" : entry.getValue().toString())
         .append(iterator.hasNext() ? "^" : "");
    }
    return sb.toString();
  }

  @Override
  public long getOpenFileTime()
  {
    try
    {
      // Returns the core's open-file time only when it is positive; non-positive values and any
      // error give 0.
      long ret = mNativePlayer.getLongParam(mPlayerID, PlayerCommonEnum.PARAM_ID_OPEN_FILE_TIME);
      if (ret > 0)
      {
        return ret;
      }
    } catch (Throwable e)
    {
    }
    return 0;
  }
}
