package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 字符串偏好存取
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** 不存在时返回 "" */
    public static String getPreferences(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }
}
