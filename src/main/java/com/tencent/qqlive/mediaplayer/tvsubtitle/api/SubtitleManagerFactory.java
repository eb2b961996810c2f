/*
 * Gives a new SubRip SubtitleManager on each call; nothing is shared.
 */
package com.tencent.qqlive.mediaplayer.tvsubtitle.api;

public class SubtitleManagerFactory {
	public static ISubtitleManager createSubtitleManger() {
		return new SubtitleManager();
	}
}
