package com.tencent.qqlive.mediaplayer.utils;

import android.os.SystemClock;

/**
 * A stopwatch that does not count the time the app spends in the background: enterBackground
 * pauses it, returnForeground resumes it. reStart sets it back to 0 and keeps the paused state.
 */
public class SystemClockUtil {
	private long mStartTime = 0;
	private long mPausedTime = 0;
	private long mPauseStart = 0;
	private boolean mIsPaused = false;

	public SystemClockUtil() {
		reStart();
	}

	public synchronized void reStart() {
		// elapsedRealtime keeps counting in deep sleep and does not change when the wall clock is
		// set.
		mStartTime = SystemClock.elapsedRealtime();
		mPausedTime = 0;
		// When reStart is called while paused, the pause counts from now, so the reading stays 0
		// until returnForeground.
		mPauseStart = mStartTime;
	}

	public synchronized long getTimeInMs() {
		long now = SystemClock.elapsedRealtime();
		// For example, start 1000, pause at 4000, now 9000 gives 9000 - 1000 - 0 - 5000 = 3000.
		return now - mStartTime - mPausedTime - (mIsPaused ? now - mPauseStart : 0);
	}

	public synchronized void enterBackground() {
		if (!mIsPaused) {
			mIsPaused = true;
			mPauseStart = SystemClock.elapsedRealtime();
		}
	}

	public synchronized void returnForeground() {
		if (mIsPaused) {
			mIsPaused = false;
			mPausedTime += SystemClock.elapsedRealtime() - mPauseStart;
		}
	}
}
