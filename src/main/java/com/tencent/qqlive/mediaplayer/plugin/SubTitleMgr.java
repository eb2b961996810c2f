/*
 * Turns player events into subtitle work on a background handler thread. onEvent maps event codes
 * 5200, 5201 and 3000 to open, close and resize messages, and the handler thread is created only
 * for 5200. Opening creates the subtitle manager, registers the error listener and starts a
 * polling thread that feeds the player position to the manager. Closing unregisters the listener,
 * joins that thread and closes the manager. mSubtitleObj guards the manager across the handler
 * thread, the error-reopen pool thread and resize handling.
 */
package com.tencent.qqlive.mediaplayer.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.ISubtitleManager;
import com.tencent.qqlive.mediaplayer.tvsubtitle.api.SubtitleManagerFactory;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

public class SubTitleMgr implements PluginBase {
	
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "SubTitleMgr.java";
	/**
	 * Milliseconds slept before each position poll in _subtitleShow.
	 */
	private final int TIMER_INTERVAL_CHECKBUFFERING = 150;
	
	private Context 				mContext;
	private ViewGroup 			    mVideoView;					// 视频封装类对象
	private ISubtitleManager    	mSubtitleMgr = null;			// 字幕管理器对象
	private TVK_IMediaPlayer 		mMediaPlayer;
	private Object 						mSubtitleObj = new Object();
	/**
	 * Volatile because destroySubtitleThread sets it on one thread while the polling thread reads
	 * it.
	 */
	private volatile boolean		mSubtitleAbort;
	/**
	 * subtitleClose clears this under the lock, so a close made while onError waits cancels the
	 * pending reopen.
	 */
	private boolean							mSubtitleRetry = false;		// an error reopen is waiting
	private boolean							mSubtitleEnable = false;		// 是否进行了字幕绑定
	private TextView						mSubtitleText = null;		// 回显显示区域
	private TextView						mTipText = null;			// 提示(日志)显示区域
	private Thread							mSubtitleTid = null;		// 线程句柄
	private long								mLastPos = 0;				// 上一次回报的时间戳
	/**
	 * The same buffer is handed to subtitleText on every poll.
	 */
	private byte[]							mSubtitleBuf = new byte[4096];	// 字幕信息存放的buffer
	private String              mSubtitleAddr;				// 字幕地址
	/**
	 * Stays zero until a valid resize is seen, so an earlier open passes 0 by 0 to
	 * subtitleViewUpdate.
	 */
	private int									mCurViewWidth = 0;			// 当前view的宽度
	private int									mCurViewHeight = 0;			// 当前view的高度
	
	private HandlerThread			mSubTitleThread;
	private EventHandler			mSubtitleHandler;

	private static final int SUBTITLE_OPEN = 1001;
	private static final int SUBTITLE_CLOSE = 1002;
	private static final int SUBTITLE_UPDATE_INFO = 1003;
	private static final int SUBTITLE_SIZE_CHANGE = 1004;
	
	public SubTitleMgr(Context context, Object mediaPlayer, ViewGroup viewGroup, String subtitleAddr) {
		mContext = context;
		mMediaPlayer = (TVK_IMediaPlayer) mediaPlayer;
		mVideoView = viewGroup;
		mSubtitleAddr = subtitleAddr;
	}

	/**
	 * Stores the new size even when no manager exists, so a later open pushes it. A second call
	 * with an unchanged 1280 by 720 view breaks out before locking.
	 */
	private void viewSizeChange() {
		do {
			if( null == mVideoView ) {
				break;
			}

			if( mVideoView.getWidth() <= 0 || 
				mVideoView.getHeight() <= 0 ) {
				break;
			}

			// Updates when the width or the height differs from the stored size.
			if( mVideoView.getWidth() != mCurViewWidth ||
				mVideoView.getHeight() != mCurViewHeight ) {
				mCurViewWidth = mVideoView.getWidth();
				mCurViewHeight = mVideoView.getHeight();
			} else {
				break;
			}

			synchronized (mSubtitleObj) {
				if( null != mSubtitleMgr ) {
					mSubtitleMgr.subtitleViewUpdate(mCurViewWidth, mCurViewHeight);
				}	
			}

		} while(false);
	}
	
	/**
	 * Polls the player position and hands it to the subtitle manager until mSubtitleAbort is set.
	 * Each round sleeps first, so a position of zero or less, or one equal to the last position,
	 * is polled again only after the interval.
	 */
	private void _subtitleShow() {
		while( !mSubtitleAbort ) {
			try {
				Thread.sleep(TIMER_INTERVAL_CHECKBUFFERING);
			}catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			if( mMediaPlayer == null ) {
				break;
			}
			
			long curPos = mMediaPlayer.getCurrentPostion();
			if( curPos <= 0 || curPos == mLastPos)
				continue;
			
			// A jump of 1200 or more from the last position counts as a seek. For example, going
			// from 5000 to 9000 seeks the subtitles to 9000 (9000000 us) instead of rendering text.
			if( Math.abs(curPos - mLastPos) >= 1200 ) {
				_subtitleSeekTo(curPos * 1000);
				mLastPos = curPos;
				continue;
			}
			
			mLastPos = curPos;

			// The position is multiplied by 1000 before it is passed, so 4500 becomes 4500000, as
			// for the seek call above.
			mSubtitleMgr.subtitleText(curPos * 1000, mSubtitleBuf);
		}
	}
	
	/**
	 * The flag is reset before start so that an earlier abort does not end the new thread at once.
	 * When _subtitleShow breaks because the player is null, the outer loop waits 1 second and
	 * polls again.
	 */
	private void createSubtitleThread() {				
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "createSubtitleThread");
		mSubtitleAbort = false;
		mSubtitleTid = new Thread(new Runnable() { 
			@Override
			public void run() {
				while( !mSubtitleAbort ) {
					_subtitleShow();
					try {
						Thread.sleep(1000);
					}catch (InterruptedException tx) {
						tx.printStackTrace();
					}
				}
			}});
		
		mSubtitleTid.start();
	}
	
	/**
	 * The join makes sure no poll reaches the manager after it is closed, and can wait up to one
	 * 150 ms sleep or one 1-second sleep. If the thread is not alive, the abort flag is left
	 * untouched.
	 */
	private void destroySubtitleThread() {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "destroySubtitleThread");
		if( mSubtitleTid != null && mSubtitleTid.isAlive() ) {
			mSubtitleAbort = true;
			try {
				mSubtitleTid.join();
			}catch(InterruptedException ex) {
				ex.printStackTrace();
			}

			mSubtitleTid = null;
			mSubtitleAbort = false;
		}
	}
	
	/**
	 * Callers hold mSubtitleObj. Does nothing when already open or when the address is null or
	 * empty. The polling thread starts only if the factory returned a manager.
	 */
	private void _subtitleOpen(TextView talkView, TextView tipView) {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleOpen, enable:" + mSubtitleEnable + ", getvinfo:" + (mSubtitleAddr != null ? "true":"false"));
		
		if( mSubtitleEnable || TextUtils.isEmpty(mSubtitleAddr) ) {
			return ;
		}
		
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleOpen");

		mSubtitleText = talkView;
		mTipText = tipView;

		mSubtitleMgr = SubtitleManagerFactory.createSubtitleManger();
		if( mSubtitleMgr != null ) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "SubtitleManagerFactory.createSubtitleManger:" + (mSubtitleMgr != null ? "true":"false"));
			
			mSubtitleMgr.subtitleRegListener(mSubLis);

			mSubtitleMgr.subtitleOpen(mContext, mVideoView, talkView, tipView, mSubtitleAddr);

			mSubtitleMgr.subtitleViewUpdate(mCurViewWidth, mCurViewHeight);

			mSubtitleEnable = true;

			createSubtitleThread();
		}
	}

	/**
	 * The listener is unregistered first, then the polling thread is stopped before the manager is
	 * closed and its reference dropped.
	 */
	private void _subtitleClose() {
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleClose, enable:" + mSubtitleEnable);
		
		if( mSubtitleEnable ) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleClose");

			mSubtitleMgr.subtitleUnRegListener();

			destroySubtitleThread();
			
			mSubtitleMgr.subtitleClose();

			mSubtitleEnable = false;

			mSubtitleMgr = null;
		}
	}

	/**
	 * Returns 0 when subtitles are not open; otherwise it returns the manager's result, which
	 * _subtitleShow ignores.
	 */
	private int _subtitleSeekTo(long usecPos) {
		int ret = 0;

		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleSeekTo, usecPos:" + usecPos);
		if( mSubtitleEnable ) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "_subtitleSeekTo");
			ret = mSubtitleMgr.subtitleSeekTo(usecPos);
		}
		
		return ret;
	}

	/**
	 * Opens with no views; only an error reopen passes the views stored by the previous open.
	 */
	public void subtitleOpen() {
		synchronized (mSubtitleObj) {
			_subtitleOpen(null, null);
		}
	}
	
	public void subtitleClose() {
		synchronized (mSubtitleObj) {
			_subtitleClose();
			// Clearing this means a later error reopen passes a null subtitle view.
			mSubtitleText = null;
			mSubtitleRetry = false;
		}
	}
	
	private ISubtitleManager.ISubtitleListeners mSubLis = new ISubtitleManager.ISubtitleListeners() {

		@Override
		public void onLoadSucc() {
		}

		@Override
		public void onLoadErr() {
		}

		@Override
		public void onError() {
			// Reopening runs on a pool thread. It waits 100 seconds on mSubtitleObj, which lets
			// the lock go meanwhile, so open, close and resize requests are not held up; a close
			// made meanwhile stands.
			ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
				
				@Override
				public void run() {
					QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "subtitle onError callback.");
					synchronized (mSubtitleObj) {
						_subtitleClose();
						mSubtitleRetry = true;
						try {
							mSubtitleObj.wait(100000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Reopens with the views saved by the previous open.
						if (mSubtitleRetry) {
							_subtitleOpen(mSubtitleText, mTipText);
						}
					}					
				}
			});						
		}		
	};

	/**
	 * Created once; its handler runs open, close and resize messages one at a time, in order, on
	 * this thread.
	 */
	private void initHandlerThread() {
		if (mSubTitleThread == null) {
			mSubTitleThread = new HandlerThread("TVK_draw_logo");
			mSubTitleThread.start();
			mSubtitleHandler = new EventHandler(mSubTitleThread.getLooper());
		}
	}

	private class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBTITLE_OPEN:
				subtitleOpen();
				break;
			case SUBTITLE_CLOSE:
				subtitleClose();
				break;
			case SUBTITLE_SIZE_CHANGE:
				viewSizeChange();
				break;		
			default:
				break;
			}
		}
	}
	
	@Override
	public void onEvent(int msg, int arg1, int arg2, String event_src, Object obj) {
		// A message for an unknown code keeps what at 0 and is not sent.
		int delay = 0;
		Message tempMsg = Message.obtain();
		switch (msg) {
		case 5200:
			tempMsg.what = SUBTITLE_OPEN;
			initHandlerThread();
			break;
		case 5201:	
			tempMsg.what = SUBTITLE_CLOSE;
			break;
		case 3000:
			// 窗口大小变化后延迟刷新字幕区域
			tempMsg.what = SUBTITLE_SIZE_CHANGE;
			tempMsg.obj = obj;
			// A size change is handled 300 ms after the event, and obj is attached to the message
			// but never read by the handler.
			delay = 300;
			break;
		default:
			break;
		}
		
		// Until code 5200 creates the handler, close and resize events are dropped.
		if( mSubtitleHandler != null && tempMsg.what != 0) {
			mSubtitleHandler.sendMessageDelayed(tempMsg, delay);
		}
	}
}
