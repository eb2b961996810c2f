/*
 * Acts as a process-wide singleton that connects the SDK's public bridge interface to static
 * subsystems. initSdk runs once per instance and follows a fixed order: app key and uin, licence
 * host config, a background thread for stored config, a logging adapter for the update library,
 * download-proxy setup, reporting, ad and player config with a repeating server-time timer, and
 * finally ckey. The host config can be set at most once. It is kept in a static field, and the
 * download proxy's IUtils callbacks read it on demand through getHostConfig. The remaining methods
 * forward to AppKeyManager, PlayerStrategy, TencentVideo or the video proxy, for guid, free-flow
 * parameters and preload storage.
 */
package com.tencent.qqlive.mediaplayer.wrapper;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.DownloadProxyConfig;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.moduleupdate.IModuleUpdateLog;
import com.tencent.moduleupdate.ModuleUpdateLog;
import com.tencent.moduleupdate.UpdateLibHelper;
import com.tencent.qqlive.ck.CKeyFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_ISDKInitBridge;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.auth.AppKeyManager;
import com.tencent.qqlive.mediaplayer.config.ConfigStorage;
import com.tencent.qqlive.mediaplayer.config.ConfigUrl;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.qqvideoproxy.api.VideoProxyFactory;
import com.tencent.qqlive.mediaplayer.report.ReportOptions;
import com.tencent.qqlive.mediaplayer.uicontroller.api.UIFactoryCreate;
import com.tencent.qqlive.mediaplayer.utils.FileSystem;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.videoad.VideoAdFactory;
import com.tencent.qqlive.mediaplayer.vodcgi.ServerTimeProcessor;
import com.tencent.qqvideo.proxy.uniform.api.IUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SDKMgrWrapper implements TVK_ISDKInitBridge
{
	/**
	 * Created lazily under the class lock by getSdkMgrWarpperInstance; the constructor is private,
	 * so this is the only instance.
	 */
	private static SDKMgrWrapper sdkMgrWrapper = null; 
	private static String		FILE_NAME		= "TVK_SDKMgr.java";
	private static String		TAG				= "MediaPlayerMgr";
	private static boolean		userFileConfig	= false;
	/**
	 * Once this is true, later calls to setHostConfigBeforeInitSDK are ignored, including the
	 * licence host config applied inside initSdk.
	 */
	private static boolean		isHostSet		= false;

	private static String		hostConfig		= null;

	public static boolean		isDebug			= false;

	private boolean				isInit			= false;

	private static Timer		mGetRandkeyTimer		= null;
	/**
	 * 1000 * 60 * 30 = 1,800,000 ms, which is 30 minutes between server-time runs.
	 */
	private final static int	mTimerInter				= 1000 * 60 * 30;

	/**
	 * Static, so onLogReport can forward reports without holding an instance.
	 */
	private static TVK_SDKMgr.OnLogReportListener mOnLogReportListener = null;
	
	public static synchronized SDKMgrWrapper getSdkMgrWarpperInstance()
	{
		if ( null == sdkMgrWrapper )
		{
			sdkMgrWrapper = new SDKMgrWrapper();
		}
		
		return sdkMgrWrapper;
	}
	
	private SDKMgrWrapper()
	{
		
	}
	
	@Override
	public synchronized void initSdk(final Context context, String appkey, String uin)
	{
		if ( isInit )
		{
			return;
		}
		
		// appStartTime measures the total, while lastStartTime is reset after each step so that
		// each log line shows only that step's duration.
		long	appStartTime = System.currentTimeMillis();
		long	lastStartTime = appStartTime;
		
		isInit = true;

		// AppKeyManager must be initialised first, because getLicence is read just below.
		AppKeyManager.init( context, appkey );
		TencentVideo.init( context, uin );
		
		// 授权后配置host config
		if (!AppKeyManager.getLicence().equals("")) {
			ConfigUrl.parseLicenceConfig(AppKeyManager.getLicence());
		}

		// The licence host config takes effect only if no host config was set earlier; otherwise
		// setHostConfigBeforeInitSDK ignores it.
		if (!ConfigUrl.licence_host_config.equals("")) {
			QLogUtil.printTag("SDKMgr", 0, 40, TAG,
					"initSdk licence_host_config: " + ConfigUrl.licence_host_config);
			
			setHostConfigBeforeInitSDK(ConfigUrl.licence_host_config);
		}
		
		// initConfig only starts a thread, so the steps that follow do not wait for the stored
		// config to load.
		initConfig( context );
		
		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK, 1 auth, times: " +
				(System.currentTimeMillis() - lastStartTime));
		lastStartTime = System.currentTimeMillis();
		
		// Maps update-library levels 2 to 6 onto QLogUtil levels 60, 50, 40, 20 and 10, so level 4
		// becomes 40; any other level passes through unchanged.
		IModuleUpdateLog updateLogUtils = new IModuleUpdateLog()
		{
			
			@Override
			public void printLog(String fileName, int dLine, int dLeve, String pszTag, String message)
			{
				int newLevel = dLeve;
				switch (dLeve)
				{
					case 2:
						newLevel = 60;
						break;
					case 3:
						newLevel = 50;
						break;
					case 4:
						newLevel = 40;
						break;
					case 5:
						newLevel = 20;
						break;
					case 6:
						newLevel = 10;
						break;
				}
				QLogUtil.printTag(fileName, dLine, newLevel, pszTag, message);
			}

		};			
		ModuleUpdateLog.setUtils(updateLogUtils);
		UpdateLibHelper.initUpdateLib(context);

		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK, 2 update, times: " +
				(System.currentTimeMillis() - lastStartTime));
		lastStartTime = System.currentTimeMillis();

		// The proxy utils object forwards only javaUtilLog, at level 40; its report and callback
		// methods do nothing. A failure is logged and init continues.
		if(MediaPlayerConfig.PlayerConfig.is_shouq){
			try{
				VideoProxyFactory.createVideoProxy().setUtilsObject(
						new IUtils(){
							
							@Override
							public void javaUtilLog(int id, String tag, String content) {
								QLogUtil.printTag(FILE_NAME, 0, 40, tag, content);
							}
							
							@Override
							public void kvReport(String... reportInfo) {
							}
							
							@Override
							public void idKeyReport(String command, String proxyReportKey, String proxyReportValue) {
							}
							
							@Override
							public void httpproxyReport(String... reportInfo) {
							}

							@Override
							public void downloadCallBack(String callBackInfo) {
							}
						});
			}catch(Exception e){
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, e.toString());
			}
		}
		
		// Uses the same level mapping as above, and each getter reads its value at call time.
		// getHostConfig, for example, returns whatever hostConfig holds when the proxy asks.
		com.tencent.httpproxy.api.IUtils downloadUtils = new com.tencent.httpproxy.api.IUtils()
		{
			
			@Override
			public void printLog(String fileName, int dLine, int dLeve, String pszTag, String message)
			{
				int newLevel = dLeve;
				switch (dLeve)
				{
					case 2:
						newLevel = 60;
						break;
					case 3:
						newLevel = 50;
						break;
					case 4:
						newLevel = 40;
						break;
					case 5:
						newLevel = 20;
						break;
					case 6:
						newLevel = 10;
						break;
				}
				QLogUtil.printTag(fileName, dLine, newLevel, pszTag, message);
			}

			@Override
			public int getEncryptVer() {
				return MediaPlayerConfig.PlayerConfig.encrypt_ver;
			}

			@Override
			public String getStaGuid() {
				return TencentVideo.getStaGuid();
			}

			@Override
			public String getPlayerVersion() {
				return PlayerStrategy.getPlayerVersion();
			}
			
			@Override
			public String getPlatfrom() {
				return PlayerStrategy.getPlatform();
			}
			
			@Override
			public String getOnlineSdtfrom() {
				return PlayerStrategy.getSdtfrom();
			}
			
			@Override
			public String getHostConfig() {
				return SDKMgrWrapper.getHostConfig();
			}
			
			@Override
			public String getAppVer() {
				return VcSystemInfo.getAppVersionName(context);
			}

			@Override
			public boolean isAuthorized()
			{
				return SDKMgrWrapper.isAuthorized_();
			}
			
			@Override
			public int getDownloadType() {
				return PlayerStrategy.getDownloadType(null);
			}
			
			@Override
			public int getOTTFlag() {
				return TencentVideo.getOttFlag();
			}
		};
		
		// Without the service, the proxy is set up with a single init call. With the service, the
		// utils and the application context are set before initServiceDownload.
		if(!FactoryManager.getIsUseService()){
			TencentDownloadProxy.init(context, uin, downloadUtils, null);
		}else{
			TencentDownloadProxy.setUtils(downloadUtils, uin, null);
			TencentDownloadProxy.setApplicationContext(context);
			TencentDownloadProxy.initServiceDownload();
		}
		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK, 4 download, times: " +
				(System.currentTimeMillis() - lastStartTime));
		lastStartTime = System.currentTimeMillis();
		
		ReportOptions.init(context);		 
		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK, 5 static, times: " +
				(System.currentTimeMillis() - lastStartTime));
		lastStartTime = System.currentTimeMillis();
		
		getAdAndSDKConfig();
		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK, 6 get config, times: " +
				(System.currentTimeMillis() - lastStartTime));
		lastStartTime = System.currentTimeMillis();
		
		CKeyFacade.instance().init(context, TencentVideo.getStaGuid());
		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK, 7 ckey, times: " +
				(System.currentTimeMillis() - lastStartTime));
		
		QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init SDK all times: " +
				(System.currentTimeMillis() - appStartTime));
		 
		// p2p代理开关
		if(PlayerStrategy.IS_TV) {
			Map<String, Object> userData = new HashMap<String, Object>();
			// Sends "1" or "0" depending on use_proxy.
			userData.put("enable_p2pproxy", String.valueOf(MediaPlayerConfig.PlayerConfig.use_proxy ? 1 : 0));
			FactoryManager.getPlayManager().setUserData(userData);
		}
	}

	@Override
	public synchronized void initSdkWithGuid(final Context context, String appkey, String uin, String guid)
	{
		// The guid is stored before initSdk, so CKeyFacade.init and the proxy's getStaGuid see it.
		// If the SDK is already initialised, the guid is still stored but init is skipped.
		TencentVideo.setStaGuid(guid, true);
		
		initSdk(context, appkey, uin);
	}

	@Override
	public void setOnLogListener(TVK_SDKMgr.OnLogListener lis)
	{
		QLogUtil.setOnLogLisener( lis );

	}

	public synchronized void unInitSdk()
	{
		// Only the log listener is cleared; isInit, the timer and the subsystems stay as they are.
		QLogUtil.setOnLogLisener( null );
	}

	@Override
	public boolean isAuthorized()
	{
		return AppKeyManager.isValid();
	}

	@Override
	public String getSdkVersion()
	{
		return PlayerStrategy.getPlayerVersion();
	}

	@Override
	public String getPlatform()
	{
		return PlayerStrategy.getPlatform();
	}

	@Override
	public String getAdChid()
	{
		return PlayerStrategy.getAdChId();
	}

	@Override
	public void setHostConfigBeforeInitSDK(String config)
	{
		if ( !isHostSet )
		{
			isHostSet = true;

			hostConfig = config;
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG,
					"SDKMgrWrapper, setHostConfigBeforeInitSDK:" + hostConfig);
			ConfigUrl.parseHostConfig( config );
		}

		return;
	}

	@Override
	public synchronized void setGuid(String guid)
	{
		TencentVideo.setStaGuid( guid, true );
	}

	private void initConfig( final Context context ) {
		// A null context does nothing. The catch covers only creating and starting the thread, not
		// the work done inside run.
		if (context != null) {
			try {
				final Context appContext = context.getApplicationContext();
				Thread getConfigThead = new Thread(new Runnable() {
					@Override
					public void run() {						
						String res = ConfigStorage.getPlayerConfig(appContext.getApplicationContext());
						// An empty stored config leaves every consumer unchanged; otherwise the
						// same string goes to the update library and twice to DownloadProxyConfig.
						if (!TextUtils.isEmpty(res)) {
							UpdateLibHelper.setServerConfig(res, appContext.getApplicationContext());
							DownloadProxyConfig.getInstance().setUpdateServerConfig(res);
							DownloadProxyConfig.getInstance().setServerConfig(res);
						}
					}					
				});
				getConfigThead.setName("TVK_getConfig");
				getConfigThead.start();
				
			} catch (Throwable e) {
				QLogUtil.printTag(FILE_NAME, 0, 10, TAG,
						"initConfig()  setPlayerConfig" + e.toString());
			}
		}

	}

	// 获取广告和sdk配置
	private static void getAdAndSDKConfig()
	{
		if ( MediaPlayerConfig.PlayerConfig.is_ad_on )
		{
			// 初始化广告SDK
			VideoAdFactory.initAdSdk();

			// 广告配置
			MediaPlayerConfig.asynGetAdConfig();
		}
		
		MediaPlayerConfig.asynGetPlayerConfig();		
		
		// 回收资源，防止先前的timer没有停止
		if ( null != mGetRandkeyTimer )
		{
			// Cancelling stops any future runs of the earlier timer, so repeated calls leave only
			// one repeating task.
			mGetRandkeyTimer.cancel();
			mGetRandkeyTimer = null;
		}

		mGetRandkeyTimer = new Timer();
		// Runs at once and then every mTimerInter ms. The task gives the timer thread a Looper on
		// the first run; execute asks on this thread and the Looper is quit after it, so loop
		// returns and the timer thread is free for the next run.
		mGetRandkeyTimer.schedule(new TimerTask() {  
			@Override
			public void run() {  
				// Looper.prepare throws if the thread already has a Looper, so it is called only
				// when none exists.
				if ( null == Looper.myLooper() )
				{
					Looper.prepare();
				}
				ServerTimeProcessor.getInstance().execute();
				Looper.myLooper().quitSafely();
				Looper.loop();
				
	        }  
		},  0, mTimerInter); 
	}

	@Override
	public void setDebugEnable(boolean flag)
	{
		isDebug = flag;
		QLogUtil.setDebugEnable( flag );
	}

	public static boolean isAuthorized_()
	{
		return AppKeyManager.isValid();
	}

	public static String getHostConfig()
	{
		return hostConfig;
	}

	@Override
	public void setExtraMapInfo(String key, Object value) {
		// Only the key "assetPath", matched without regard to case, is handled, and every other
		// key is ignored. AbstractMethodError is an Error rather than an Exception, so it needs
		// its own catch.
		if(!TextUtils.isEmpty(key))
		{
			if (key.equalsIgnoreCase("assetPath"))
			{
				try {
					setAssetsFilePath((String) value);
				}
				catch (Exception e) {
					QLogUtil.e(TAG, e);
				} catch (AbstractMethodError e) {
					QLogUtil.e(TAG, e);
				}
			}
		}
	}

	@Override
	public void setOnLogReportListener(TVK_SDKMgr.OnLogReportListener listener) {
		mOnLogReportListener = listener;
	}

	public static void onLogReport(Map<String, String> reportMap) {
		if (mOnLogReportListener != null) {
			mOnLogReportListener.onLogReport(reportMap);
		}
	}

	private  void setAssetsFilePath(String filePath) {
		// An empty path logs a failure at level 20, and neither asset initialiser is called.
		if(!TextUtils.isEmpty(filePath))
		{
			UIFactoryCreate.initPlayerAssets(filePath);
			VideoAdFactory.initAdAssets(filePath);
			QLogUtil.printTag("SDKMgr", 0, 40, TAG, "Init AssetsPath Successed, : " + filePath);
		}
		else
		{
			QLogUtil.printTag("SDKMgr", 0, 20, TAG, "Init AssetsPath Failed : assets file do not exist");
		}
	}
	
	@Override
	public void setUpc(String upc)
	{	
		// An empty upc clears both the map and the original string.
		if(TextUtils.isEmpty(upc))
		{
			TencentVideo.mFreeNetFlowRequestMap = null;
			TencentVideo.mOriginalUpc = "";
		}
		else 
		{
			TencentVideo.mOriginalUpc = upc;
			
			// For example, "a=1&b=2&c&d=x=y" keeps {a=1, b=2}: "c" has one part and "d=x=y" has
			// three, so both are dropped. A string with no valid pair still replaces the map with
			// an empty one.
			String[] strArray = upc.split("&");
			if (strArray != null && strArray.length > 0) 
			{
				Map<String, String> freeNetFlowMap = new HashMap<String, String>();
				for (int i = 0; i < strArray.length; i ++)
				{
					String[] keyValue = strArray[i].split("=");
					if(keyValue != null && keyValue.length == 2 && !TextUtils.isEmpty(keyValue[0]) && !TextUtils.isEmpty(keyValue[1]))
					{
						freeNetFlowMap.put(keyValue[0], keyValue[1]);
					}
				}
				
				if(freeNetFlowMap != null)
				{
					TencentVideo.mFreeNetFlowRequestMap = freeNetFlowMap;
				}
			}
		}
	}
	
	@Override
	public void deInitDownload()
	{
		try
		{
			// -1 is passed as the service type, and any Throwable is logged rather than thrown.
			VideoProxyFactory.createVideoProxy().deinit(-1);		
		}
		catch(Throwable e)
		{
			QLogUtil.e(TAG, e);
		}
	}
	
	public void setPreloadMaxStorageSize(Context context, long size)
	{
		try
		{
			// The proxy is first initialised on the cache directory, and a non-zero result stops
			// the method before the size is set. If no directory is found, the initialisation is
			// skipped but the size is still set.
			File file = FileSystem.getProperCacheDirectory(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
			if(file != null)
			{
				int iResult = VideoProxyFactory.createVideoProxy().init(context, MediaPlayerConfig.PlayerConfig.cache_default_service_type, file.getAbsolutePath());
				if(iResult != 0)
				{
					QLogUtil.printTag("SDKMgr", 0, 40, TAG, 
							"setPreloadMaxStorageSize failed, : " + size);
					return;
				}
			}
			VideoProxyFactory.createVideoProxy().setMaxStorageSize(MediaPlayerConfig.PlayerConfig.cache_default_service_type, size);
		}
		catch(Throwable e)
		{
			QLogUtil.e(TAG, e);
		}
	}
	
	@Override
	public int cleanStorage(Context context)
	{
		int iResult = 0;
		try
		{
			// 0 is returned when no cache directory is found, as it is after a deletion without
			// exceptions.
			File file = FileSystem.getProperCacheDirectory(context, MediaPlayerConfig.PlayerConfig.preload_download_folder);
			if(file != null)
			{
				// File.delete removes a directory only when it is empty, so its files go first; the
				// boolean results are not checked, -1 is returned only when an exception is thrown.
				File[] files = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++)
				{
					files[i].delete();
				}
				file.delete();
			}
		}
		catch(Exception e)
		{
			QLogUtil.e(TAG, e);
			iResult = -1;
		}
		
		return iResult;
	}

}
