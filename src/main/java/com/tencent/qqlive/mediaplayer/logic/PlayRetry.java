/*
 * Static helpers that pick a fallback after playback trouble: either the next player type from a
 * caller-owned list, or a lower definition from a DefnInfo list. The player helpers pop the head
 * of their list, so repeated calls walk it in order and shrink it. The definition helpers first
 * sort the caller's list in place by bitrate, highest first. They then step down either one entry
 * or to the highest entry that two-thirds of the measured speed can carry. Definition switching
 * runs only for play types 1 and 2 and only while is_allow_decreases_definition is set.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.os.Message;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.util.ArrayList;

public class PlayRetry {
	
	private static final String FILE_NAME = "PlayRetry.java";
	private static final String TAG = "MediaPlayerMgr";

	private PlayRetry() {

	}

	/**
	 * 按配置的退避顺序切换到下一个播放器类型，服务端状态类错误除外
	 * */
	public static int switchPlayerType(ArrayList<Integer> playerDescIDList, Message msg) {
		// Returns -1 for a null or empty list and -2 for the listed server-status message codes,
		// leaving the list untouched; otherwise it returns the popped head.
		int nextPlayerDescId = -1;
		if (null != playerDescIDList && playerDescIDList.size() > 0) {

			// msg is read only when the list is non-empty, so it must be non-null in that case.
			if (msg.what == 1014
					|| msg.what == 1009
					|| msg.what == 2060
					|| msg.what == 2042
					|| msg.what == 2041 || msg.what == 2011) {

				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchPlayer failed. msg type:" + msg.what);
				nextPlayerDescId = -2;// 服务端状态类错误，不退避，不启动下一个
			} else {
				// Removing the head shrinks the caller's own list: with [3, 5] this call returns 3
				// and leaves [5].
				nextPlayerDescId = playerDescIDList.get(0);
				playerDescIDList.remove(0);
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchPlayer success. playerDescId:" + nextPlayerDescId);
			}
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchPlayer fail. playlist:" + playerDescIDList);
		}

		return nextPlayerDescId;
	}
	
	
	/**
	 * 切换到下一个播放器
	 * */
	public static int switchNextPlayer( ArrayList<Integer> playerDescIDList) {		
		// Same pop as switchPlayerType but without the message filter, so it never returns -2; -1
		// means nothing is left.
		int nextPlayerDescId = -1;
		if (null != playerDescIDList && playerDescIDList.size() > 0) {
			nextPlayerDescId = playerDescIDList.get(0);
			playerDescIDList.remove(0);
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switch next Player success. playerDescId:" + nextPlayerDescId);
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchPlayer fail. playlist:" + playerDescIDList);
		}

		return nextPlayerDescId;
	}
	
	/**
	 * 按码率从高到低排序清晰度列表，找出当前清晰度在列表里的位置
	 * 返回当前清晰度在列表中的位置，没找到返回-1
	 * */
	private static int findDefinitionIndex(TVK_NetVideoInfo.DefnInfo curDefn, ArrayList<TVK_NetVideoInfo.DefnInfo> definitionList,
			long videoTime) {

		int definitionIndex = -1;
		// Requires a non-empty list and videoTime > 0, since bitrate divides by it; otherwise it
		// returns -1 and leaves the list unsorted.
		if (definitionList.size() > 0 && videoTime > 0) {
			
			// 由大到小排序
            for (int i = 0; i < definitionList.size()-1; ++i) {
            	// Selection sort that moves the highest-bitrate entry to slot i in each pass;
            	// because of >=, the last of equal bitrates wins, and index always lands in range
            	// i..size-1.
            	int index = 0;
            	long maxBitrate = 0;
                for (int j = i; j < definitionList.size(); ++j) {

                	// Integer division throughout: a file size of 10240000 with videoTime 100
                	// gives 10240000 / 100 / 1024 = 100.
                	long curbitrate = definitionList.get(j).getFileSize() / videoTime / 1024;
                	if(curbitrate >= maxBitrate){
                		maxBitrate = curbitrate;
                		index = j;
                	}
                }
                
                // Removing at index before inserting at i shifts the entries from i to index-1 one
                // place toward the end, keeping their order.
                definitionList.add(i, definitionList.remove(index));
            }
            
            StringBuffer sbf = new StringBuffer();
            for(int i = 0;i < definitionList.size();i++){
            	sbf.append(definitionList.get(i).getmDefn());
            	sbf.append(", bitrate:");
            	sbf.append(definitionList.get(i).getFileSize());
            	sbf.append(";");
            }
            
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef findDefinitionIndex. definition list:" + sbf
					+ ", current def:" + curDefn.getmDefn() + ", current def filesize:" + curDefn.getFileSize());
			// indexOf compares with DefnInfo.equals against the now-sorted list and gives -1 when
			// curDefn is absent.
			definitionIndex = definitionList.indexOf(curDefn);
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef findDefinitionIndex fail. definition list:" + definitionList);
		}

		return definitionIndex;
	}
	

	/**
	 * 调整清晰度
	 * */
	private static int getBestDefinition(int downloadSpeed, TVK_NetVideoInfo.DefnInfo currentDef,
			ArrayList<TVK_NetVideoInfo.DefnInfo> definitionList, long videoTime) {

		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef getBestDefinition, downloadSpeed:" + downloadSpeed
				+ ", previewTime:" + videoTime);
		int bestDefinitionIndex = -1;
		int curDefIndex = findDefinitionIndex(currentDef,definitionList,videoTime);
		// There is nothing lower to move to when the current entry is missing or already last;
		// with four entries, index 3 fails here.
		if (curDefIndex < 0 || (curDefIndex > definitionList.size() - 2)) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef getBestDefinition fail. current def:" + currentDef.getmDefn());
			return bestDefinitionIndex;
		}

		int nIndex = -1;
		// Two-thirds of the speed is the threshold: a speed of 300 gives 200, and if the current
		// bitrate is at most 200 the next lower entry is chosen, even though the current one fits.
		if(downloadSpeed * 2 / 3 >= definitionList.get(curDefIndex).getFileSize() / videoTime / 1024) {
			nIndex = curDefIndex + 1;
		}else if(downloadSpeed * 2 / 3 <= definitionList.get(definitionList.size()-1).getFileSize() / videoTime / 1024){
			nIndex = definitionList.size()-1;
		}else{
			// Reaching this loop means the last entry's bitrate is below the threshold, so the
			// scan finds a match at the last entry at the latest.
			for (int i = curDefIndex + 1; i < definitionList.size(); i++) {
				if (downloadSpeed * 2 / 3 >= (definitionList.get(i).getFileSize() / videoTime / 1024)) {
					nIndex = i;
					break;
				} else {
					continue;
				}
			}
		}

		if (nIndex == -1) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef getBestDefinition impossible fail, index:" + nIndex);
			return bestDefinitionIndex;
		}

		if (nIndex >= 0 && nIndex < definitionList.size()) {
            // When the current definition is shd, fhd or uhd and the pick is sd or msd, the pick
            // is raised to the first hd entry if the list has one, so these drop at most to hd.
            if (definitionList.get(curDefIndex).getmDefn().equalsIgnoreCase("shd") || definitionList.get(curDefIndex).getmDefn().equalsIgnoreCase("fhd") || 
            		definitionList.get(curDefIndex).getmDefn().equalsIgnoreCase("uhd")) {
                if (definitionList.get(nIndex).getmDefn().equalsIgnoreCase("sd") || definitionList.get(nIndex).getmDefn().equalsIgnoreCase("msd")) {
                	int i = 0;
                	for(i = 0; i < definitionList.size();i++){
                		if(definitionList.get(i).getmDefn().equalsIgnoreCase("hd")){
                			break;
                		}
                	}
                	if(i < definitionList.size()){
                		QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, at most switch to hd, index:" + nIndex);
                		nIndex = i;
                	}
                }
            }
            
            bestDefinitionIndex = nIndex;
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef getBestDefinition succ. index:" + bestDefinitionIndex);
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchDef getBestDefinition fail. index:" + nIndex);
		}
		return bestDefinitionIndex;
	}
	

	/**
	 * 根据下载速度选择合适的清晰度
	 * */
	public static TVK_NetVideoInfo.DefnInfo switchDefinition(int downloadSpeedKbs, TVK_NetVideoInfo.DefnInfo curDef,
			ArrayList<TVK_NetVideoInfo.DefnInfo> definitionList, int playType, long videoTime) {
		// Returns null when switching is off, the play type is not 1 or 2, or no lower entry
		// exists; whenever getBestDefinition runs, the caller's list is left sorted.
		int bestDefnIndex = -1;

		// 仅 playType 为 1、2 时允许切换清晰度
		if (MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition && 
				(playType == 2
				|| playType == 1)) {
			bestDefnIndex = getBestDefinition(downloadSpeedKbs, curDef, definitionList, videoTime);
		}

		if (bestDefnIndex >= 0) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "PlayRetry, switchDefinition succ. def:" + definitionList.get(bestDefnIndex).getmDefn());
			return definitionList.get(bestDefnIndex);
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "PlayRetry, switchDefinition fail.");
			return null;
		}
	}
	
	
	/**
	 * 切换下一个清晰度
	 * */
	public static TVK_NetVideoInfo.DefnInfo switchNextDefinition(TVK_NetVideoInfo.DefnInfo curDef,
			ArrayList<TVK_NetVideoInfo.DefnInfo> definitionList, int playType, long videoTime) {
		int nextDefnIndex = -1;
		// 仅 playType 为 1、2 时允许切换清晰度
		if (MediaPlayerConfig.PlayerConfig.is_allow_decreases_definition && 
				(playType == 2
				|| playType == 1)) {
			int curDefnIndex = findDefinitionIndex(curDef,definitionList,videoTime);
			// Takes the entry just after the current one in the sorted list; this fails when the
			// current entry is last or absent.
			if(curDefnIndex >= 0 && curDefnIndex+1 <=definitionList.size()-1){
				nextDefnIndex = curDefnIndex+1;
			}
		}

		if (nextDefnIndex >= 0) {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayRetry, switchNextDefinition succ. currnet definition:" + curDef.getmDefn());
			return definitionList.get(nextDefnIndex);
		} else {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "PlayRetry, switchNextDefinition fail.");
			return null;
		}
	}
	

}
