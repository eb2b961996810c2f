package com.tencent.qqlive.mediaplayer.logic;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.utils.Utils;

import java.util.ArrayList;

/**
 * Definition-list rules for the player strategy.
 */
public class PlayerStrategyHelper {

	/**
	 * The place of the current definition among the list's definitions ordered low to high, that
	 * is how many of them are lower (whatever order the list is in): 0 when it is the lowest, -1
	 * when it is not in the list.
	 */
	public static int definitionIndex(TVK_NetVideoInfo.DefnInfo cur, ArrayList<TVK_NetVideoInfo.DefnInfo> list) {
		// contains compares by name alone (DefnInfo.equals).
		if (null == cur || null == list || !list.contains(cur)) {
			return -1;
		}
		int index = 0;
		for (TVK_NetVideoInfo.DefnInfo defn : list) {
			// Example: the list [shd, sd, hd] with cur hd gives 1 when sd ranks below hd and shd
			// above it. A lower name listed twice is counted twice.
			if (Utils.defLevelCompare(defn.getmDefn(), cur.getmDefn()) < 0) {
				index++;
			}
		}
		return index;
	}
}
