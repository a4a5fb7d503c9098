/*
 * Runs the SDK-side startup for one activity. initSDk records the activity and channel data,
 * resolves the OAID, and then asks SdkConfigManager to load the config. The config result passed
 * to onConfigSDK picks the path: 1 runs the helper chain and notifies observers unless an urgent
 * notice is shown, and 2 reports failure and shows a dialog that ends the process. As a
 * CallBackService, it also forwards register, login, pay and logout result strings to PlugManager.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Process;

import com.pritatix.sdk.business.helper.ActivateLogHelper;
import com.pritatix.sdk.business.helper.DeviceIpHelper;
import com.pritatix.sdk.business.helper.UrgentNoticeHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.helper.AliNetworkHelper;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.CheckAndUpdateProtocolUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PreferencesUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.Map;
import java.util.Observable;

public class PritatixCommon extends Observable implements CallBackService {

	/**
	 * Set by initSDk and used for UI-thread work, dialogs and preferences, so initSDk must run
	 * before any other method.
	 */
	private Activity mActivity;
	/**
	 * Gets false when the config result is 2. It may be null.
	 */
	private Callable<Boolean> mCallback;
	private String mChannelNo;
	private String mGame;

	public PritatixCommon(Callable<Boolean> callback){
		mCallback = callback;
	}


	/**
	 * The channel number and game are read before handleConfig because its callbacks read
	 * mChannelNo.
	 */
	public void initSDk(Activity activity){

		this.mActivity = activity;
		mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
		mGame = SdkConfigManager.getInstanse().getGame();

		setOaid(mActivity);

		//先获取最新sdk 配置,参数
		handleConfig();
		PhoneUtil.getNotchInfo(activity);

	}

	/**
	 * savePreConfig runs as soon as initConfig returns, whatever result the callback later gets.
	 */
	private void handleConfig() {

		SdkConfigManager.getInstanse().initConfig(mActivity, new Callable<Integer>() {
			@Override
			public void call(Integer integer) {

				// Only official channels run the country check, and its answer is stored as the
				// oversea-support flag.
				if (BaseUtil.isOfficial(mChannelNo)){
					CheckAndUpdateProtocolUtil.getInstance().checkCountryVersion(mActivity, new Callable<Boolean>() {
						@Override
						public void call(Boolean isSupportOversea) {
							SdkConfigManager.getInstanse().setSupportOversea(isSupportOversea);
						}
					});
				}


				onConfigSDK(integer);

				// Channels whose number starts with "31" skip the protocol update check, the same
				// rule checkIp applies.
				if (!mChannelNo.startsWith("31")){
					//检查协议更新
					CheckAndUpdateProtocolUtil.getInstance().checkVersion(mActivity);
				}
			}
		});
		savePreConfig();
	}

	/**
	 * Hops to the UI thread because it may build a dialog. Results other than 1 or 2 do nothing
	 * and never call mCallback.
	 */
	public void onConfigSDK(final int result){

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result == 1){

					SdkConfigManager.getInstanse().setDarkMode(PhoneUtil.isSupportDarkMode(mActivity));
					BaseUtil.logDebugMsg(ConstantUtil.TAG, "深色模式开关：" + PhoneUtil.isSupportDarkMode(mActivity));
					afterGetConfig();

				} else if (result == 2){
					if (mCallback != null) {
						mCallback.call(false);
					}
					BaseUtil.logDebugMsg(ConstantUtil.TAG,"");
					// The dialog cannot be cancelled and its only button kills the process, so the
					// app cannot continue past an abnormal package.
					new AlertDialog.Builder(mActivity)
							.setTitle(ResUtil.getString(mActivity, "lt_package_abnormal_text"))
							.setMessage(ResUtil.getString(mActivity, "lt_package_abnormal_msg"))
							.setCancelable(false)
							.setPositiveButton(ResUtil.getString(mActivity,"lt_confirm_text"),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Process.killProcess(Process.myPid());
										}
									}).show();
				}
			}
		});
	}

	/**
	 * Each step runs in sequence on the UI thread. An urgent notice returns early, which skips
	 * observer notification, the network base check and the activation log.
	 */
	private void afterGetConfig() {

		//获取deviceIp
		DeviceIpHelper.getInstance().initDeviceIp(mActivity);

		//配置url
		initUrl();

		//初始化数数
		ShushuLogHelper.getInstance().initShushu(mActivity);

		//插件在activity中的初始化
		PlugManager.getInstance().initOnActivity(mActivity);

		//获取违规应用列表
		getAppInfoConfig();

		//判断是否开启ip地区检测
		checkIp();

		boolean isUrgent = UrgentNoticeHelper.getInstance().urgentNotice(mActivity);

		if (isUrgent){
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"开启了紧急公告");
			return;
		}

		//通知观察者
		setChanged();
		notifyObservers();

		AliNetworkHelper.getInstance().baseCheck(mActivity);

		// Passes true here, while every call in setOaid passes false.
		ActivateLogHelper.getInstance().Activate(mActivity, true);

	}

	/**
	 * Fills only URLs that are still null after the config loaded, so values from the config win.
	 * The survey URL uses aesDecrypt instead of decrypt.
	 */
	private void initUrl() {

		if (SdkConfigManager.getInstanse().getLogmonitorUrl() == null) {
			SdkConfigManager.getInstanse().setLogmonitorUrl(AesUtil.decrypt(""));
		}

		if (SdkConfigManager.getInstanse().getMemberUrl() == null) {
			SdkConfigManager.getInstanse().setMemberUrl(AesUtil.decrypt(""));
		}

		if (SdkConfigManager.getInstanse().getSurveyUrl() == null) {
			SdkConfigManager.getInstanse().setSurveyUrl(AesUtil.aesDecrypt(""));
		}

		if (SdkConfigManager.getInstanse().getAdsUrl() == null) {
			SdkConfigManager.getInstanse().setAdsUrl(AesUtil.decrypt(""));
		}
	}

	private void checkIp() {

		// String.valueOf turns a missing value into "null", so an absent flag fails the "1" test
		// and stops the check.
		String isNeedCheck = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("ipCheck").get("isNeedCheck"));

		if (PreCheck.isAnyBlankOrNull(isNeedCheck) || !"1".equals(isNeedCheck)) {
			return;
		}

		//31开头的渠道不校验ip
		if (mChannelNo.startsWith("31")) {
			return;
		}

		SocketHelper.getInstance().Run();

	}

	/**
	 * Fetches the app list at most once per calendar day. If the stored compact date equals today,
	 * the cached JSON is parsed instead. For example, a date stored yesterday triggers the fetch,
	 * and a successful fetch stores the list and today's date, so later calls that day read the
	 * cache.
	 */
	private void getAppInfoConfig() {
		try {
			String date = String.valueOf(SharedPreferencesUtil.get(mActivity,"violation_app_info_file","violation_app_info_date",""));

			if (PreCheck.isAnyBlank(date) || !DateUtil.getDateStrCompact(new Date()).equals(date)) {

				//每天调用一次该接口来获取

				HttpUtils.asyncGet(AesUtil.decrypt(""), "", new Callable<String>() {
					@Override
					public void call(String s) {

						// A blank body or the poor-network message counts as failure. Nothing is
						// stored, so the next call tries again.
						if (PreCheck.isAnyBlank(s) || s.contains("您当前网络不佳，请稍后再试")) {
							BaseUtil.logDebugMsg(ConstantUtil.TAG, "");
							return;
						}

						Map<String, String> map = null;

						try {
							 map = JsonUtil.getInstance().fromJson(s, Map.class);
						} catch (Exception e){
							e.printStackTrace();
						}

						// An unparsable body is never cached, so the cache only ever holds JSON
						// that parsed as a map.
						if (map == null) {
							return;
						}

						// The date is taken when the response arrives, not when the request was
						// made.
						String getDate = DateUtil.getDateStrCompact(new Date());

						SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_list", s);
						SharedPreferencesUtil.put(mActivity, "violation_app_info_file", "violation_app_info_date", getDate);
						SdkConfigManager.getInstanse().setAppInfo(map);
					}
				});

			} else {
				String valStr = String.valueOf(SharedPreferencesUtil.get(mActivity, "violation_app_info_file", "violation_app_info_list", ""));
				Map<String, String> map = JsonUtil.getInstance().fromJson(valStr, Map.class);
				SdkConfigManager.getInstanse().setAppInfo(map);
			}
		} catch (Exception e) {
			BaseUtil.logDebugMsg(ConstantUtil.TAG,"");
			e.printStackTrace();
		}
	}

	/**
	 * Stores the current language under the "preConfig" preferences file.
	 */
	public void savePreConfig(){
		PreferencesUtil.savePreferences(mActivity, "preConfig", "language", PhoneUtil.getLanguage(mActivity));
	}

	/**
	 * 注册回调
	 */
	@Override
	public void registerCallBack(String resultStr, IPritaTixCallback callback) {
		// The raw result string goes to PlugManager and the callback argument is not used. Quit
		// and cancel results forward nothing.
		PlugManager.getInstance().register(resultStr);
	}

	/**
	 * 登录回调
	 */
	@Override
	public void loginCallBack(String resultStr, IPritaTixCallback callback) {
		PlugManager.getInstance().login(resultStr);
	}

	/**
	 * 支付回调
	 */
	@Override
	public void payCallBack(String resultStr, IPritaTixCallback callback) {
		PlugManager.getInstance().pay(resultStr);
	}

	/**
	 * 退出回调
	 */
	@Override
	public void quitCallBack(String resultStr, IPritaTixCallback callback) {
	}

	/**
	 * 注销回调
	 */
	@Override
	public void logoutCallBack(String resultStr, IPritaTixCallback callback) {
		PlugManager.getInstance().logout(resultStr);
	}

	/**
	 * 取消回调
	 */
	@Override
	public void cancelCallBack(String resultStr, IPritaTixCallback callback) {

	}

	/**
	 * @Description: 设置oaid
	 * */
	private static void setOaid(final Context context){

		try {

			String channelNo = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);

			//判断渠道是否支持oaid
			if (BaseUtil.isOfficial(channelNo)||
					"130061".equals(channelNo) ||
					"140061".equals(channelNo) ||
					"130065".equals(channelNo) ||
					"130005".equals(channelNo)) {
				// do nothing
			}else {
				// Unsupported channels get an empty OAID, so later reads find a value that is no
				// longer the sentinel.
				SdkConfigManager.getInstanse().setMoaid("");
				ActivateLogHelper.getInstance().Activate(context, false);
				return;
			}


			// "lt_init_oaid_memory_value" marks an OAID not yet set. Any other value means it was
			// already resolved, and the lookup stops.
			if (!SdkConfigManager.getInstanse().getOaid().equals("lt_init_oaid_memory_value")){
				return;
			}

			//直接内存里面没有获取到，尝试从本地文件获取
			String cacheOaid = String.valueOf(SharedPreferencesUtil.get(context,"device_id_cache_file","device_id_cache_oaid", "lt_init_oaid_file_value"));

			//从缓存文件拿到oaid
			if (!cacheOaid.equals("lt_init_oaid_file_value")){
				SdkConfigManager.getInstanse().setMoaid(cacheOaid);
				return;
			}

			PhoneUtil.getOAID(context, new Callable<Object>() {
				@Override
				public void call(Object callbackParams) {
					// 返回值不是Map,获取oaid失败
					try {
						// A non-Map result stores an empty string in both memory and the cache.
						// Later launches then take the cache branch and do not query the device
						// again.
						if(callbackParams instanceof Map) {
							Map resultParams = (Map)callbackParams;
							String oaid = String.valueOf(resultParams.get("oaid"));
							// The unboxing cast runs before setMoaid, so a missing or non-Integer
							// code throws into the catch, which leaves the OAID empty.
							int oaidCode = (Integer)resultParams.get("oaidCode");

							SdkConfigManager.getInstanse().setMoaid(oaid);
							SdkConfigManager.getInstanse().setOaidCode(oaidCode);
							SharedPreferencesUtil.put(context,"device_id_cache_file","device_id_cache_oaid",oaid);
							BaseUtil.logDebugMsg(ConstantUtil.TAG,"设置oaid为：" + oaid);
						} else{

							SdkConfigManager.getInstanse().setMoaid("");
							SharedPreferencesUtil.put(context,"device_id_cache_file","device_id_cache_oaid","");
						}
					}catch (Exception e){
						e.printStackTrace();
						SdkConfigManager.getInstanse().setMoaid("");
					}

					ActivateLogHelper.getInstance().Activate(context, false);

				}

			});
		} catch (Exception e) {
			e.printStackTrace();
			ActivateLogHelper.getInstance().Activate(context, false);
		}
	}
}
