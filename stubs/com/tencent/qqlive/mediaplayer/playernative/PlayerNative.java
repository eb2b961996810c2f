/*
 * Stand-in for the native player core's static side (playernative, a JNI library not at hand).
 * It decodes nothing, so it has no stagefright hardware decoding to offer.
 */
package com.tencent.qqlive.mediaplayer.playernative;

public class PlayerNative {
	public static boolean isCanTryHwDec() {
		return false;
	}
}
