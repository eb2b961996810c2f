package com.tencent.qqlive.mediaplayer.player;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.util.ArrayList;

/**
 * The device's decoders, from MediaCodecList, read once: whether a format can be decoded at a
 * size, the highest level the hardware HEVC decoder reaches, and Dolby Digital Plus support. The
 * platform's software codecs (".google", "c2.android") don't count as hardware.
 */
public class HWUtils {
	private static final String FILE_NAME = "HWUtils.java";
	private static final String TAG = "MediaPlayerMgr";

	private static ArrayList<MediaCodecInfo> mDecoderList = null;

	/**
	 * Reads the decoder list on a worker thread, so that a later question does not wait for it.
	 */
	public static void initHWCodecSurportListAsync() {
		ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				getDecoderList();
			}
		});
	}

	/**
	 * synchronized so that the async read and a first question don't build the list twice; a
	 * question asked meanwhile waits for the list.
	 */
	private static synchronized ArrayList<MediaCodecInfo> getDecoderList() {
		if (null == mDecoderList) {
			mDecoderList = new ArrayList<MediaCodecInfo>();
			// REGULAR_CODECS rather than ALL_CODECS; this MediaCodecList constructor needs API
			// level 21.
			for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
				if (!info.isEncoder()) {
					mDecoderList.add(info);
				}
			}
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "decoders: " + mDecoderList.size());
		}
		return mDecoderList;
	}

	private static boolean isHardware(MediaCodecInfo info) {
		// Names are compared in lower case, so both OMX.google.* and c2.android.* count as
		// software.
		String name = info.getName().toLowerCase();
		return !name.contains(".google") && !name.startsWith("c2.android");
	}

	/**
	 * Whether a decoder (a hardware one when isHardwareOnly) takes the mime type at width x height;
	 * a size of 0 asks about the type alone.
	 */
	public static boolean isCodecSupported(String mime, boolean isHardwareOnly, int width, int height) {
		for (MediaCodecInfo info : getDecoderList()) {
			if (isHardwareOnly && !isHardware(info)) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				// The type match ignores case. Any matching type that fits the size is enough.
				if (type.equalsIgnoreCase(mime)) {
					MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
					// An audio type has no video capabilities (null), so it matches on the type
					// alone, whatever size is asked.
					if (width <= 0 || height <= 0 || null == video || video.isSizeSupported(width, height)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The level (VcSystemInfo's scale) of the largest picture a hardware HEVC decoder takes; 0 when
	 * there is none.
	 */
	public static int getHevcHWDecLevel() {
		int level = 0;
		for (MediaCodecInfo info : getDecoderList()) {
			if (!isHardware(info)) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase("video/hevc")) {
					MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
					if (null != video) {
						// The largest width and the largest height are read separately, not as one
						// size the decoder supports as a pair.
						level = Math.max(level, VcSystemInfo.getDefnLevelByWidthHeight(
								video.getSupportedWidths().getUpper(), video.getSupportedHeights().getUpper()));
					}
				}
			}
		}
		return level;
	}

	/**
	 * Whether a decoder takes Dolby Digital Plus (E-AC-3) audio.
	 */
	public static boolean isSupportDDPlus() {
		// Two mime names for E-AC-3 are tried, and both hardware and software decoders count.
		return isCodecSupported("audio/eac3", false, 0, 0) || isCodecSupported("audio/ec3", false, 0, 0);
	}
}
