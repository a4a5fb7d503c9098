/*
 * Reads the urgentNotice plugin config and, when its switch is on, shows a non-cancelable dialog
 * with the configured title and content.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;
import android.app.AlertDialog;

import com.pritatix.sdk.SdkConfigManager;

import java.util.Map;

/**
 * 紧急公告：urgentNotice 插件开关为 1 时弹出不可取消的公告
 */
public class UrgentNoticeHelper {

    public static UrgentNoticeHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final UrgentNoticeHelper INSTANCE = new UrgentNoticeHelper();
    }

    /**
     * Returns true only when the dialog was shown. A missing switch becomes the string null, so
     * the method returns false, and a missing title or content shows as null.
     */
    public boolean urgentNotice(Activity activity) {
        Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("urgentNotice");
        if (!"1".equals(String.valueOf(config.get("switch")))) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(String.valueOf(config.get("title")))
                .setMessage(String.valueOf(config.get("content")))
                .setCancelable(false)
                .show();
        return true;
    }
}
