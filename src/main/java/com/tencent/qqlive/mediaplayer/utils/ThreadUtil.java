package com.tencent.qqlive.mediaplayer.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's threads: a shared worker pool for short background jobs, one shared scheduler
 * for periodic jobs, and posting to the main (UI) thread.
 */
public class ThreadUtil {
	/**
	 * 2 to 4 threads, e.g. 8 CPUs give 4 and 1 CPU gives 2.
	 */
	private static final int POOL_SIZE = Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4));
	private static final AtomicInteger mThreadCount = new AtomicInteger(1);
	private static final ThreadFactory mThreadFactory = new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TVK_Thread #" + mThreadCount.getAndIncrement());
			// Daemon threads do not keep the process's VM alive.
			t.setDaemon(true);
			return t;
		}
	};

	/**
	 * Runs jobs in the background; jobs wait in an unbounded queue, so none is refused, and idle
	 * threads end after 30 s.
	 */
	public static final Executor THREAD_POOL_EXECUTOR;
	static {
		// With an unbounded queue the pool never grows past its core size, so max equals core.
		ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), mThreadFactory);
		// Core threads also end when idle, so an unused pool holds no threads.
		pool.allowCoreThreadTimeOut(true);
		THREAD_POOL_EXECUTOR = pool;
	}

	private static ScheduledExecutorService mScheduledExecutor = null;

	public static synchronized ScheduledExecutorService getScheduledExecutorServiceInstance() {
		if (null == mScheduledExecutor) {
			// One thread runs all periodic jobs in turn, so a slow job delays the others.
			mScheduledExecutor = new ScheduledThreadPoolExecutor(1, mThreadFactory);
		}
		return mScheduledExecutor;
	}

	public static void postRunnableOnMainThread(Runnable r) {
		// A new Handler is made for each call; posts still run in order on the main thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void postDelayRunnableOnMainThread(Runnable r, long delayMs) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
	}
}
