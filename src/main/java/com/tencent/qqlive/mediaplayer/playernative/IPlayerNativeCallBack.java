package com.tencent.qqlive.mediaplayer.playernative;

/**
 * Callbacks of the native player core, called from its own thread. onEvent carries the player
 * events (0 prepared with width and height, 50-56 errors, ...); the decoder and stream methods let
 * the core hand decoding to Java; decryptIO* read a source through the app.
 */
public interface IPlayerNativeCallBack {
	/**
	 * All of these come on the core's own thread, not the main thread, so any view work has to be
	 * posted.
	 */
	void onVideoData(byte[] datas, int dstWidth, int dstHeight, int type, int rotation, long position);

	void onVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth,
			int dstHeight, int rotation, long position);

	void onExtraVideoData(byte[] ydata, byte[] udata, byte[] vdata, int srcWidth, int srcHeight, int dstWidth,
			int dstHeight);

	void onAudioData(byte[] audioData, int size, int sampleRate, long channelLayout);

	void onSubtitleData(byte[] subData, int subLength, int type, byte[] attr, int attrLen);

	void onEvent(int id, byte[] data, long param1, long param2);

	void onUserData(int typeID, byte[] data, int size);

	/**
	 * The id returned here is the decoderID the core later passes to releaseDecoder, updateDecoder
	 * and tryDecodeByExternalID.
	 */
	int createAVCDecoder(int width, int height, byte[] sps, byte[] pps);

	int createHEVCDecoder(int width, int height, byte[] vps, byte[] sps, byte[] pps);

	void releaseDecoder(int decoderID);

	void updateDecoder(int decoderID);

	long tryDecodeByExternalID(int decoderID, byte[] streamData, int streamLength, long pkt_pts, int nAVIFrameFlag,
			long pkt_context);

	int onAudioStreamData(byte[] audioStreamData, int streamOffset, int audioStreamSize, long timestamp, int flag,
			long context);

	int onVideoStreamDataV2(byte[] videoStreamData, int streamOffset, int videoStreamSize, long presentationTimestamp,
			long decodingTimestamp, int frameType, long videoUserData);

	void setParam(int paramID, int param1, long param2, byte[] param3, int param3_size);

	/**
	 * This has the same contract as IPlayerBaseCallBack: a handle, a byte count or a status,
	 * negative on failure.
	 */
	long decryptIOOpen(String url);

	long decryptIORead(String url, byte[] data, int read_size, long offset);

	long decryptIOClose(String url);
}
