package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Device, OS and network facts, and decode levels. A level is the definition a stream needs or a
 * decoder handles: msd 6, sd 11, hd (and mp4) 16, shd (720p) 21, fhd (1080p) 28, uhd 33; 0 is
 * none.
 */
public class VcSystemInfo {
	private static final String FILE_NAME = "VcSystemInfo.java";
	private static final String TAG = "MediaPlayerMgr";

	private static final int LEVEL_SD = 11;
	private static final int LEVEL_HD = 16;
	private static final int LEVEL_SHD = 21;
	private static final int LEVEL_FHD = 28;
	private static final int LEVEL_UHD = 33;

	private static int mNumCores = 0;

	public static int getDefnLevel(String definition) {
		if (null == definition) {
			return 0;
		}
		// Case-insensitive, so "HD" and "hd" give the same level.
		switch (definition.toLowerCase()) {
			case "msd":
				return 6;
			case "sd":
				return LEVEL_SD;
			case "hd":
			case "mp4":
				return LEVEL_HD;
			case "shd":
				return LEVEL_SHD;
			case "fhd":
				return LEVEL_FHD;
			case "uhd":
				return LEVEL_UHD;
			default:
				return 0;
		}
	}

	/**
	 * The level of a picture size, by pixel area: up to 240*720 sd, 480*854 hd, 720*1280 shd,
	 * 1920*1080 fhd, above that uhd.
	 */
	public static int getDefnLevelByWidthHeight(int width, int height) {
		// The product is taken as a long so that large sizes cannot overflow int. A zero or
		// negative side gives 0.
		long area = (long) width * height;
		if (area <= 0) {
			return 0;
		} else if (area <= 240 * 720) {
			return LEVEL_SD;
		} else if (area <= 480 * 854) {
			return LEVEL_HD;
		} else if (area <= 720 * 1280) {
			return LEVEL_SHD;
		} else if (area <= 1920 * 1080) {
			return LEVEL_FHD;
		}
		return LEVEL_UHD;
	}

	/**
	 * The HEVC level to ask the server for: 0 below hd (no HEVC); else the player's capability when
	 * one is given, or the definition's own level.
	 */
	public static int getDefnHevcLevel(String definition, int hevcCapability) {
		int level = getDefnLevel(definition);
		// msd, sd and unknown names give 0.
		if (level < LEVEL_HD) {
			return 0;
		}
		// For example, ("fhd", 0) gives 28, and ("fhd", 21) gives 21.
		return hevcCapability > 0 ? hevcCapability : level;
	}

	/**
	 * The highest level the software decoder plays in AVC, by CPU cores.
	 */
	public static int getPlayerLevel() {
		int cores = getNumCores();
		// 4 or more cores give fhd (28), 2 or 3 give shd (21), 1 gives hd (16).
		return cores >= 4 ? LEVEL_FHD : (cores >= 2 ? LEVEL_SHD : LEVEL_HD);
	}

	/**
	 * The same for HEVC, which needs about twice the cores.
	 */
	public static int getPlayerHevcLevel() {
		int cores = getNumCores();
		// 8 or more cores give fhd, 4 to 7 shd, 2 or 3 hd, 1 sd.
		return cores >= 8 ? LEVEL_FHD : (cores >= 4 ? LEVEL_SHD : (cores >= 2 ? LEVEL_HD : LEVEL_SD));
	}

	/**
	 * All CPU cores, online or not, as /sys lists them; the cores the VM sees when it cannot be
	 * read.
	 */
	public static synchronized int getNumCores() {
		// Counted once and then cached. The lock keeps concurrent first calls from scanning twice.
		if (mNumCores <= 0) {
			File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
			int count = 0;
			if (null != cpus) {
				for (File cpu : cpus) {
					// The whole name must match: cpu0 and cpu12 count, cpufreq and cpuidle do not.
					if (cpu.getName().matches("cpu[0-9]+")) {
						count++;
					}
				}
			}
			// availableProcessors counts only online cores, so the fallback may be lower than the
			// /sys count.
			mNumCores = count > 0 ? count : Runtime.getRuntime().availableProcessors();
		}
		return mNumCores;
	}

	public static String getCpuArchitecture() {
		// "" when the property is unset.
		return System.getProperty("os.arch", "");
	}

	public static int getOsVerInt() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The IMEI, or "" when the app may not read it.
	 */
	@SuppressWarnings("deprecation")
	public static String getDeviceIMEI(Context context) {
		try {
			// Throwable also covers a refused permission. A null id becomes "".
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return null == imei ? "" : imei;
		} catch (Throwable e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getDeviceIMEI: " + e.toString());
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return null == name ? "" : name;
		} catch (Throwable e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getAppVersionName: " + e.toString());
			return "";
		}
	}

	/**
	 * The class of the connected network: 0 none, 1 WiFi, 2 2G, 3 3G or faster mobile, 4 wired.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetworkClass(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (null == info) {
			return 0;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return 1;
			case ConnectivityManager.TYPE_ETHERNET:
				return 4;
			case ConnectivityManager.TYPE_MOBILE:
				// Only the listed subtypes count as 2G; every other mobile subtype, unknown
				// included, gives 3.
				switch (info.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
					case TelephonyManager.NETWORK_TYPE_GSM:
						return 2;
					default:
						return 3;
				}
			default:
				// Other connected types, such as Bluetooth, give 0, the same as no network.
				return 0;
		}
	}

	/**
	 * The type of the connected network: 0 none, 1 WiFi, 2 GPRS, 3 EDGE, 4 any other.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (null == info) {
			return 0;
		} else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
			return 1;
		} else if (ConnectivityManager.TYPE_MOBILE == info.getType()
				&& TelephonyManager.NETWORK_TYPE_GPRS == info.getSubtype()) {
			return 2;
		} else if (ConnectivityManager.TYPE_MOBILE == info.getType()
				&& TelephonyManager.NETWORK_TYPE_EDGE == info.getSubtype()) {
			return 3;
		}
		// Every other connected network, including ethernet and 3G or faster mobile, gives 4.
		return 4;
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkTypeMobile(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return null != info && ConnectivityManager.TYPE_MOBILE == info.getType();
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetwork(Context context) {
		try {
			NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A network that is active but not yet connected counts as none.
			return (null != info && info.isConnected()) ? info : null;
		} catch (Throwable e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "getActiveNetwork: " + e.toString());
			return null;
		}
	}
}
