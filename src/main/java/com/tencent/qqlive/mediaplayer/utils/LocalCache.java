package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small key -> Serializable store kept across runs: each value is one file in the app's cache,
 * named by the MD5 of its key.
 */
public class LocalCache {
	private static final String FILE_NAME = "LocalCache.java";
	private static final String TAG = "MediaPlayerMgr";
	private static final String CACHE_FOLDER = "qqlive_local_cache";

	private final File mDir;

	private LocalCache(File dir) {
		mDir = dir;
	}

	public static LocalCache get(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_FOLDER);
		// The mkdirs result is ignored; if the folder cannot be made, put logs a failure and
		// getAsObject returns null.
		dir.mkdirs();
		return new LocalCache(dir);
	}

	public void put(String key, Serializable value) {
		// The lock is on the class, not the instance, because get() makes a new LocalCache on
		// every call and all of them share one folder.
		synchronized (LocalCache.class) {
			// The file is truncated before the write, so a put that fails partway leaves a file
			// that getAsObject reads as null.
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mDir, Utils.getMd5(key))))) {
				out.writeObject(value);
			} catch (Exception e) {
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "put " + key + " failed: " + e.toString());
			}
		}
	}

	/**
	 * The stored value, or null when the key was never put or its file cannot be read.
	 */
	public Object getAsObject(String key) {
		synchronized (LocalCache.class) {
			File file = new File(mDir, Utils.getMd5(key));
			// A missing file gives null without a log line; only a failed read is logged.
			if (!file.exists()) {
				return null;
			}
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
				return in.readObject();
			} catch (Exception e) {
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getAsObject " + key + " failed: " + e.toString());
				return null;
			}
		}
	}
}
