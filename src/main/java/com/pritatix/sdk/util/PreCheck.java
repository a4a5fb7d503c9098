/*
 * Blank checks over varargs strings, where one failing value makes the whole set fail.
 * isAnyBlankOrNull adds the literal text "null", in any case and after trimming, to the failures.
 */
package com.pritatix.sdk.util;

/**
 * 字符串空值检查
 */
public class PreCheck {

    public static boolean isAnyBlank(String... values) {
        // A null array counts as blank. An empty array has no value to fail, so it gives false.
        if (values == null) {
            return true;
        }
        for (String v : values) {
            if (v == null || v.trim().length() == 0) {
                return true;
            }
        }
        return false;
    }

    /** 为空、空白或文本 "null" */
    public static boolean isAnyBlankOrNull(String... values) {
        if (isAnyBlank(values)) {
            return true;
        }
        for (String v : values) {
            // isAnyBlank has already ruled out null entries, so trim cannot throw here; " NULL "
            // fails.
            if ("null".equalsIgnoreCase(v.trim())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoneBlankOrNull(String... values) {
        return !isAnyBlankOrNull(values);
    }
}
