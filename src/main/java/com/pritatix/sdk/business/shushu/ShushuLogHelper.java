/*
 * Sends analytics events as JSON to the serverUrl of the shushu plugin config. The report methods
 * remember the latest non-null activity as context, and login sets the account id. Every event
 * goes through send, which builds an envelope holding appId, accountId, a device id from that
 * context, the event name, a millisecond timestamp and the properties. send then posts it
 * asynchronously and logs the reply.
 */
package com.pritatix.sdk.business.shushu;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;

import org.json.JSONObject;

import java.util.Map;

/**
 * 数数统计：事件以 JSON 发送到 shushu 插件的 serverUrl
 */
public class ShushuLogHelper {
    private Context mContext;
    private String mAccountId = "";

    public static ShushuLogHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final ShushuLogHelper INSTANCE = new ShushuLogHelper();
    }

    public void initShushu(Activity activity) {
        // Stores the context used later for distinctId; the log line only shows the configured
        // serverUrl.
        mContext = activity;
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "数数初始化，serverUrl：" + SdkConfigManager.getInstanse().getPlugConfig("shushu").get("serverUrl"));
    }

    public void activateReport(Activity activity) {
        keep(activity);
        send("activate", new JSONObject());
    }

    public void clickReport(Activity activity, String name) {
        keep(activity);
        try {
            send("click", new JSONObject().put("name", name));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void viewReport(Activity activity, String name, String extra) {
        keep(activity);
        try {
            send("view", new JSONObject().put("name", name).put("extra", extra));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void login(String accountId) {
        mAccountId = accountId;
    }

    public void track(String eventName, JSONObject properties) {
        // A null properties object is replaced by an empty one, so the envelope always has a
        // properties field.
        send(eventName, properties == null ? new JSONObject() : properties);
    }

    private void keep(Activity activity) {
        if (activity != null) {
            mContext = activity;
        }
    }

    private void send(String event, JSONObject properties) {
        // The config is looked up for each event, so fields merged later by initConfig apply to
        // later events. When serverUrl is blank, the event is dropped with a log entry.
        Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("shushu");
        String url = String.valueOf(config.get("serverUrl"));
        if (PreCheck.isAnyBlankOrNull(url)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "数数未配置serverUrl，事件未发送：" + event);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("appId", String.valueOf(config.get("appId")));
            // accountId stays an empty string until login is called. distinctId is empty when no
            // context was ever stored.
            json.put("accountId", mAccountId);
            json.put("distinctId", mContext == null ? "" : PhoneUtil.getAndroidId(mContext));
            json.put("event", event);
            json.put("time", System.currentTimeMillis());
            json.put("properties", properties);
            HttpUtils.asyncPostJson(url, json.toString(), new Callable<String>() {
                @Override
                public void call(String result) {
                    // The anonymous class can use event because the parameter is never reassigned,
                    // which makes it effectively final.
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "数数上报 " + event + " 结果：" + result);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
