// Stand-in for the local video-proxy core (outside code) that VideoProxyFactory hands out: one
// cache folder per service type; a preload downloads its clip's http address on a worker thread
// into a file named for the file id, the size given or the whole body.
package com.tencent.qqvideo.proxy.uniform;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.IVideoProxy;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;
import com.tencent.qqvideo.proxy.uniform.api.IUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoProxyCore implements IVideoProxy {
	private static final String TAG = "VideoProxyCore";

	private static class Play {
		int serviceType;
		File file;
		String url;
		long size;
		volatile boolean stopped;
	}

	private final Map<Integer, File> mFolders = new HashMap<Integer, File>();
	private final Map<Integer, Long> mMaxSizes = new HashMap<Integer, Long>();
	private final Map<Integer, Play> mPlays = new HashMap<Integer, Play>();
	private final Map<String, File> mFiles = new HashMap<String, File>();
	private final Map<String, Long> mWholeSizes = new ConcurrentHashMap<String, Long>();
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private int mLastPlayId = 0;
	private volatile IUtils mUtils = null;

	@Override
	public void setUtilsObject(IUtils utils) {
		mUtils = utils;
	}

	private void log(String msg) {
		IUtils utils = mUtils;
		if (null != utils) {
			utils.javaUtilLog(Log.INFO, TAG, msg);
		} else {
			Log.i(TAG, msg);
		}
	}

	@Override
	public synchronized int init(Context context, int serviceType, String folder) {
		File dir = null;
		if (!TextUtils.isEmpty(folder)) {
			dir = folder.startsWith(File.separator) ? new File(folder) : FileSystem.getProperCacheDirectory(context, folder);
			if (null == dir || !(dir.isDirectory() || dir.mkdirs())) {
				log("init " + serviceType + " failed, no folder " + folder);
				return -1;
			}
		}
		mFolders.put(serviceType, dir);
		log("init " + serviceType + " on " + dir);
		return 0;
	}

	@Override
	public synchronized void deinit(int serviceType) {
		stopAllPreLoad(serviceType);
		if (-1 == serviceType) {
			mFolders.clear();
		} else {
			mFolders.remove(serviceType);
		}
	}

	private synchronized int newPlay(int serviceType, String fileId, File dir, String url, long size) {
		Play play = new Play();
		play.serviceType = serviceType;
		play.file = new File(dir, fileId);
		play.url = url;
		play.size = size;
		mFiles.put(serviceType + "/" + fileId, play.file);
		mPlays.put(++mLastPlayId, play);
		return mLastPlayId;
	}

	@Override
	public synchronized int startPreLoad(int serviceType, int clipCount, String fileId, boolean isPreload, int flags) {
		File dir = mFolders.get(serviceType);
		if (null == dir) {
			log("startPreLoad " + fileId + ": service " + serviceType + " has no folder");
			return -1;
		}
		return newPlay(serviceType, fileId, dir, null, 0);
	}

	@Override
	public synchronized void setClipInfo(int playDataId, int clipNo, String url, int clipSize, int clipDuration) {
		Play play = mPlays.get(playDataId);
		if (null != play) {
			play.url = url;
			play.size = clipSize;
		}
	}

	@Override
	public synchronized void setPlayerState(int serviceType, int playDataId, int state) {
		log("play " + playDataId + " of service " + serviceType + " in state " + state);
	}

	@Override
	public synchronized void preLoadClip(int serviceType, int playDataId, int clipNo, int duration, boolean isPreload, int flags) {
		Play play = mPlays.get(playDataId);
		if (null != play && null != play.url) {
			download(play);
		}
	}

	@Override
	public synchronized int startPreLoadWithSavePath(int serviceType, String url, String fileId, long fileSize, int duration, String savePath, int clipNo) {
		File dir = new File(savePath);
		if (!mFolders.containsKey(serviceType) || !(dir.isDirectory() || dir.mkdirs())) {
			log("startPreLoadWithSavePath " + fileId + ": service " + serviceType + " not ready or no folder " + savePath);
			return -1;
		}
		int playDataId = newPlay(serviceType, fileId, dir, url, fileSize);
		download(mPlays.get(playDataId));
		return playDataId;
	}

	@Override
	public int startPreLoadWithSavePathAndDuration(int serviceType, String url, String fileId, long fileSize, int duration, String savePath, int clipNo, int cacheDuration) {
		return startPreLoadWithSavePath(serviceType, url, fileId, fileSize, duration, savePath, clipNo);
	}

	private void download(final Play play) {
		mExecutor.execute(new Runnable() {
			public void run() {
				long written = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(play.url).openConnection();
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(play.file)) {
						long whole = conn.getContentLengthLong();
						if (whole >= 0) {
							mWholeSizes.put(play.file.getPath(), whole);
						}
						long limit = play.size > 0 ? play.size : Long.MAX_VALUE;
						byte[] buf = new byte[8192];
						int n;
						while (written < limit && (n = in.read(buf, 0, (int) Math.min(buf.length, limit - written))) > 0 && !play.stopped) {
							out.write(buf, 0, n);
							written += n;
						}
						if (whole < 0 && written < limit && !play.stopped) {
							mWholeSizes.put(play.file.getPath(), written);
						}
					}
				} catch (Exception e) {
					log("preload of " + play.url + " failed: " + e);
				}
				trim(play.serviceType);
				log("preloaded " + written + " bytes of " + play.url + " into " + play.file);
				IUtils utils = mUtils;
				if (null != utils) {
					utils.downloadCallBack(play.file.getName() + ":" + written);
				}
			}
		});
	}

	@Override
	public synchronized void stopAllPreLoad(int serviceType) {
		for (Iterator<Play> it = mPlays.values().iterator(); it.hasNext(); ) {
			Play play = it.next();
			if (-1 == serviceType || play.serviceType == serviceType) {
				play.stopped = true;
				it.remove();
			}
		}
	}

	private synchronized File fileOf(int serviceType, String fileId) {
		File file = mFiles.get(serviceType + "/" + fileId);
		File dir = mFolders.get(serviceType);
		return null != file || null == dir ? file : new File(dir, fileId);
	}

	@Override
	public boolean isClipCompleteOnDisk(int serviceType, String fileId, int clipNo) {
		File file = fileOf(serviceType, fileId);
		Long whole = null == file ? null : mWholeSizes.get(file.getPath());
		return null != whole && file.isFile() && file.length() == whole;
	}

	@Override
	public long getClipFileSizeOnDisk(int serviceType, String fileId, int clipNo) {
		File file = fileOf(serviceType, fileId);
		return null != file && file.isFile() ? file.length() : 0;
	}

	@Override
	public synchronized void setMaxStorageSize(int serviceType, long size) {
		mMaxSizes.put(serviceType, size);
		trim(serviceType);
	}

	private synchronized void trim(int serviceType) {
		File dir = mFolders.get(serviceType);
		Long max = mMaxSizes.get(serviceType);
		File[] files = null == dir || null == max ? null : dir.listFiles();
		if (null == files) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		for (int i = 0; i < files.length && total > max; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
