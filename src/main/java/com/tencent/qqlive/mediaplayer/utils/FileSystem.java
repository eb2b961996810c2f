package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Cache folders: the app's external cache when shared storage is mounted, else its internal
 * cache.
 */
public class FileSystem {
	private static final String FILE_NAME = "FileSystem.java";
	private static final String TAG = "MediaPlayerMgr";

	/**
	 * The folder of that name in the cache, made when missing; null when no name is given or the
	 * folder cannot be made.
	 */
	public static File getProperCacheDirectory(Context context, String folderName) {
		if (null == context || null == folderName || folderName.length() == 0) {
			return null;
		}
		File root = null;
		// getExternalCacheDir can return null even while storage is mounted, hence the fallback to
		// the internal cache below.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			root = context.getExternalCacheDir();
		}
		if (null == root) {
			root = context.getCacheDir();
		}
		File dir = new File(root, folderName);
		// An existing folder is reused, and mkdirs also makes missing parents. A plain file with
		// that name makes this return null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getProperCacheDirectory, cannot make " + dir.getAbsolutePath());
			return null;
		}
		return dir;
	}
}
