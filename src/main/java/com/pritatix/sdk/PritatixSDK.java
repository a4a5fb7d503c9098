/*
 * Static entry point for the game. Initialization builds a PritatixCommon, creates the main
 * service and the channel service by reflection, and calls initSDK on each one that exists. It
 * then exposes the chosen service through getInstance. There are two paths: a Boolean-callback
 * path, and a JSON-string path that checks the network first. All state is static and is
 * overwritten by each init call.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.NetWorkCheckUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

public class PritatixSDK {

	/**
	 * Set once the services' initSDK calls are made. getInitFlag also needs the current service to
	 * report isInit.
	 */
	private static boolean initFlag;
	/**
	 * The service handed to callers: the main service when present, else the channel service.
	 * getInstance(channel) reassigns it and destroy clears it.
	 */
	private static IChannelService _instance;
	private static BaseService mPritatixService;
	private static BaseService mChannelService;
	private static Map<String,String> mSdkEnv;

	/**
	 * Defaults to "1" and is replaced by the network check result before the game callback
	 * receives it.
	 */
	private static String mNetworkStatus = "1";

	private static IPritaTixCallback mIPritaTixCallback;
	private static boolean initFromApplication;


	/**
	 * 提供在Application 中初始化sdk
	 */
	public static synchronized void initPlugAndConfigOnApplication(Context app){
		//设置渠道信息给全局静态变量
		PropertiesUtil.defaultProperties(app);
		SdkConfigManager.getInstanse().loadLocalSdkConfig(app);
		//初始化插件
		PlugManager.getInstance().initOnApplication(app);
		initFromApplication = true;
	}

	/**
	 * SDK初始化
	 */
	@Deprecated
	public static synchronized void initSDK(Activity activity){
		initSDK(activity,null);
	}

	/**
	 * The empty Callable discards the init result.
	 */
	public static synchronized void initSDK(Activity activity,IPritaTixCallback callBack){
		mIPritaTixCallback = callBack;
		initSDK(activity,callBack, new Callable<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {

			}
		});
	}
	public static synchronized void initSDK(Activity activity, IPritaTixCallback callBack,IPritaTixInitCallback listener){
		mIPritaTixCallback = callBack;
		initSDK(activity,callBack, new Callable<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				listener.initCommplete(aBoolean);
			}
		});
	}

	/**
	 * Reports the outcome to the game as JSON, for example a true result with a network status of
	 * "1" gives {"initStatus":"1","networkStatus":"1"}. A null callable stops the call after only
	 * mIPritaTixCallback has been set.
	 */
	public static synchronized void initSDK(final Activity activity, String version, final IPritaTixCallback callBack, final Callable<String> callable) {
		mIPritaTixCallback = callBack;
		Log.d("com.pritatix.sdk","游戏调用初始化sdk");
		if (null == callable) {
			Log.e("com.pritatix.sdk","初始化回调不能传空");
			return;
		}

		Callable<Boolean> asyncCallable = new Callable<Boolean>() {
			@Override
			public void call(Boolean aBoolean) {
				try {
					String initStatus = aBoolean ? "1" : "0";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("initStatus", initStatus);
					jsonObject.put("networkStatus", mNetworkStatus);
					callable.call(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
					// This fallback reports success whatever aBoolean was.
					callable.call("{\"initStatus\":\"1\",\"networkStatus\":\"1\"}");
				}
				BaseUtil.logDebugMsg(ConstantUtil.TAG,"回调游戏初始化 完成");
			}
		};

		if (!initFromApplication){
			initPlugAndConfigOnApplication(activity);
		}

		// The services are created now, but their initSDK runs only inside the network-check
		// callback.
		final PritatixCommon common = getService(asyncCallable);

		SdkConfigManager.getInstanse().setInitTime(System.currentTimeMillis());
		//初始化env
		initEnv(activity);

		NetWorkCheckUtil.getInstance().checkNetWorkStatus(activity, new Callable<String>() {

			@Override
			public void call(String resultStr) {
				try {
					JSONObject response = new JSONObject(resultStr);
					// If the response cannot be parsed, mNetworkStatus keeps its previous value.
					mNetworkStatus = response.getString("networkStatus");
				} catch (Exception e) {
					e.printStackTrace();
				}

				Log.d("com.pritatix.sdk","执行sdk初始化逻辑");

				initServiceNew(activity,callBack,asyncCallable,common);

			}

		});

	}
	/**
	 * SDK初始化
	 */
	public static synchronized void initSDK(Activity activity,IPritaTixCallback callBack, Callable<Boolean> callable) {

		mIPritaTixCallback = callBack;
		try {
			if (!initFromApplication){
				initPlugAndConfigOnApplication(activity);
			}

			SdkConfigManager.getInstanse().setInitTime(System.currentTimeMillis());
			//初始化env
			initEnv(activity);
			//执行初始化逻辑
			initService(activity,callBack,callable);
		} catch (Exception e) {
			e.printStackTrace();
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"sdk初始化异常");
			// Any exception thrown synchronously during setup is reported to the caller as false.
			callable.call(false);
		}
	}


	/**
	 * 设置全局监听，用于跨插件的交互
	 */
	public static void setGlobalNotificationListener(Callable<Object> listener) {
		// A null listener is ignored. Only services that exist at call time receive it, so calling
		// this before init reaches PlugManager alone.
		if (listener != null) {
			if (mPritatixService != null) {
				mPritatixService.setGlobalNotificationListener(listener);
			}

			if (mChannelService != null) {
				mChannelService.setGlobalNotificationListener(listener);
			}
			PlugManager.getInstance().setGlobalNotificationListener(listener);
		}
	}


	/**
	 * Reads the "channels" property, removes "pritatix" and splits the rest on commas. For
	 * example, "pritatix" becomes "" and passes null channels, while "a,b" passes {"a","b"}.
	 */
	private static PritatixCommon getService(Callable<Boolean> callable){

		final PritatixCommon common = new PritatixCommon(callable);

		String channelType = PropertiesUtil.getPropertiesValue("channels");
		channelType = channelType.trim();

		//主服务初始化
		try {
			// Reflection errors are swallowed, leaving the field unchanged and the service skipped
			// if the field is null.
			Class aClass = Class.forName(ResId.clazz.pritatix_service);
			Constructor cons = aClass.getConstructor(Observable.class, CallBackService.class);
			mPritatixService = (BaseService) cons.newInstance(common,common);
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"初始化日志：" + "1");
		}catch (Exception e){
		}

		//渠道初始化
		channelType = channelType.replace("pritatix","");

		String[] channels = null;

		if (!TextUtils.isEmpty(channelType)) {
			channels = channelType.split(",");
		}

		try {
			Class aClass = Class.forName(ResId.clazz.channel_service);
			Constructor cons = aClass.getConstructor(String[].class, Observable.class, CallBackService.class);
			mChannelService = (BaseService) cons.newInstance(channels, common, common);
		}catch (Exception e){
		}

		// The main service takes priority, and the channel service is used only when the main one
		// is null.
		_instance = mPritatixService == null ? mChannelService:mPritatixService;

		return common;
	}

	private static void initServiceNew(Activity activity, IPritaTixCallback callBack , Callable<Boolean> callable , PritatixCommon common){

		// The common startup runs before either service's initSDK.
		common.initSDk(activity);

		if (mPritatixService != null){
			mPritatixService.initSDK(activity,callBack, callable);
		}

		if (mChannelService != null){
			mChannelService.initSDK(activity,callBack, callable);
		}

		_instance = mPritatixService == null ? mChannelService:mPritatixService;

		initFlag = true;

	}

	private static void initService(Activity activity, IPritaTixCallback callBack , Callable<Boolean> callable){

		PritatixCommon common = getService(callable);

		common.initSDk(activity);

		if (mPritatixService != null){
			mPritatixService.initSDK(activity,callBack, callable);
			BaseUtil.logDebugMsg(ConstantUtil.TAG, "初始化日志：" + "2");
		}

		if (mChannelService != null){
			mChannelService.initSDK(activity,callBack, callable);
		}

		initFlag = true;
	}

	/**
	 * Rebuilt on every init, so values from an earlier init are dropped.
	 */
	private static void initEnv(Context context){
		mSdkEnv = new HashMap<>();
		mSdkEnv.put("FilesDir",context.getFilesDir().getAbsolutePath());
		//当前热修版本
		mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
	}

	/**
	 * 获取渠道env参数
     */
	public static String getEnv(String key){
		// Returns null before any init or for keys other than "FilesDir" and "HotfixVersion".
		if (mSdkEnv != null){
			return mSdkEnv.get(key);
		}

		return null;
	}

	public static Boolean getInitFlag() {
		return initFlag && _instance != null && _instance.isInit();
	}


	public static IChannelService getInstance() {
		// Only logs; null is still returned to the caller.
		if(_instance == null){
			//渠道SDK服务丢失
			BaseUtil.logErrorMsg(ConstantUtil.TAG,"请检查当前页面是否有调用初始化方法");
		}
		return _instance;
	}

	public static IChannelService getInstance(String channel) {
		// "pritatix" switches the current service to the main one. "channel" returns the channel
		// service without changing _instance. Any other name is set on the channel service, which
		// then becomes current.
		if ("pritatix".equals(channel)) {
			_instance = mPritatixService;
			return _instance;
		}else if("channel".equals(channel)){
			return mChannelService;
		} else {
			//多渠道支持
			mChannelService.setChannel(channel);
			_instance = mChannelService;
			return _instance;

		}
	}

	/**
	 * 销毁渠道内的方法
	 */
	public static synchronized void destroy() {
		// Only the current service is destroyed and cleared, so getInitFlag returns false
		// afterwards.
		if(_instance != null){
			_instance.destroy();
			_instance = null;
		}
	}

	public static synchronized IPritaTixCallback getIPritaTixCallback() {
		return mIPritaTixCallback;
	}
	
}
