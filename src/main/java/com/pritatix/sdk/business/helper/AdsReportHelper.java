/*
 * Sends custom ad events as signed JSON to the ads service and answers the caller through a
 * Callable with a JSON string holding status "1" on success or "2" on failure, plus a msg.
 * reportDiyEvent checks the on/off switch, has getParams build and sign the request body, then
 * hands it to postReport, which posts asynchronously and retries when the reply carries the
 * network-error text. The single shared instance reads the game, channel, switch and report path
 * once, when it is built. hmacSha1 and bytesToHex produce the uppercase hex HMAC that getParams
 * lowercases.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * ads自定义上报接口
 */
public class AdsReportHelper {
    private static final String ADS_DIY_REPORT_API = "/api/event_log/push";
    /**
     * The HMAC key passed to hmacSha1 for every request; it is a compile-time constant, not read
     * from config.
     */
    private static final String ADS_API_SIGN = "YOUR_ADS_API_SIGN";
    private String mGame;
    private String mChannel;
    private String mAdsReportUrl;
    private boolean mSwitch=true;
    /**
     * Retries for each report; every report in flight counts its own.
     */
    private static final int TIMES_PUSH = 3;

    public AdsReportHelper() {
        try {
            mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            mChannel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            // The default path is set before the config lookup, so it survives if that lookup
            // throws.
            mAdsReportUrl = ADS_DIY_REPORT_API;
            Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("adsReport");
            String switchValue = String.valueOf(plugConfig.get("switch"));
            if (PreCheck.isNoneBlankOrNull(switchValue)) {
                // Only the exact text "0" turns reporting off; a missing key or any other value
                // leaves it on.
                if (switchValue.equals("0")) {
                    mSwitch = false;
                }
            }
            String reportUrl = String.valueOf(plugConfig.get("reportUrl"));
            if (PreCheck.isNoneBlankOrNull(reportUrl)){
                mAdsReportUrl = reportUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdsReportHelper getInstance() {
        return AdsReportHolder.INSTANCE;
    }

    private static class AdsReportHolder {
        private static final AdsReportHelper INSTANCE = new AdsReportHelper();
    }

    /**
     * 自定义事件上报接口
     */
    public void reportDiyEvent(Activity activity, String json, Callable callable) {
        try {
            // When switched off the caller still gets a "2" answer, and no request is made.
            if (!mSwitch){
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "ads上报开关已关闭");
                callBack("2","配置开关已关闭",callable);
                return;
            }
            Map adsParams = getParams(activity, json);
            // getParams returns null when eventName, eventType or the sign is blank, and an empty
            // map when the input JSON fails to parse before anything is put.
            if (adsParams == null || adsParams.isEmpty()) {
                callBack("2","处理参数失败，请检查是否传入必填参数",callable);
                return;
            }
            // The check below retries while the count left is 3, 2 or 1, so one report makes at
            // most four requests.
            postReport(JsonUtil.getInstance().toJson(adsParams),callable, TIMES_PUSH);
        } catch (Exception e) {
            e.printStackTrace();
            callBack("2","上报自定义事件出现异常", callable);
        }
    }

    private void postReport(String json, Callable callable, final int timesPush) {
        // The full address is the ads base URL from SdkConfigManager followed by mAdsReportUrl,
        // which is the default path unless the adsReport plug set reportUrl.
        HttpUtils.asyncPostJson(SdkConfigManager.getInstanse().getAdsUrl() + mAdsReportUrl, json, new Callable<String>() {
            @Override
            public void call(String data) {
                try {
                    // A retry is chosen by looking for this message text in the reply, not by an
                    // HTTP status; the retry reuses the same body, so its timestamp and sign are
                    // unchanged.
                    if (data.contains("您当前网络不佳，请稍后再试")){
                        if (timesPush < 1) {
                            callBack("2","网络异常",callable);
                            BaseUtil.logDebugMsg(ConstantUtil.TAG, "ads  report fail :网络异常");
                            return;
                        }else {
                            // 网络异常时重试
                            postReport(json,callable, timesPush - 1);
                            return;
                        }
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    // Both keys must exist; getString throws if either is missing, which lands in
                    // the catch below as a processing failure.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if ("0".equals(status)) {
                        callBack("1","上报成功", callable);
                    } else {
                        // A server status other than "0" is passed on as failure, e.g. status "5"
                        // with message "bad sign" becomes msg "bad sign(5)".
                        callBack("2",message+"("+status+")",callable);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack("2","处理服务端返回参数异常",callable);
                }
            }
        });
    }

    private void callBack(String status, String msg, Callable callable) {
        try {
            JSONObject object = new JSONObject();
            object.put("status",status);
            object.put("msg",msg);
            if (callable!=null) {
                callable.call(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map getParams(Activity activity, String json) {
        Map params = new HashMap();
        try {
            Map args = JsonUtil.getInstance().fromJson(json, Map.class);
            String eventName = String.valueOf(args.get("eventName"));
            String eventType = String.valueOf(args.get("eventType"));
            if (PreCheck.isAnyBlankOrNull(eventName, eventType)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "请传入必填参数eventName，eventType");
                return null;
            }
            String gameType = "1";
            // The signed text covers only these four values, in this order; for eventName login,
            // eventType 1 and game g it is "eventName=login&eventType=1&gameCode=g&gameType=1".
            StringBuffer sb = new StringBuffer();
            sb.append("eventName=").append(eventName).append("&")
                    .append("eventType=").append(eventType).append("&")
                    .append("gameCode=").append(mGame).append("&")
                    .append("gameType=").append(gameType);
            // 生成sign，签名secret串为默认值
            String sign = hmacSha1(sb.toString(), ADS_API_SIGN).toLowerCase();
            // hmacSha1 returns an empty string on failure, which this check turns into a null
            // result.
            if (PreCheck.isAnyBlankOrNull(sign)) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "获取签名sign失败");
                return null;
            }
            params.put("sign", sign);
            // Caller fields are copied after the first sign put, so the puts that follow overwrite
            // any caller values for gameType, gameCode, sign and channel; the second sign put
            // keeps the computed sign in place.
            params.putAll(args);
            params.put("gameType", Integer.parseInt(gameType));
            params.put("gameCode", mGame);
            params.put("sign",sign);
            params.put("channel",mChannel);
            //客户端版本号
            params.put("clientVer", ApkUtil.getVersionName(activity));
            //机型厂商
            params.put("brand",PhoneUtil.getDeviceBrand());
            //游戏包名
            params.put("packageName",activity.getPackageName());
            // 获取当前渠道标识
            String media = PropertiesUtil.getPropertiesValue("media");
            // An empty or missing media property falls back to channelType.
            if (media == null || "".equals(media)) {
                media = PropertiesUtil.getPropertiesValue("channelType");
            }
            params.put("media",media);

            String osv = PhoneUtil.getOsVersion();//操作系统
            String model = PhoneUtil.getDeviceMODEL(); //设备的型号
            String imei = "";
            String mac = "";
            if ("wd".equals(mGame)) {
                // 获取 mac
                mac = PhoneUtil.getLocalMacAddressFromWifiInfo(activity);
                 // 设备号
                imei = PhoneUtil.getWdImei(activity);
            }else {
                // 设备号
                imei = PhoneUtil.getImei(activity);
                // 获取 mac
                mac = PhoneUtil.getMac(activity);

            }

            String oaid = SdkConfigManager.getInstanse().getOaid();
            String androidID = PhoneUtil.getAndroidId(activity);

            params.put("osVer", AesUtil.aesEncrypt(osv));
            params.put("ua", AesUtil.aesEncrypt(osv));
            params.put("terminInfo", AesUtil.aesEncrypt(model));
            params.put("imei", AesUtil.aesEncrypt(imei));
            params.put("mac", AesUtil.aesEncrypt(mac));
            params.put("oaid", AesUtil.aesEncrypt(oaid));
            params.put("androidId", AesUtil.aesEncrypt(androidID));
            // 获取时间戳
            Date date = new Date();
            String timestamp = String.valueOf(date.getTime());
            params.put("timestamp", timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * 获取签名串
     *
     * @param data   需要签名的字符串
     * @param secret 密钥
     */
    public static String hmacSha1(String data, String secret) {
        try {
            byte[] keyBytes = secret.getBytes();
            SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(data.getBytes());
            // HMAC-SHA1 gives 20 bytes, which become 40 uppercase hex characters.
            String hexBytes = bytesToHex(rawHmac);
            if (!PreCheck.isAnyBlankOrNull(hexBytes)) {
                return hexBytes;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including a null key or data, ends here with an empty string rather than
        // null.
        return "";
    }

    /**
     * bytes转换为hex
     */
    public static String bytesToHex(byte[] bytes) {
        try {
            final char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF turns the signed byte into 0 to 255; byte 0xAB is -85, becomes
                // 171, whose high nibble 10 gives 'A' and low nibble 11 gives 'B'. Without the
                // mask, -85 >>> 4 is a large number and the array index would fail.
                int v = bytes[i] & 0xFF;
                hexChars[i * 2] = hexArray[v >>> 4];
                hexChars[i * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when bytes is null, through the caught exception, so the caller gets null rather
        // than an empty string.
        return null;
    }
}
