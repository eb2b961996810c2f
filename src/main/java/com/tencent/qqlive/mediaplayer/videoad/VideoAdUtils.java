package com.tencent.qqlive.mediaplayer.videoad;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

/**
 * Helpers for ad requests: the video's settings for the ad service, the device id ("mid") sent
 * with a request, and the packing of the answered ad items into play URLs.
 */
public class VideoAdUtils {

	/**
	 * A proxy download of an ad clip; its data id is the proxy's play id as a string.
	 */
	public static class DwReturnVInfo {
		private String mDataID;

		public String getDataID() {
			return mDataID;
		}
	}

	/**
	 * Hands the video's config map to the ad service before a request for it.
	 */
	public static void setAdConfig(TVK_PlayerVideoInfo videoInfo) {
		AdView.setVideoConfig(videoInfo.getConfigMap());
	}

	/**
	 * The device id: the MD5 of the IMEI and the Android id, "" without a context.
	 */
	public static String getMid(Context ctx) {
		// A null ctx falls back to the application context.
		Context context = null == ctx ? TencentVideo.getApplicationContext() : ctx;
		if (null == context) {
			return "";
		}
		// The IMEI is "" when it cannot be read, so the id then rests on the Android id alone. The
		// two parts are joined with no separator.
		return Utils.getMd5(VcSystemInfo.getDeviceIMEI(context)
				+ Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/**
	 * One AdPlayUrlInfo for each item, in the items' order; throws when an item has no URL.
	 */
	public static List<AdPlayUrlInfo> PackUrlForSinglePlay(AdVideoItem[] adItemArray) throws Exception {
		List<AdPlayUrlInfo> list = new ArrayList<AdPlayUrlInfo>();
		// An empty array gives an empty list.
		for (int i = 0; i < adItemArray.length; i++) {
			if (TextUtils.isEmpty(adItemArray[i].getUrl())) {
				// One item without a URL fails the whole batch, and no partial list is returned.
				throw new Exception("ad item " + i + " has no url");
			}
			list.add(new AdPlayUrlInfo(adItemArray[i].getUrl(), adItemArray[i].getDuration()));
		}
		return list;
	}
}
