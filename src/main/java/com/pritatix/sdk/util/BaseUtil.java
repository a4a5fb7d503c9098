/*
 * Logging wrappers around android.util.Log, a process-wide fast-click throttle, and a check for
 * the official channel number.
 */
package com.pritatix.sdk.util;

import android.util.Log;

/**
 * 日志与通用判断
 */
public class BaseUtil {
    /** SDK 自有(官方)渠道号，本渠道包不是 */
    public static final String OFFICIAL_CHANNEL_NO = "100000";
    /** 两次点击的最短间隔(毫秒) */
    private static final long FAST_CLICK_INTERVAL = 1000;
    /**
     * Shared by every isFastClick caller, so taps on different buttons throttle each other. Its
     * start value of 0 makes the first call return false.
     */
    private static long lastClickTime = 0;

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /** 距上次调用不足间隔时返回 true */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        // Updated even when the call is judged fast, so after the first call, taps every 600 ms
        // keep returning true.
        lastClickTime = now;
        return fast;
    }

    public static boolean isOfficial(String channelNo) {
        return OFFICIAL_CHANNEL_NO.equals(channelNo);
    }
}
