/*
 * Defines the string field names for report records. They are grouped into nested static classes
 * by kind of report: fields common to all reports, CGI request timing and failures, on-demand and
 * live playback flow, recommendation requests, thrown exceptions, user events and irdau errors.
 * Each constant is a public static final String, so callers write ReportKeys.group.NAME and never
 * create an instance. The string value, not the constant name, is the key. Several groups reuse
 * the same value, so keys taken from different groups can address one entry of the same map.
 */
package com.tencent.qqlive.mediaplayer.report;

/**
 * Has no fields or methods of its own. Everything lives in the nested classes below, which are
 * static and need no outer instance.
 */
public class ReportKeys {
	/**
	 * 公共字段
	 * 
	 *
	 */
	public static final class common {
		/**
		 * Same value as cgi.BIZ_TYPE, but player_live_process.KEY_BIZ_TYPE is "biz", so the live
		 * constant is not interchangeable with this one.
		 */
		public static final String COMMON_BIZ_TYPE			= "biz_type";
		public static final String COMMON_PAY_TYPE			= "pay_type";//播放视频所用的付费方式
		/**
		 * Written "net_type" with an underscore, while player_live_process.KEY_NETTYPE is
		 * "nettype", so the two are different keys.
		 */
		public static final String COMMON_NETTYPE 			= "net_type";
		public static final String COMMON_APPVER			= "app_ver";
		public static final String COMMON_OSVER				= "os_ver";
		/**
		 * The imei, imsi and mac keys name device identifiers, and this class fixes no format for
		 * their values.
		 */
		public static final String COMMON_IMEI 				= "imei";
		public static final String COMMON_IMSI				= "imsi";
		public static final String COMMON_MAC				= "mac";
		public static final String COMMON_DEVMODEL			= "dev_model";
		public static final String COMMON_DEVTYPE			= "devtype";
		public static final String COMMON_RESOLUTION		= "rslt";
		/**
		 * Same string as player_vod_process.KEY_GUID, so either constant addresses the same entry.
		 */
		public static final String COMMON_GUID				= "guid";
		public static final String COMMON_QQ				= "qq";
		/**
		 * Equal to player_vod_process.KEY_WX_OPENID ("openid"). It is not equal to
		 * player_live_process.KEY_WX_OPEN_ID, which is "wx_openid".
		 */
		public static final String COMMON_OPEN_ID           = "openid";
		public static final String COMMON_MAIN_LOGIN        = "main_login";
		public static final String COMMON_VUSER_ID			= "vuserid";
		public static final String COMMON_RETRY_TYPE		= "retry_type";

		/**
		 * "mcc" and "mnc" repeat player_vod_process.KEY_MCC and KEY_MNC exactly.
		 */
		public static final String COMMON_NETMCC			= "mcc";
		public static final String COMMON_NETMNC			= "mnc";
		/**
		 * COMMON_STARTTIME and COMMON_STARTTIME_JNI map to different strings ("stick" and
		 * "stick_jni"), so both can sit side by side in one key/value map.
		 */
		public static final String COMMON_STARTTIME			= "stick";
		public static final String COMMON_STARTTIME_JNI			= "stick_jni";
		public static final String COMMON_PLAYER_VER		= "play_ver";

		public static final String COMMON_VINFO_DRM			= "drm";
		public static final String COMMON_VINFO_ENC			= "enc";
		public static final String COMMON_USER_IP			= "user_ip";
		/**
		 * COMMON_EXTRAINFO and COMMON_EXTRA_INFO hold the same string, and
		 * player_live_process.KEY_EXTRA_INFO matches it too. In one map they address a single
		 * entry, so a second put replaces the first.
		 */
		public static final String COMMON_EXTRAINFO			= "extraInfo";
		public static final String COMMON_EXTRA_INFO          = "extraInfo";

		/**
		 * Distinct from player_live_process.KEY_SEQ ("seq"), so the common and live groups do not
		 * share a sequence key.
		 */
		public static final String COMMON_SEQUENCE			= "report_sequence";
		public static final String COMMON_CURRENT_TIME        = "current_time";

		public static final String COMMON_OS_BUILD_DISPLAY = "os_build_display";
		
		/**
		 * A second OS version key next to COMMON_OSVER ("os_ver"). The strings differ, so both can
		 * be reported together.
		 */
		public static final String COMMON_OSVER_INT = "os_ver_int";
	    public static final String COMMON_EVENT_TIME= "event_time";
	    /**
	     * Same value as player_live_process.KEY_APP_PACKAGE.
	     */
	    public static final String COMMON_APP_PACKAGE="app_package";
	    
	    /**
	     * The memory, disk and CPU keys come in pairs or triples under one prefix. No unit for
	     * their values is fixed in this class.
	     */
	    public static final String COMMON_MEM_TOTAL="mem_total";
	    public static final String COMMON_MEM_AVAILABLE="mem_available";
	    
	    public static final String COMMON_DISK_ROOT_TOTAL="disk_root_total";
	    public static final String COMMON_DISK_ROOT_AVAILABLE="disk_root_available";

	    public static final String COMMON_DISK_INTERNAL_TOTAL="disk_internal_total";
	    public static final String COMMON_DISK_INTERNAL_AVAILABLE="disk_internal_available";
	    
	    public static final String COMMON_DISK_EXTERNAL_TOTAL="disk_external_total";
	    public static final String COMMON_DISK_EXTERNAL_AVAILABLE="disk_external_available";

	    public static final String COMMON_CPU_CORE_NUM="cpu_core_num";
	    public static final String COMMON_CPU_MAX_FREQ="cpu_max_freq";
	    public static final String COMMON_CPU_CURRENT_FREQ="cpu_current_freq";


		public static final String COMMON_MARKETID = "market_id";
		public static final String COMMON_MOBILE_NETWORK_TYPE = "mobile_network_type";

	    /**
	     * The value carries a "p2p_" prefix that the constant name lacks, and only the string
	     * counts when keys are matched.
	     */
	    public static final String COMMON_DOWNLOAD_AVG_SPEED = "p2p_download_avg_speed";


		 public static final String COMMON_PLAY_SERIAL_NUM = "play_serial_number";

	}
	
	/**
	 * CGI请求过程公共字段
	 * 
	 *
	 */
	public static final class cgi {

		/**
		 * Repeats common.COMMON_BIZ_TYPE. In this group the duration and exception keys also share
		 * "req_url", "module_id" and "retry_times", so the timing entry and the failure entry of a
		 * request use the same field names for URL, module and retry count.
		 */
		public static final String BIZ_TYPE = "biz_type";

		//请求URL域名
		public static final String CGI_DURATION_REQUESTURL = "req_url";
		//请求的是哪一个模块的http，例如：10，20，0x10000000，由客户端上报
		public static final String CGI_DURATION_MODULEID   = "module_id";
		//总体耗时，单位：毫秒
		public static final String CGI_DURATION_TOTALDURATION = "active_time";
		//连接耗时，单位：毫秒
		public static final String CGI_DURATION_CONNECTION_DURATION = "conn_time";
		//读HTTP数据耗时，单位：毫秒
		public static final String CGI_DURATION_READDATA_DURATION = "req_duration";
		//被哪个第三方app启动
		public static final String CGI_DURATION_EXTERNAL_APP 			= "call_type";
		//用于标识是启动还是退出app的上报请求：exit/start
		public static final String CGI_DURATION_START_EXIT 			= "action_type";
		//重试次数
		public static final String CGI_DURATION_RETRYTIMES 			= "retry_times";
		//请求耗时对应的ip地址
		public static final String CGI_DURATION_REQUESTIP                 = "svr_ip";

		//错误码
		public static final String CGI_EXCEPTION_ERRORNO = "err_code";
		//请求的ulr地址
		public static final String CGI_EXCEPTION_REQUESTURL = "req_url";
		//请求的是哪一个模块的http
		public static final String CGI_EXCEPTION_MODULEID    = "module_id";
		//描述
		public static final String CGI_EXCEPTION_DESC = "exception_desc";
		// 本次请求 cgi　ckey
		public static final String CGI_GETVINFO_CKEY = "ckey";
		// 当前请求 重试次数
		public static final String CGI_EXCEPTION_RETRAY_TIMES = "retry_times";

	}
	
	
	/**
	  * 点播播放流程相关上报
	  * 
	  *
	 */
	public static final class player_vod_process{
		/**
		 * Besides this group's own keys, guid, mcc, mnc and openid reuse values that also appear
		 * in common.
		 */
		public static final String KEY_GUID = "guid";					//guid
		public static final String KEY_UIN	= "uin";					//用户帐号鉴别
		public static final String KEY_VID = "vid";
		public static final String KEY_CTIME = "ctime";			    	//开始上报时间
		public static final String KEY_PTIME = "ptime";				    //结束上报时间
		public static final String KEY_FORMAT = "vformat";				//格式
		public static final String KEY_DEFN = "defn";					//清晰度.该字段是一个或多个逗号分隔的标识组成。具体按照清晰度的雷同迭代
		public static final String KEY_AUTOFORMAT = "autoformat";		//是否自动变码流.1:开启 0:关闭
		public static final String KEY_IDX = "idx";					//试用点
		public static final String KEY_VT = "vt";						//支付状态. 1:免费视频 2:vip支付 3:点播购买
		public static final String KEY_PLATFORM = "platform";			//平台类型. 1:FLV 2:Mp4
		public static final String KEY_PTAG = "ptag";					//播放调用渠道
		public static final String KEY_PVERSION = "pversion";			//播放器版本号
		public static final String KEY_MDVERSION = "mdversion";			//libmedia版本号
		public static final String KEY_PFVERSION = "pfversion";			//终端版本号
		public static final String KEY_VAL = "val";					//0：mediaplayer 07年前的播放引擎
		public static final String KEY_RID = "rid";					//R系列
		public static final String KEY_EMSG = "emsg";					//最后一次错误信息
		public static final String KEY_PREFORMAT = "preformat";		//预加载格式
		public static final String KEY_PREDEFN = "predefn";			//预加载清晰度
		public static final String KEY_STEP = "step";                  //step
		public static final String KEY_BI = "bi";
		public static final String KEY_BT = "bt";
		public static final String KEY_SSTRENGTH = "sstrength";       //信号强度
		public static final String KEY_LEVEL = "level";               //信号格数
		public static final String KEY_NETWORK = "network";           //当前的网络
		public static final String KEY_MCC = "mcc";                   //设备网络标识码
		public static final String KEY_MNC = "mnc";                   //设备网络标识码
		public static final String KEY_CLSPEED = "clspeed";           //网络测速速度
		/**
		 * The value "CheckSum" is mixed case, unlike most keys here. Java string keys compare
		 * case-sensitively, so it must be written exactly as shown.
		 */
		public static final String KEY_CHECK_SUM = "CheckSum";        //CheckSum
		public static final String KEY_LONGITUDE = "longitude";       //经度
		public static final String KEY_LATITUDE  = "latitude";        //纬度
		public static final String KEY_TPAY = "tpay";                 //是否是付费视频
		public static final String KEY_DLTYPE = "dltype";
		public static final String KEY_VURL = "vurl";
		public static final String KEY_VERSION = "version";
		/**
		 * Also mixed case, like KEY_CHECK_SUM.
		 */
		public static final String KEY_BOSS_ID = "BossId";
		/**
		 * Value "pid". player_live_process.KEY_LIVE_PID is the separate key "livepid".
		 */
		public static final String KEY_PID = "pid";
		public static final String KEY_RNUM = "rnum";
		public static final String KEY_TYPE = "type";
		/**
		 * KEY_VAL, KEY_VAL1 and KEY_VAL2 are three separate keys ("val", "val1", "val2").
		 */
		public static final String KEY_VAL1 = "val1";
		public static final String KEY_VAL2 = "val2";
		/**
		 * The value is "openid", the same as common.COMMON_OPEN_ID, whereas the live group's
		 * KEY_WX_OPEN_ID is "wx_openid".
		 */
		public static final String KEY_WX_OPENID = "openid";
	}
	
	/**
	  * 直播播放流程相关上报
	  * 
	  *
	 */
	public static final class player_live_process{
		/**
		 * Some of these keys match common ones ("devtype", "app_package", "extraInfo"). Others
		 * cover similar fields under different spellings ("nettype", "appver", "biz"), so the live
		 * group cannot simply borrow the common constants.
		 */
		public static final String KEY_PROGID = "progid";			//直播节目号
		public static final String KEY_GETURLTIME = "geturltime";	//直播节目获取视频地址时间。单位(ms)
		public static final String KEY_LOADING = "loadingtime";		//未有码流
		public static final String KEY_BLOCKTIME = "blocktime";		//卡顿时间
		public static final String KEY_BLOCKCOUNT = "blockcount";	//卡顿次数
		public static final String KEY_CNNTIME = "cnntime";			//后台连接时间
		public static final String KEY_DOWNSPEED = "downspeed";		//下载流的速度，单位(kbit/s)
		public static final String KEY_MAXSPEED	= "maxspeed";			//下载流的最大速度，单位(kbit/s)
		public static final String KEY_DSIP	= "dsip";					//调度IP
		public static final String KEY_PROGURL	= "progurl";		//节目播放的url
		public static final String KEY_DURL	= "durl";					//节目播放的url真实地址
		public static final String KEY_CDN	= "cdn";					//CDN厂商名称，由cdn_ip字段填写
		public static final String KEY_RECNNCOUNT	= "recnncount"; 	//重试连接次数
		public static final String KEY_SDTFORM	= "sdtfrom";			//播放前域名来源
		public static final String KEY_PLAYAD	= "playad";				//是否播放广告
		public static final String KEY_PLAYNO	= "playno";				//广告位号码
		public static final String KEY_NETTYPE	= "nettype";			//网络制式：1（2g），2（3g），3（4g），wifi（4）
		public static final String KEY_IQQ	= "iqq";
		public static final String KEY_FPLAYERVER = "fplayerver";
		public static final String KEY_BIZ_TYPE = "biz";
		public static final String KEY_DEVTYPE = "devtype";
		public static final String KEY_APPVER = "appver";
		public static final String KEY_USE_P2P = "use_p2p";
		public static final String KEY_SEQ = "seq";
		public static final String KEY_CLIENTIP = "clientip";
		/**
		 * The value is "xserverip", which matters when searching reports for this field.
		 */
		public static final String KEY_SERVERIP = "xserverip";
		public static final String KEY_CMD = "cmd";
		public static final String KEY_LIVE_PID = "livepid";

		/**
		 * 播放的时间
		 */
		public static final String KEY_PLAY_TIME = "playtime";

		/**
		 *直播流的开始码流时间 单位：毫秒 启播后，第一次打印出选定的直播源到开始码流的时间，可以通过打印log的方式观察
		 */
		public static final String KEY_GET_SYNC_FRAME_TIME = "get_sync_frame_duration";
		/**
		 * 获取视频流数据所花费的时间 单位：毫秒
		 */
		public static final String KEY_GET_STREAM_DATA_TIME = "get_stream_data_duration";

		/**
		 * 直播流的切换次数，从目前节目切换至其他节目，都需要统计切换次数，播放器未初始化成功
		 */
		public static final String KEY_SWITCH = "switch";
		/**
		 * 视频流总时长 单位：毫秒，0表示直播流
		 */
		public static final String KEY_PRDLENGTH = "prdlength";

		/**
		 * 是否是付费视频 0：否，1：是，
		 */
		public static final String KEY_IS_PAY = "ispay";

		/**
		 * 是否付费播放权限，如果ispay和isuserpay都等于1，说明有完整播放权限
		 */
		public static final String KEY_IS_USER_PAY = "isuserpay";
		/**
		 * 微信用户的open_id
		 */
		public static final String KEY_WX_OPEN_ID = "wx_openid";

		/**
		 * 是否直播
		 */
		public static final String KEY_LIVETYPE = "live_type";

		/**
		 * 额外字段
		 */
		public static final String KEY_EXTRA_INFO = "extraInfo";

		/**
		 * 安卓包名，标记客户端来源
		 */
		public static final String KEY_APP_PACKAGE = "app_package";

		/**
		 * 安卓视频id
		 */
		public static final String KEY_VIEW_ID = "viewid";

		/**
		 * 客户端错误码,播放器内部错误不等于0，正常播放时应该等于0
		 */
		public static final String KEY_ERRORCODE = "errorcode";
		/**
		 * 视频服务器返回主动阻断的错误码 - 200 –302 – 无节目权限 - 404 –502 - 节目不存在 - 404 – 503  -  播放次数超过 - 404
		 */
		public static final String KEY_FULLCODE = "fullecode";
	}
	
	/**
	 * 个性化推荐上报TAG
	 */
	public static final class recommend{
		//请求的推荐条目列表对应的vid,多个vid通过","分个
		public static final String VID = "vid";
		//在播放时调用第三方库时，上报请求的配置项id号。默认 为0（此时bstatus=2）
		public static final String CONFIG_ID = "config_id";
		//应答结果集，推荐的视频列表，rtype=1:vid, id-1:专辑id
		public static final String RLIST = "rlist";
		//请求的列表类型，默认(rtype=1)返回的是vid列表，同时bsatus =0 或2 为2时则dtati表示本次请求错误码
		public static final String RTYPE = "rtype";
		//请求第几页，如果不传则默认是第一页
		public static final String PAGE = "page";
	}


	/**
	 * 抛出异常的上报TAG
	 */
	public static final class commonEvent {
		// 抛出异常，异常信息
		public static final String EXCEPTION_DESC = "exception_desc";
	}

    /**
     * 播放器用户行为上报TAG, 自定义的，在REPORT文档中没有定义，后期由上层传入TAG
     */
    public static final class userEvent {
        public static final String BANNER_STATE = "banner_state";
    }
    
    /**
     * Irdau上报
     */
    public static final class irdau {
    	/**
    	 * ERR_CODE is the same string as cgi.CGI_EXCEPTION_ERRORNO ("err_code"). ERR_DESC uses
    	 * "err_desc", where cgi uses "exception_desc" for its description.
    	 */
    	public static final String ERR_CODE = "err_code";
    	public static final String ERR_DESC = "err_desc";
    }
}
