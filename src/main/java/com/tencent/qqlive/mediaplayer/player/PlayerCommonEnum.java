package com.tencent.qqlive.mediaplayer.player;

/**
 * Parameter ids and format codes are plain ints, so each id in one family must stay distinct. Ids
 * are listed out of numeric order, so check all of them before adding a new one.
 */
public class PlayerCommonEnum {
	
	// codec parameter id
	public static final int PARAM_ID_AUDIO_CODEC_FORMAT  = 10;
	public static final int PARAM_ID_VIDEO_CODEC_FORMAT  = 9;
	
	// media format of PARAM_ID_VIDEO_CODEC_FORMAT and PARAM_ID_AUDIO_CODEC_FORMAT 
	public static final int PLAYER_AV_FORMAT_UNKNOW        = 0;  // default format
	public static final int PLAYER_AV_FORMAT_LIVE_FLV      = 1;  // http flv live stream
	public static final int PLAYER_AV_FORMAT_LIVE_HLS      = 2;  // http hls live stream
	public static final int PLAYER_AV_FORMAT_VOD_HLS       = 5;  // http hls vod stream
	public static final int PLAYER_AV_FORMAT_VOD_WHOLE_MP4 = 6;
	public static final int PLAYER_AV_FORMAT_VOD_5MIN_MP4  = 7;
	public static final int PLAYER_AV_FORMAT_VOD_20MIN_MP4  = 8;
	/**
	 * The ad format code sits far apart from the others and must not be reached by counting up
	 * from them.
	 */
	public static final int PLAYER_AV_FORMAT_VOD_AD_MP4  = 99;
	
	public static final int PARAM_ID_CHANNEL_LAYOUT      = 4;     // channel layout
	public static final int PARAM_ID_BUFFER_MIN_WAITTIME  = 1;    // min wait time when buffering
	public static final int PARAM_ID_BUFFER_MAX_WAITTIME  = 2;    // max wait time when buffering
	public static final int PARAM_ID_BUSINESS_IDENTIFIER = 3;    // business identifier
	
	public static final int PARAM_ID_PERMISSION_DURATION  = 5;    // permission duration
	public static final int PARAM_ID_MAX_PRIMARY_URL_RETYR_TIMES = 6;
	public static final int PARAM_ID_MAX_BAK_URL_RETRY_TIMES = 7;
	public static final int PARAM_ID_MAX_RETRY_TIMES_ONCE = 8;
	
	public static final int PARAM_ID_CHANNEL_COUNT = 11;
	public static final int PARAM_ID_ENABLE_AUDIO_HA = 12;
	public static final int PARAM_ID_PRELOAD_BUFFER_SIZE = 13;
	public static final int PARAM_ID_PACKET_BUFFER_SIZE = 14;
	
	public static final int PARAM_ID_VIDEO_WIDTH  = 15;
	public static final int PARAM_ID_VIDEO_HEIGHT = 16;
	
	public static final int PARAM_ID_ENABLE_LOOP_PLAYBACK = 17;     // set loop playback
	public static final int PARAM_ID_THREAD_COUNT		  = 18;	   // set thread count
	
	public static final int PARAM_ID_MAX_CODEC_ERR          = 19;
	public static final int PARAM_ID_MAX_PACKET_READING_COST = 20;    // the max time that the demuxer takes reading a packet from cache
	public static final int PARAM_ID_MIN_BUFFER_SIZE_FOR_SEEKING = 21; //the min size of cache for cached buffer seeking
	public static final int PARAM_ID_ENABLE_COVER_FRAME      = 22;     
	/**
	 * This value counts frames, not time.
	 */
	public static final int PARAM_ID_MAX_SKIP_FRAME_COUNT    = 23;    //could skip to current frame count, not ms or us
	
	
	//for hwcodec
	public static final int PARAM_ID_VIDEO_CODEC_ID = 24;
	public static final int PARAM_ID_AUDIO_CODEC_ID = 25;
	public static final int PARAM_ID_VIDEO_LEVEL = 26;
	public static final int PARAM_ID_VIDEO_BIT_RATE = 27;
	public static final int PARAM_ID_VIDEO_PROFILE = 28;
	public static final int PARAM_ID_AUDIO_BIT_RATE = 29;
	public static final int PARAM_ID_AUDIO_PROFILE = 30;
	public static final int PARAM_ID_HLS_USE_KEEP_ALIVE = 31;
	public static final int PARAM_ID_VIDEO_OUTPUT_FORMAT = 32;
	
	public static final int PARAM_ID_HTTP_HEADER_PARAM_SET= 33;
	public static final int PARAM_ID_AVC_SPS = 34;
	public static final int PARAM_ID_AVC_PPS = 35;
	public static final int PARAM_ID_HEVC_VPS = 36;
	public static final int PARAM_ID_HEVC_SPS = 37;
	public static final int PARAM_ID_HEVC_PPS = 38;
	
	/**
	 * Set this id together with FFMPEG_METADATA_KEY_ROTATION, as its comment requires.
	 */
	public static final int PARAM_ID_VIDEO_ROTATION = 39;		//the value must be FFMPEG_METADATA_KEY_ROTATION
	/**
	 * This key shares the value 1 with PARAM_ID_BUFFER_MIN_WAITTIME but belongs to a different
	 * family, so the two never compare against each other.
	 */
	public static final int FFMPEG_METADATA_KEY_ROTATION = 1;
	
	public static final int PARAM_ID_CALCULATE_SAMPLE_DIFF = 40;	//able to calculate av_sync_diff more accuracy
	public static final int PARAM_ID_VIDEO_FRAMERATE = 41;
	/**
	 * Frame duration is given in milliseconds, unlike the microsecond pts values used in PtsQueue.
	 */
	public static final int PARAM_ID_FRAME_DURATION = 42;			// value means duration between frames, video millisec
	public static final int PARAM_ID_OPEN_FILE_TIME = 43;
	public static final int PARAM_ID_BUFFER_TIME_OUT = 44;
	public static final int PARAM_ID_TCP_TIME_OUT_AND_RETRY = 45;
	public static final int PARAM_ID_PREPARING_TIMEOUT = 46;
	public static final int PARAM_ID_ENABLE_HLS_SWITCH_BY_SEGMENT = 47;
	public static final int PARAM_ID_ASPECT_RATIO_NUM = 48;
	public static final int PARAM_ID_ASPECT_RATIO_DEN = 49;
	public static final int PARAM_ID_ENABLE_ONE_MORE_TRY_OPENING = 50;
	
	public static final int PARAM_ID_ENABLE_READ_PKT_WHEN_PAUSED = 51;
	public static final int PARAM_ID_AUDIO_SAMPLE_RATE = 52;
	
	public static final int PARAM_ID_ENABLE_DECODE_FOR_SEEKING = 53;
	public static final int PARAM_ID_VIDEO_DECODE_MODE = 54;
	public static final int PARAM_ID_AUDIO_DECODE_MODE = 55;
	
	public static final int PARAM_ID_ENABLE_CONTINUOUS_THUMBNAIL = 56;
	
	public static final int PARAM_ID_AUDIO_RENDER_MODE = 57;
	public static final int PARAM_ID_ANDROID_API_LEVEL = 58;
	
	public static final int PARAM_ID_SET_MAX_BUFFER_SIZE = 59;
	public static final int PARAM_ID_NATIVE_MEDIACODEC_CAP = 60;
	public static final int PARAM_ID_NATIVE_SOFT_CAP = 61;
	
	// subtitle types
	public static final int SUBTITLE_TYPE_NONE = 0;
	public static final int SUBTITLE_TYPE_BITMAP = 1;
	public static final int SUBTITLE_TYPE_TEXT = 2;
	public static final int SUBTITLE_TYPE_ASS = 3;
}
