/*
 * Holds the log tag that SDK classes pass to the BaseUtil log methods.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {
    public static final String TAG = "com.pritatix.sdk";
}
