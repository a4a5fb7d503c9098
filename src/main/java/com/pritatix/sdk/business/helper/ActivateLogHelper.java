/*
 * Reports an app activation once, guarded by a flag in shared preferences: the first call that
 * finds the flag at 0 sends an activation event to the monitoring log and to ShushuLogHelper, at
 * once or after a delay. A single shared instance is built lazily through a holder class, and its
 * constructor may replace the 3000 ms default delay with the activateLog plug setting. The flag is
 * set to 1 before the reports go out.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Map;

/**
 * 激活日志上报
 */
public class ActivateLogHelper {
    private static final String LOGMONITOR_ACTIVATE_TYPE = "1";
    private static final long DELAY_TIME = 3000;
    private long mDelayTime = DELAY_TIME;



    public ActivateLogHelper() {
        try {
            Map<String, Object> plugConfig = SdkConfigManager.getInstanse().getPlugConfig("activateLog");
            String delayTime = String.valueOf(plugConfig.get("delayTime"));
            if (!PreCheck.isAnyBlankOrNull(delayTime)){
                // A missing key gives the text "null", which parseLong rejects; the exception is
                // caught and the delay stays at 3000 ms.
                mDelayTime = Long.parseLong(delayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static ActivateLogHelper getInstance() {
        return ActivateLogHolder.INSTANCE;
    }

    private static class ActivateLogHolder {
        private static final ActivateLogHelper INSTANCE = new ActivateLogHelper();
    }

    public void Activate(Context context, boolean delay) {
        try {
            Object activeTime = SharedPreferencesUtil.get(context, "activate_report_file", "activate_reported_type", 0);
            if ((int) activeTime == 0) {
                if (delay) {
                    // A Handler made with no arguments posts to the calling thread's Looper, so a
                    // delayed call has to come from a thread that has one.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doActivate(context);
                        }
                    }, mDelayTime);
                }else{
                    doActivate(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doActivate(Context context) {
        try {
            // Setting the flag first means later calls see 1 and skip, even when the reports below
            // fail.
            SharedPreferencesUtil.put(context, "activate_report_file", "activate_reported_type", 1);
            String game = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
            String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
            // 激活验证回调接口
            ExceptionReportUtil.eventLog((Activity) context, true, LOGMONITOR_ACTIVATE_TYPE, "", game, channel);
            // 数数激活验证回调接口
            ShushuLogHelper.getInstance().activateReport((Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
