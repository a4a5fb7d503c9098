/*
 * Posts an event to the log monitor's eventLog endpoint as a form. The form carries the caller's
 * type, message, game and channel plus device and app fields, and is sent either on a new thread
 * or on the calling one.
 */
package com.pritatix.sdk.util;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件日志上报到 logmonitor
 */
public class ExceptionReportUtil {

    /**
     * All fields are gathered on the calling thread before any sending, so the activity must be
     * usable at call time.
     */
    public static void eventLog(Activity activity, boolean async, String type, String msg, String game, String channel) {
        final String url = SdkConfigManager.getInstanse().getLogmonitorUrl() + SdkConfigManager.getInstanse().getUrlApi("eventLog");
        final Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("msg", msg);
        params.put("game", game);
        params.put("channel", channel);
        params.put("deviceId", PhoneUtil.getAndroidId(activity));
        params.put("oaid", SdkConfigManager.getInstanse().getOaid());
        params.put("version", ApkUtil.getVersionName(activity));
        params.put("packageName", activity.getPackageName());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String result = HttpUtils.post(url, params);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "eventLog " + params.get("type") + " result->" + result);
            }
        };
        // async true starts a new thread. false blocks the caller until HttpUtils.post returns,
        // and failures show up only as NET_ERROR text in the log.
        if (async) {
            new Thread(task).start();
        } else {
            task.run();
        }
    }
}
