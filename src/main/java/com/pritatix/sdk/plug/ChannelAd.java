/*
 * Connects the game to the ad SDK. init reads the plug config, starts SDK initialisation and
 * builds ad parameters for each placement id. start then loads a rewarded video, an interstitial
 * video or an interstitial image, chosen by the adType in the request JSON. The SDK listeners turn
 * load, show, click, play, reward and close events into numeric codes, and the handler wraps each
 * code as a small JSON string for the callable saved by start. mIsInit is changed only by the SDK
 * init callback, and start loads nothing until it is true.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PreCheck;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.BackUrlInfo;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

import java.util.HashMap;
import java.util.Map;

public class ChannelAd extends ToolPlug {
    private static final String TAG = "com.pritatix.sdk.vivoad";

    /**
     * Set from init, and replaced by any non-null context passed to start; the cast throws if the
     * context is not an Activity, and the surrounding catch only logs.
     */
    private Activity mActivity;
    private String mAdsVip = "0";   // 为 1 时不请求广告，直接发奖励
    private String mMediaId;  // 媒体ID
    private String mRewardPosId;  // 广告ID（激励视频）
    private String mInterVideoPosId; // 广告ID（插屏视频）
    private String mInterImagePosId; // 广告ID（插屏图片）
    private AdParams mRewardAdParams;
    private AdParams mInterVideoAdParams;
    private AdParams mInterImageAdParams;
    /**
     * Kept from the latest start call that passed a non-null callable; while it is null the
     * handler drops every code.
     */
    private Callable<Object> mCallable;
    private UnifiedVivoRewardVideoAd mRewardVideoAd;
    private UnifiedVivoInterstitialAd mInterAd;
    /**
     * Read by the interstitial listener's onAdReady: 3 shows an image interstitial, and any other
     * value shows a video. Only the interstitial branches of start change it.
     */
    private int mAdType = 1; // 广告类型  1：激励视频（默认）  2：插屏视频 3：插屏图片
    /**
     * Set true or false only by the SDK init callback in initAd; while it is false, start answers
     * code 6 and retries init.
     */
    private boolean mIsInit  = false;

    /**
     * 初始化
     */
    @Override
    public void initOnApplication(Context context) {
        super.initOnApplication(context);

    }


    @Override
    public void init(Context context) {
        super.init(context);

        try {
            mActivity = (Activity) context;
            if (mActivity != null){
                // Turns on hardware acceleration for the activity's window; passing the same value
                // as flag and mask changes only that bit.
                mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            // If the plug config is missing this throws into the catch below; String.valueOf turns
            // any missing key into the text "null", not a null reference.
            Map<String, Object> plugInfo = SdkConfigManager.getInstanse().getPlugConfig("vivoad");
            mAdsVip = String.valueOf(plugInfo.get("adsVip"));
            mMediaId = String.valueOf(plugInfo.get("mediaId"));
            mRewardPosId = String.valueOf(plugInfo.get("rewardPosId"));
            mInterVideoPosId = String.valueOf(plugInfo.get("interVideoPosId"));
            mInterImagePosId = String.valueOf(plugInfo.get("interImgPosId"));

            BaseUtil.logDebugMsg(TAG, "vivo ad 参数 adsVip：" + mAdsVip + "，MediaId：" + mMediaId + "，RewardPosId：" + mRewardPosId + "，InterVideoPosId：" + mInterVideoPosId + "，InterImagePosId：" + mInterImagePosId);

            // mIsInit is not set here but by the SDK init callback inside initAd.
            initAd(mRewardPosId, mInterVideoPosId, mInterImagePosId);

        } catch (Exception e) {
            BaseUtil.logErrorMsg(TAG, "广告参数 初始化失败");
            e.printStackTrace();
        }
    }

    /**
     * 调起广告
     */
    @Override
    public void start(Context context, Callable<Object> callable, String sdkInfo) {

        BaseUtil.logDebugMsg(TAG, "游戏调用 vivo ad插件：" + sdkInfo);

        try {

            // A null context or callable keeps the value from an earlier call.
            if (context != null) {
                mActivity = (Activity) context;
            }

            // 回调
            if (callable != null) {
                mCallable = callable;
            }

            //不请求广告，直接发奖励
            if ("1".equalsIgnoreCase(mAdsVip)) {
                // Skips the ad: code 2 goes out at once and code 13 half a second later, and code
                // 8 is never sent on this path.
                handler.sendEmptyMessage(2);
                handler.sendEmptyMessageDelayed(13, 500);
                BaseUtil.logDebugMsg(TAG, "vivo ad 不请求广告，直接发奖励");
                return;
            }

            //参数判空处理
            if (PreCheck.isAnyBlankOrNull(mMediaId) || (PreCheck.isAnyBlankOrNull(mRewardPosId) && PreCheck.isAnyBlankOrNull(mInterVideoPosId) && PreCheck.isAnyBlankOrNull(mInterImagePosId))) {
                // Sent when the media id is blank or all three placement ids are blank; one usable
                // placement is enough to go on.
                handler.sendEmptyMessage(6);
                BaseUtil.logErrorMsg(TAG, "vivo ad参数异常");
                return;
            }


            if (!mIsInit) {
                // The game gets code 6 for this call and must call start again after init has
                // succeeded.
                handler.sendEmptyMessage(6);
                BaseUtil.logErrorMsg(TAG, "vivo ad未初始化成功时，游戏调用start");
                init(context);
                return;
            }

            if (BaseUtil.isFastClick()) {
                BaseUtil.logErrorMsg(TAG, "游戏调用 vivo ad插件过于频繁！");
                // Code 12 rejects a call that BaseUtil.isFastClick judges too soon after the
                // previous one.
                handler.sendEmptyMessage(12);
                return;
            }

            Map<String, Object> jsonMap = JsonUtil.getInstance().fromJson(sdkInfo, Map.class);

            String adType = "1";   // 1：激励视频（默认）  2：插屏视频 3：插屏图片
            if (jsonMap != null && jsonMap.size() > 0) {
                // A missing adType key gives the text "null", which falls back to a rewarded video
                // below; a JSON number (2, which Gson reads as 2.0) gives its whole value.
                Object type = jsonMap.get("adType");
                adType = type instanceof Number ? String.valueOf(((Number) type).intValue()) : String.valueOf(type);
            }

            // A blank adType or "1" asks for a rewarded video; any text other than 1, 2 or 3
            // matches no branch, so nothing is loaded and no code is sent.
            if (PreCheck.isAnyBlankOrNull(adType) || adType.equalsIgnoreCase("1")) {
                //创建激励广告
                mRewardVideoAd = new UnifiedVivoRewardVideoAd(context, mRewardAdParams, mRewardVideoAdListener);
                // The media listener reports video start, completion, caching and errors as codes
                // 7, 2, 1 and 6.
                mRewardVideoAd.setMediaListener(mMediaListener);  // 设置音视频广告变化监听
                //请求广告
                mRewardVideoAd.loadAd();
            } else if (adType.equalsIgnoreCase("2")) {
                mInterAd = new UnifiedVivoInterstitialAd(mActivity, mInterVideoAdParams, mInterAdListener);
                mInterAd.setMediaListener(mMediaListener);
                mInterAd.loadVideoAd();
                // onAdReady reads this to pick the video show call once the interstitial has
                // loaded.
                mAdType = 2;
            } else if (adType.equalsIgnoreCase("3")) {
                mInterAd = new UnifiedVivoInterstitialAd(mActivity, mInterImageAdParams, mInterAdListener);
                // The image interstitial gets no media listener, so its events come only through
                // mInterAdListener.
                mInterAd.loadAd();
                mAdType = 3;
            }


        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "广告展示失败：" + e.getMessage());

            // Any exception while preparing or loading becomes code 6, the same code as a failed
            // load.
            handler.sendEmptyMessage(6);
        }

    }

    /**
     * 退出插件
     */
    @Override
    public void close() {

    }

    /**
     * Built with the no-argument constructor, so handleMessage runs on the looper of the thread
     * that creates this plug. Each listener event is posted here as a code, not passed to the
     * callable directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mCallable != null) {
                try {

                    Map<String, Object> backInfo = new HashMap<>();
                    // Only msg.what is used: code 6 becomes {"code":"6","data":""}, the same text
                    // the catch below sends as a fixed string.
                    backInfo.put("code", String.valueOf(msg.what));
                    backInfo.put("data", "");

                    mCallable.call(new Gson().toJson(backInfo));

                    BaseUtil.logDebugMsg(TAG, "vivo ad回调：" + backInfo);

                } catch (Exception e) {
                    // If building or delivering the JSON throws, the callable receives this fixed
                    // code-6 string instead.
                    mCallable.call("{\"code\":\"6\",\"data\":\"\"}");
                    BaseUtil.logDebugMsg(TAG, "vivo ad回调异常");
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * 初始化广告
     */
    private void initAd(String rewardPosId, String interVideoPosId, String interImagePosId) {
        try {
            // The custom controller lets the SDK use location, Wi-Fi state, the app list, external
            // storage ids, phone state and personalised recommendation, but it supplies no
            // location or IMEI itself.
            VAdConfig vAdConfig = new VAdConfig.Builder()
                    .setMediaId(mMediaId)
                    .setDebug(false)
                    .setCustomController(new VCustomController() {
                        //是否允许sdk主动使用地理位置信息
                        @Override
                        public boolean isCanUseLocation() {
                            return true;
                        }

                        //不传入地理位置信息
                        @Override
                        public VLocation getLocation() {
                            return null;
                        }

                        //是否允许sdk使用ACCESS_WIFI_STATE权限
                        @Override
                        public boolean isCanUseWifiState() {
                            return true;
                        }

                        //是否允许sdk使用应用列表信息
                        @Override
                        public boolean isCanUseApplist() {
                            return true;
                        }

                        //不传入imei信息
                        @Override
                        public String getImei() {
                            return null;
                        }

                        /**
                         * 是否允许SDK获取保存在本地SD卡中的系统OAID/VAID/AAID信息
                         * */
                        @Override
                        public boolean isCanUseWriteExternal() {
                            return true;
                        }

                        /**
                         * 是否允许SDK获取手机中的IMSI/EMEI/Meid信息
                         * */

                        @Override
                        public boolean isCanUsePhoneState() {
                            return true;
                        }

                        /**
                         *  是否允许个性化推荐
                         * */

                        @Override
                        public boolean isCanPersonalRecommend() {
                            return true;
                        }
                    })
                    .build();

            // Init is skipped when no activity is known, because the SDK is given the activity's
            // Application; mIsInit then stays false.
            if (mActivity != null){
                VivoAdManager.getInstance().init(mActivity.getApplication(), vAdConfig, new VInitCallback() {
                    @Override
                    public void suceess() {
                        mIsInit = true;
                        BaseUtil.logDebugMsg(TAG, "vivo ad init suceess");
                    }

                    @Override
                    public void failed(VivoAdError vivoAdError) {
                        mIsInit = false;
                        BaseUtil.logErrorMsg(TAG, "vivo ad init failed: " + vivoAdError.toString());
                    }
                });
            }


            // Each placement has its own try, so a failure in one still lets the next ones be
            // built.
            try {
                if (!PreCheck.isAnyBlankOrNull(rewardPosId)) {
                    //创建激励视频广告参数
                    AdParams.Builder builder = new AdParams.Builder(rewardPosId);
                    builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "adv"));
                    mRewardAdParams = builder.build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (!PreCheck.isAnyBlankOrNull(interVideoPosId)) {
                    //创建插屏视频广告参数
                    AdParams.Builder builder = new AdParams.Builder(interVideoPosId);
                    builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "adv"));
                    mInterVideoAdParams = builder.build();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This block has no inner try: an exception goes to the outer catch, which only logs,
            // and mInterImageAdParams keeps its earlier value.
            if (!PreCheck.isAnyBlankOrNull(interImagePosId)) {
                //创建插屏图片广告参数
                AdParams.Builder builder = new AdParams.Builder(interImagePosId);
                builder.setBackUrlInfo(new BackUrlInfo("vivobrowser://browser.vivo.com", "adv"));
                mInterImageAdParams = builder.build();
            }

        } catch (Exception e) {
            BaseUtil.logErrorMsg(TAG, "vivo ad初始化失败");
            e.printStackTrace();
        }
    }

    /**
     * 激励视频监听器
     */
    private UnifiedVivoRewardVideoAdListener mRewardVideoAdListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            //广告加载完成回调
            //广告准备播放，调用广告播放方法
            BaseUtil.logDebugMsg(TAG, "onAdReady");
            // Playback starts as soon as loading finishes, so one start call both loads and shows
            // a rewarded video.
            playRewardAD(mActivity);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            //广告加载失败
            BaseUtil.logErrorMsg(TAG, "广告加载失败" + vivoAdError.toString());
            // Load failure reaches the game as code 6, the same code as a bad config or an
            // exception in start.
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onAdClick() {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击广告");
            handler.sendEmptyMessage(4);
            //广告被点击
        }

        @Override
        public void onAdShow() {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "显示广告");
            handler.sendEmptyMessage(3);
            //广告曝光回调
        }

        @Override
        public void onAdClose() {
            BaseUtil.logDebugMsg(TAG, "关闭广告");
            handler.sendEmptyMessage(5);
            //广告关闭
        }

        @Override
        public void onRewardVerify() {
            //发放奖励
            BaseUtil.logDebugMsg(TAG, "发放奖励");
            // Code 8 comes only from this reward callback; the interstitial and adsVip paths never
            // send it.
            handler.sendEmptyMessage(8);
        }
    };

    /**
     * 插屏监听器
     */
    private UnifiedVivoInterstitialAdListener mInterAdListener = new UnifiedVivoInterstitialAdListener() {
        @Override
        public void onAdReady() {
            BaseUtil.logDebugMsg(TAG, "展示插屏广告");
            // A value of 3 means start loaded an image interstitial; anything else, including the
            // default 1, takes the video show call.
            if (mAdType == 3) {
                playInterImgAD(mActivity);
            } else {
                playInterVideoAD(mActivity);
            }

        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            BaseUtil.logErrorMsg(TAG, "广告加载失败" + vivoAdError.toString());
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onAdClick() {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击广告");
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onAdShow() {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "显示广告");
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onAdClose() {
            BaseUtil.logDebugMsg(TAG, "广告关闭");
            // Code 2 goes out at once, then codes 5 and 13 after 200 ms. The two delayed messages
            // share a due time and are handled in the order they were sent.
            handler.sendEmptyMessage(2);
            handler.sendEmptyMessageDelayed(5, 200);
            handler.sendEmptyMessageDelayed(13, 200);
        }
    };

    /**
     * 音视频状态变化接口
     */
    private MediaListener mMediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            //广告开始播放
            BaseUtil.logDebugMsg(TAG, "播放广告");
            // Code 7 marks the start of playback; onVideoPause and onVideoPlay below only log and
            // send nothing.
            handler.sendEmptyMessage(7);
        }

        @Override
        public void onVideoPause() {
            BaseUtil.logDebugMsg(TAG, "onVideoPause");

        }

        @Override
        public void onVideoPlay() {
            BaseUtil.logDebugMsg(TAG, "onVideoPlay");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            //广告出错
            BaseUtil.logErrorMsg(TAG, "广告出错 s=" + vivoAdError.toString());
            handler.sendEmptyMessage(6);
        }

        @Override
        public void onVideoCompletion() {
            //广告播放完成
            BaseUtil.logDebugMsg(TAG, "广告播放完成");
            // Completion sends code 2, which the interstitial close and adsVip paths also send.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onVideoCached() {
            //广告缓存完成
            BaseUtil.logDebugMsg(TAG, "广告缓存完成");
            // Code 1 reports that the video has been cached.
            handler.sendEmptyMessage(1);
        }
    };


    /**
     * 播放激励广告
     */
    public void playRewardAD(Activity activity) {
        try {
            // The ad object comes from the latest start call; when it is null the user sees a
            // short toast and the game gets code 6.
            if (null != mRewardVideoAd) {
                mRewardVideoAd.showAd(activity);
            } else {
                Toast.makeText(activity, "本地没有广告", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(6);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(6);
            e.printStackTrace();
        }

    }

    /**
     * 播放插屏视频广告
     */
    public void playInterVideoAD(Activity activity) {
        try {
            if (null != mInterAd) {
                // The video show call takes the activity, while playInterImgAD calls showAd with
                // no arguments.
                mInterAd.showVideoAd(activity);
            } else {
                Toast.makeText(activity, "本地没有广告", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(6);
        }

    }

    /**
     * 播放插图广告
     */
    public void playInterImgAD(Activity activity) {
        try {
            if (null != mInterAd) {
                mInterAd.showAd();
            } else {
                Toast.makeText(activity, "本地没有广告", Toast.LENGTH_SHORT).show();
                handler.sendEmptyMessage(6);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // As in the other play methods, an exception while showing becomes code 6.
            handler.sendEmptyMessage(6);
        }

    }
}
