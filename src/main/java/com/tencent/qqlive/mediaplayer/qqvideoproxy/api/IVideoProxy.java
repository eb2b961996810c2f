package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

import android.content.Context;

import com.tencent.qqvideo.proxy.uniform.api.IUtils;

/**
 * The local video proxy: a cache folder per service type, preloads of clips into it by file id,
 * and what is on disk of each.
 */
public interface IVideoProxy {
	void setUtilsObject(IUtils utils);

	/**
	 * Takes a folder name under the app's cache directory, a full path, or "" for a service that
	 * saves only to the paths it is given. 0 when the service is ready.
	 */
	int init(Context context, int serviceType, String folder);

	/**
	 * Stops the service's preloads and forgets it; -1 does so for every service.
	 */
	void deinit(int serviceType);

	/**
	 * A new preload into the service's folder, as the file fileId; returns its play data id, -1
	 * when the service has no folder.
	 */
	int startPreLoad(int serviceType, int clipCount, String fileId, boolean isPreload, int flags);

	/**
	 * The clip's address, and the bytes to load of it (0 for all).
	 */
	void setClipInfo(int playDataId, int clipNo, String url, int clipSize, int clipDuration);

	/**
	 * playDataId is the id that startPreLoad returned. A -1 from there means no folder and names
	 * no preload.
	 */
	void setPlayerState(int serviceType, int playDataId, int state);

	/**
	 * playDataId is the id that startPreLoad returned, and clipNo is the clip of that preload.
	 */
	void preLoadClip(int serviceType, int playDataId, int clipNo, int duration, boolean isPreload, int flags);

	/**
	 * A preload into savePath, as the file fileId, of fileSize bytes (0 for all); started at once.
	 */
	int startPreLoadWithSavePath(int serviceType, String url, String fileId, long fileSize, int duration, String savePath, int clipNo);

	/**
	 * This is the same as startPreLoadWithSavePath with cacheDuration added. The other arguments
	 * keep their meaning.
	 */
	int startPreLoadWithSavePathAndDuration(int serviceType, String url, String fileId, long fileSize, int duration, String savePath, int clipNo, int cacheDuration);

	void stopAllPreLoad(int serviceType);

	/**
	 * fileId and clipNo must be the ones given to the preload that wrote the clip.
	 */
	boolean isClipCompleteOnDisk(int serviceType, String fileId, int clipNo);

	/**
	 * fileId and clipNo must be the ones given to the preload that wrote the clip.
	 */
	long getClipFileSizeOnDisk(int serviceType, String fileId, int clipNo);

	/**
	 * Keeps the service's folder within size bytes, dropping the oldest files first.
	 */
	void setMaxStorageSize(int serviceType, long size);
}
