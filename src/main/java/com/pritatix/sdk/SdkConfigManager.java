/*
 * Holds the SDK configuration in one process-wide singleton. loadLocalSdkConfig fills it from a
 * bundled JSON asset. initConfig then posts game, channel and package to the config endpoint and
 * overlays every non-null field the server returns. Name lookups over the plugs and urlApis arrays
 * give plugin settings and API paths to other helpers, and the getters expose base URLs and
 * runtime values such as the OAID. initConfig builds its request URL from the config it holds at
 * that moment, so a prior local load is what supplies that login URL and config path.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK 配置：本地 assets 配置 + 服务端下发配置，以及运行期的公共数据
 */
public class SdkConfigManager {
    /**
     * Starts as an empty SdkConfig and is only ever replaced by a non-null parse result, so
     * getters never meet a null holder; merge patches it field by field.
     */
    private SdkConfig mSdkConfig = new SdkConfig();
    private Activity mActivity;
    /**
     * Initial OAID value, returned by getOaid until setMoaid replaces it.
     */
    private String mOaid = "lt_init_oaid_memory_value";
    private int mOaidCode;
    private long mInitTime;
    private boolean mDarkMode;
    private Boolean mSupportOversea;
    private Map<String, String> mAppInfo;

    /**
     * Lazy holder singleton: the JVM creates INSTANCE when Holder is first initialised, on the
     * first call, and class initialisation makes that creation thread-safe.
     */
    public static SdkConfigManager getInstanse() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SdkConfigManager INSTANCE = new SdkConfigManager();
    }

    /**
     * 读取 assets/pritatix_config.json
     */
    public void loadLocalSdkConfig(Context context) {
        // try-with-resources closes the asset stream. The loop copies 4096-byte chunks until read
        // returns -1, so the whole file is buffered before it is decoded as UTF-8.
        try (InputStream in = context.getAssets().open("pritatix_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            SdkConfig config = JsonUtil.getInstance().fromJson(out.toString("UTF-8"), SdkConfig.class);
            // A null parse result keeps the previous config. Any I/O or parse exception is only
            // logged, so a missing asset leaves the default or earlier config in place.
            if (config != null) {
                mSdkConfig = config;
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "本地sdk配置读取失败：" + e);
        }
    }

    /**
     * 向服务端获取最新配置，cb 在主线程收到 1（可继续）或 2（包名异常）
     */
    public void initConfig(final Activity activity, final Callable<Integer> cb) {
        // Remembered for helpers such as SocketHelper, which read it later through getActivity.
        mActivity = activity;
        Map<String, String> params = new LinkedHashMap<>();
        params.put("game", getGame());
        params.put("channelNo", getChannelNo());
        params.put("packageName", activity.getPackageName());
        // The endpoint is the login base URL plus the config path from urlApis. getUrlApi gives an
        // empty string when that entry is missing, which leaves just the base URL.
        HttpUtils.asyncPost(getLoginUrl() + getUrlApi("config"), HttpUtils.formBody(params), new Callable<String>() {
            @Override
            public void call(String result) {
                // Defaults to 1, so network errors, unparsable bodies and unknown statuses all let
                // startup go on with the local config; only status 2 yields 2. Example:
                // {"status":1,"data":{...}} merges data and passes 1, while {"status":2} passes 2.
                int code = 1;
                try {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "sdk配置结果：" + result);
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    if (status == 1 && json.optJSONObject("data") != null) {
                        merge(JsonUtil.getInstance().fromJson(json.getJSONObject("data").toString(), SdkConfig.class));
                    } else if (status == 2) {
                        code = 2;
                    }
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "sdk配置获取失败，使用本地配置：" + e);
                }
                // Sits outside the try, so cb runs once per response even when parsing throws.
                cb.call(code);
            }
        });
    }

    // 服务端下发的非空字段覆盖本地配置
    private void merge(SdkConfig remote) throws IllegalAccessException {
        if (remote == null) {
            return;
        }
        // Reflection over every declared field of SdkConfig, private ones included through
        // setAccessible. A remote null never overwrites a local value, so the server can send
        // partial configs. Nested objects and arrays are assigned as whole references, not merged.
        for (Field field : SdkConfig.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = field.get(remote);
            if (value != null) {
                field.set(mSdkConfig, value);
            }
        }
    }

    /**
     * 插件配置（value 为 JSON 对象），不存在时为空 Map
     */
    public Map<String, Object> getPlugConfig(String name) {
        // The named plug's value is a JSON object string parsed into a Map. A missing name, a
        // parse failure or a null result all give a fresh empty HashMap, so callers can call get
        // without a null check.
        String value = findValue(mSdkConfig.getPlugs(), name);
        if (value != null) {
            try {
                Map<String, Object> map = JsonUtil.getInstance().fromJson(value, Map.class);
                if (map != null) {
                    return map;
                }
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件配置解析失败：" + name);
            }
        }
        return new HashMap<String, Object>();
    }

    /**
     * Returns an empty string when the name is absent, so joining it to a base URL never adds the
     * text null.
     */
    public String getUrlApi(String name) {
        String value = findValue(mSdkConfig.getUrlApis(), name);
        return value == null ? "" : value;
    }

    /**
     * Linear scan that returns the value of the first entry whose name matches. Null entries are
     * skipped, and a null array or no match gives null. name must not be null, because equals is
     * called on it.
     */
    private static String findValue(SdkConfig.Config[] configs, String name) {
        if (configs != null) {
            for (SdkConfig.Config config : configs) {
                if (config != null && name.equals(config.getName())) {
                    return config.getValue();
                }
            }
        }
        return null;
    }

    public SdkConfig getSdkConfig() { return mSdkConfig; }
    public Activity getActivity() { return mActivity; }
    public String getChannelNo() { return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE); }
    public String getGame() { return PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME); }

    public String getLoginUrl() { return mSdkConfig.getLoginUrl(); }
    public String getPayUrl() { return mSdkConfig.getPayUrl(); }
    public String getKernelUrl() { return mSdkConfig.getKernelUrl(); }
    public String getLogmonitorUrl() { return mSdkConfig.getLogmonitorUrl(); }
    public void setLogmonitorUrl(String url) { mSdkConfig.setLogmonitorUrl(url); }
    public String getAdsUrl() { return mSdkConfig.getAdsUrl(); }
    public void setAdsUrl(String url) { mSdkConfig.setAdsUrl(url); }
    public String getMemberUrl() { return mSdkConfig.getMemberUrl(); }
    public void setMemberUrl(String url) { mSdkConfig.setMemberUrl(url); }
    public String getHelpUrl() { return mSdkConfig.getHelpUrl(); }
    public String getSurveyUrl() { return mSdkConfig.getSurveyUrl(); }
    public void setSurveyUrl(String url) { mSdkConfig.setSurveyUrl(url); }

    public String getOaid() { return mOaid; }
    public void setMoaid(String oaid) { mOaid = oaid; }
    public void setOaidCode(int oaidCode) { mOaidCode = oaidCode; }
    public void setInitTime(long initTime) { mInitTime = initTime; }
    public void setDarkMode(boolean darkMode) { mDarkMode = darkMode; }
    public void setSupportOversea(Boolean supportOversea) { mSupportOversea = supportOversea; }
    public void setAppInfo(Map<String, String> appInfo) { mAppInfo = appInfo; }
}
