/*
 * Reads this app's versionName from PackageManager and returns "" when the lookup throws.
 */
package com.pritatix.sdk.util;

import android.content.Context;

public class ApkUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
