/*
 * Resolves a string resource from its name at runtime.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class ResUtil {

    /** 按名称读取字符串资源 */
    public static String getString(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getResources().getString(id);
    }
}
