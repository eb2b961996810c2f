package com.tencent.qqlive.mediaplayer.player;

/**
 * What a player hands up synchronously: video frames in external-output mode, and the decrypting
 * IO the native core asks for (a handle, a byte count or a status; negative on failure).
 */
public interface IPlayerBaseCallBack {
	void onVideoFrameOut(byte[] datas, int width, int height, int rotation, long position);

	long decryptIOOpen(String url);

	/**
	 * Returns the number of bytes read into data, or a negative value on failure.
	 */
	long decryptIORead(String url, byte[] data, int read_size, long offset);

	long decryptIOClose(String url);
}
