package com.tencent.qqlive.mediaplayer.uicontroller.api;

import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

/**
 * The player UI module's entry: it keeps the folder the app gives for the player's assets.
 */
public class UIFactoryCreate {
	private static final String FILE_NAME = "UIFactoryCreate.java";
	private static final String TAG = "MediaPlayerMgr";
	private static String mAssetsPath = "";

	public static void initPlayerAssets(String path) {
		// null is stored as "", so mAssetsPath never holds null.
		mAssetsPath = null == path ? "" : path;
		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "initPlayerAssets: " + mAssetsPath);
	}
}
