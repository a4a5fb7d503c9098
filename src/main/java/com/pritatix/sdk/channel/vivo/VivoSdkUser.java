/*
 * Adapts the vivo union SDK to the ChannelSdkBase flow for login, payment, logout, quit and role
 * reporting. init registers a vivo account callback; when vivo reports a login, it fetches
 * real-name info, adds age and adult status to the verify parameters, and calls loginVerify, whose
 * result sets the static uid. For the game "wd", init also reads install-channel info and turns on
 * vivo push, and the outcome decides whether setAlias binds the uid as a push alias. Payment has
 * two steps: doSdkPay builds a server order into a Bundle, and doChannelPay reads the same keys to
 * call payV2. Outcomes go out as mHandler message codes 5 to 8 or through loginFailNotify.
 */
package com.pritatix.sdk.channel.vivo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.ChannelSdkBase;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PreferencesUtil;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Vivo sdk 对接适配
 */


public class VivoSdkUser extends ChannelSdkBase {

    /**
     * Static, so it is shared by every instance. It is written by each verified login and read by
     * levelUpReport; until a login verifies it is null, and the report then carries "uid=null".
     */
    private static String uid;
    /**
     * Set only by the turnOnPush callback for game "wd"; it stays false for other games, so
     * setAlias never binds there.
     */
    private boolean mNeedRegisterPush;
    /**
     * Filled asynchronously by getChannelInfo. If a login finishes before that callback,
     * "channelInfo" is put into the verify params as null.
     */
    private String mChannelInfo;

    public VivoSdkUser(Activity activity, String strAppId) {
        super(activity, strAppId);
    }


    @Override
    public void init(Callable<Boolean> callable) {
        // Runs before every other vivo call in init.
        VivoUnionSDK.onPrivacyAgreed(mActivity);
        // This check calls equals on mGame, so mGame must be non-null here; the later checks use
        // "wd".equals(mGame) instead.
        if (mGame.equals("wd")) {
            VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                @Override
                public void onReadResult(String channelInfo) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "vivo获取安装来源信息" + channelInfo);
                    mChannelInfo = channelInfo;
                }
            });
            // A failed initialize is only printed; turnOnPush below still runs.
            try {
                PushClient.getInstance(mActivity).initialize();
            } catch (VivoPushException e) {
                e.printStackTrace();
            }
            PushClient.getInstance(mActivity).turnOnPush(new IPushActionListener() {

                @Override
                public void onStateChanged(int i) {
                    // Only state 0 enables alias binding in setAlias. A login that verifies before
                    // this callback fires skips binding.
                    if (i == 0) {
                        mNeedRegisterPush = true;
                        BaseUtil.d("VivoSdkUser", "初始化成功");
                    } else {
                        mNeedRegisterPush = false;
                        BaseUtil.d("VivoSdkUser", "初始化失败:" + i);
                    }
                }
            });
        }
        // Every vivo login, logout and cancel after this point reaches the handlers registered
        // here.
        VivoUnionSDK.registerAccountCallback(mActivity,
                new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String username, final String openId, final String accessToken) {
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "vivo->登录回调");
                        // openId, not username, keys the cached real-name data below, so each vivo
                        // account keeps its own cache.
                        final Map<String, Object> paramsMap = getVerifyParams();
                        paramsMap.put("access_token", accessToken);

                        VivoUnionSDK.getRealNameInfo(mActivity, new VivoRealNameInfoCallback() {
                            @Override
                            public void onGetRealNameInfoSucc(boolean realNameInfo, int age) {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "vivo->登录回调 实名接口回调Succ");
                                // Verified and age 17 gives "0", verified and age 18 gives "1",
                                // and unverified gives "2" whatever the age.
                                String realNameStatus;
                                if (realNameInfo) {
                                    if (age < 18) {
                                        realNameStatus = "0";
                                    } else {
                                        realNameStatus = "1";
                                    }
                                } else {
                                    realNameStatus = "2";
                                }
                                // Both branches put "isSupportAuth" 1, so the verify request
                                // always carries it.
                                paramsMap.put("isSupportAuth", 1);
                                paramsMap.put("age", age);
                                paramsMap.put("realNameStatus", realNameStatus);
                                if ("wd".equals(mGame)) {
                                    paramsMap.put("channelInfo", mChannelInfo);
                                }
                                // Both branches use the same onLoginVerify body, which turns the
                                // verified user map into the "userId" Bundle and binds the push
                                // alias.
                                loginVerify(loginFormat(paramsMap),
                                        new IChannelLoginData() {

                                            @Override
                                            public Bundle onLoginVerify(Map<String, String> baseUser) {
                                                Bundle bundle = new Bundle();
                                                // Falls back to "userId" when "uid" is missing or
                                                // empty; for example, {userId:"42"} gives uid "42".
                                                // This overwrites the static uid.
                                                uid = baseUser.get("uid");
                                                if (TextUtils.isEmpty(uid)) {
                                                    uid = baseUser.get("userId");
                                                }
                                                bundle.putString("userId", uid);
                                                setAlias(uid);
                                                return bundle;
                                            }
                                        }

                                );
                                // Caches status and age per openId only when vivo reports the user
                                // as verified, so the failure path below can reuse them.
                                if (realNameInfo) {
                                    PreferencesUtil.savePreferences(mActivity, openId, "adult", realNameStatus);
                                    PreferencesUtil.savePreferences(mActivity, openId, "age", String.valueOf(age));
                                }
                            }

                            @Override
                            public void onGetRealNameInfoFailed() {
                                BaseUtil.logDebugMsg(ConstantUtil.TAG, "vivo->登录回调 实名接口回调Failed");
                                paramsMap.put("isSupportAuth", 1);
                                // Reads the values cached by an earlier successful lookup for the
                                // same openId.
                                String realNameStatus = PreferencesUtil.getPreferences(mActivity, openId, "adult");
                                String age = PreferencesUtil.getPreferences(mActivity, openId, "age");
                                // If either cached value is missing, both fall back to unverified:
                                // status "2" and age "0".
                                if (TextUtils.isEmpty(realNameStatus) || TextUtils.isEmpty(age)) {
                                    realNameStatus = "2";
                                    age = "0";
                                }
                                // Cached ages are written with String.valueOf(int), so they parse
                                // back as numbers; putting an Integer keeps the type the success
                                // path uses.
                                paramsMap.put("age", Integer.valueOf(age));
                                paramsMap.put("realNameStatus", realNameStatus);
                                if ("wd".equals(mGame)) {
                                    paramsMap.put("channelInfo", mChannelInfo);
                                }
                                loginVerify(loginFormat(paramsMap),
                                        new IChannelLoginData() {

                                            @Override
                                            public Bundle onLoginVerify(Map<String, String> baseUser) {
                                                Bundle bundle = new Bundle();
                                                uid = baseUser.get("uid");
                                                if (TextUtils.isEmpty(uid)) {
                                                    uid = baseUser.get("userId");
                                                }
                                                bundle.putString("userId", uid);
                                                setAlias(uid);
                                                return bundle;
                                            }
                                        }

                                );
                            }
                        });

                    }

                    @Override
                    public void onVivoAccountLogout(int code) {
                        // Uses the same message code 7 as doSdkLogout, so a logout started by vivo
                        // and one started by the game end the same way.
                        mHandler.sendEmptyMessage(7);
                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        // Cancellation is reported with code -2.
                        loginFailNotify(-2, "登录授权取消");
                    }
                });
        if (callable != null) {
            callable.call(true);
        }
    }


    /**
     * Does nothing unless the push callback reported state 0.
     */
    private void setAlias(String uid) {
        if (!mNeedRegisterPush) {
            BaseUtil.d("VivoSdkUser", "不需要注册推送");
            return;
        }
        PushClient.getInstance(mActivity).bindAlias(uid, new IPushActionListener() {
            @Override
            public void onStateChanged(int i) {
                // A non-zero state from bindAlias is only logged.
                if (i != 0) {
                    BaseUtil.d("VivoSdkUser", "设置别名异常[" + i + "]");
                } else {
                    BaseUtil.d("VivoSdkUser", "设置别名成功");
                }
            }
        });
    }

    @Override
    public void doSdkLogin(IPritaTixCallback lsrLogin) {
        // Each do* method overwrites this shared callback field, so only the latest caller's
        // callback is kept.
        mIPritaTixCallback = lsrLogin;
        VivoUnionSDK.login(mActivity);

    }


    @Override
    public void doSdkLogout(IPritaTixCallback lsrLogout) {
        mIPritaTixCallback = lsrLogout;
        // Does not call vivo; it only posts message 7.
        mHandler.sendEmptyMessage(7);
    }


    @Override
    public void doSdkQuit(IPritaTixCallback lsrLogout) {
        mIPritaTixCallback = lsrLogout;
        // Cancel is ignored; only confirm posts message 8.
        VivoUnionSDK.exit(mActivity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
            }

            @Override
            public void onExitConfirm() {
                mHandler.sendEmptyMessage(8);
            }
        });

    }


    @Override
    public void doSdkPay(String strOrderInfo, IPritaTixCallback lsrCallback) {
        mIPritaTixCallback = lsrCallback;

        Map<String, Object> infoMap = getPayParams(strOrderInfo);
        // If "userId" is absent, String.valueOf turns null into the text "null".
        final String userId = String.valueOf(infoMap.get("userId"));

        generateOrder(payFormat(infoMap), new IChannelPayData() {

            @Override
            public Bundle onGenerateOrder(Map<String, String> retMap) {
                Bundle bundle = new Bundle();
                // These key names are the ones doChannelPay reads. The server fields are renamed:
                // orderAmount becomes amount, cpOrderNumber becomes transNo, and vivoSignature
                // becomes accessKey.
                bundle.putString("appId", retMap.get("appId"));
                bundle.putString("amount", retMap.get("orderAmount"));
                bundle.putString("transNo", retMap.get("cpOrderNumber"));
                bundle.putString("accessKey", retMap.get("vivoSignature"));
                bundle.putString("notifyUrl", retMap.get("notifyUrl"));
                bundle.putString("productName", retMap.get("productName"));
                bundle.putString("productDesc", retMap.get("productDesc"));
                bundle.putString("userId", userId);
                return bundle;
            }
        });
    }


    @Override
    public void doChannelPay(Bundle orderInfo) {
        String productName = orderInfo.getString("productName");
        String productDesc = orderInfo.getString("productDesc");
        String amount = orderInfo.getString("amount");
        String accessKey = orderInfo.getString("accessKey");
        String appId = orderInfo.getString("appId");
        String transNo = orderInfo.getString("transNo");
        String userId = orderInfo.getString("userId");
        String notifyUrl = orderInfo.getString("notifyUrl");


        // 调用支付接口
        VivoPayInfo info = new VivoPayInfo.Builder()
                .setAppId(appId).setCpOrderNo(transNo).setOrderAmount(amount).setProductDesc(productDesc)
                .setProductName(productName).setNotifyUrl(notifyUrl).setVivoSignature(accessKey)
                .setExtUid(userId).build();
        VivoUnionSDK.payV2(mActivity, info, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(int i, OrderResultInfo orderResultInfo) {
                // Result 0 posts message 5; any other code posts message 6.
                if(i == 0) {
                    mHandler.sendEmptyMessage(5);
                }else {
                    mHandler.sendEmptyMessage(6);
                }
            }
        });

    }

    @Override
    public void loginReport(String strLoginData) {
        try {
            // optString gives "" for absent keys. A JSON parse error is caught and logged, and
            // nothing is reported.
            JSONObject jsonObject = new JSONObject(strLoginData);
            String roleId = jsonObject.optString("roleId");
            String roleLevel = jsonObject.optString("roleLevel");
            // The game's zoneId is sent as vivo's service-area id.
            String serviceAreaID = jsonObject.optString("zoneId");
            String roleName = jsonObject.optString("roleName");
            String zoneName = jsonObject.optString("zoneName");
            // Argument order: roleId, roleLevel, roleName, service-area id, zoneName.
            VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(roleId, roleLevel, roleName, serviceAreaID, zoneName);
            VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "登录上报[roleId=" + roleId + "|roleLevel=" + roleLevel + "|serviceAreaID=" + serviceAreaID + "|roleName=" + roleName + "|zoneName=" + zoneName);
        } catch (Exception jse) {
            jse.printStackTrace();
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "登录上报数据解析异常");
        }
    }

    @Override
    public void levelUpReport(String strLevelData) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "levelUp-->" + strLevelData);

        try {
            // Only game "wd" sends this report; other games return after the debug log.
            if(!"wd".equals(mGame)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(strLevelData);
            String zoneId = jsonObject.optString("zoneId");
            String zoneName = jsonObject.optString("zoneName");
            String roleId = jsonObject.optString("roleId");
            String roleName = jsonObject.optString("roleName");
            // roleCTime is in seconds and is multiplied to milliseconds; for example, 1000 becomes
            // 1,000,000 ms. A missing value gives 0, which formats as the epoch.
            String lvTime = DateUtil.getTimeFormat(new Date(jsonObject.optLong("roleCTime") * 1000), "yyyyMMddHHmmss");
            String roleLevel = jsonObject.optString("roleLevel");
            String roleLevelDesc = "升级到" + roleLevel + "级";
            String date = DateUtil.getTimeFormat(new Date(), "yyyyMMddHHmmss");

            final StringBuilder param = new StringBuilder();
            // Role and zone strings are URL-encoded as UTF-8. uid, the two timestamps, channelNo
            // and game are appended as they are, and balance, pay amount and online time are fixed
            // at 0.
            param.append("version=1.0.0")
                    .append("&signMethod=MD5")
                    .append("&uid=" + uid)
                    .append("&serviceAreaId=" + URLEncoder.encode(zoneId, "UTF-8"))
                    .append("&serviceAreaName=" + URLEncoder.encode(zoneName, "UTF-8"))
                    .append("&roleId=" + URLEncoder.encode(roleId, "UTF-8"))
                    .append("&roleName=" + URLEncoder.encode(roleName, "UTF-8"))
                    .append("&roleCTime=" + lvTime)
                    .append("&roleGrade=" + URLEncoder.encode(roleLevel, "UTF-8"))
                    .append("&roleGradeDesc=" + URLEncoder.encode(roleLevelDesc, "UTF-8"))
                    .append("&roleGradeUTime=" + date)
                    .append("&balance=0&totalPayAmount=0&totalOnlineTime=0")
                    .append("&channelNo=" + mChannelNo)
                    .append("&game=" + mGame);
            // The POST runs on a new thread because Android forbids network calls on the main
            // thread. Its result is only logged.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    String result = HttpUtils.post(SdkConfigManager.getInstanse().getLoginUrl() + SdkConfigManager.getInstanse().getUrlApi("report"), param.toString());
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "report result->" + result);
                }
            }).start();

        } catch (Exception e) {
        }
    }


}
