/*
 * String-only front for SharedPreferencesUtil. The "" default sends get down its string branch, so
 * a missing key reads as "".
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 字符串偏好存取
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String file, String key, String value) {
        SharedPreferencesUtil.put(context, file, key, value);
    }

    /** 不存在时返回 "" */
    public static String getPreferences(Context context, String file, String key) {
        return (String) SharedPreferencesUtil.get(context, file, key, "");
    }
}
