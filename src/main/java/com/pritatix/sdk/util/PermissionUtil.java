/*
 * Maps dangerous permissions to group names and runs one system permission request at a time.
 * requestPermission answers at once when the permission is already held. Otherwise it parks the
 * callback in a static slot. The activity must forward onRequestPermissionsResult here, which
 * takes the slot and answers "1" or "3". A second request made before the result arrives
 * overwrites the slot, so only the latest callback is answered.
 */
package com.pritatix.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.pritatix.sdk.callback.Callable;

/**
 * 系统权限申请；结果由 onRequestPermissionsResult 交给等待中的回调
 */
public class PermissionUtil {
    public static final int REQUEST_CODE = 1001;
    /**
     * Holds the callback waiting for the system answer. It is null when nothing is pending, and it
     * is cleared before being called, so each callback fires at most once.
     */
    private static Callable<String> sPending;

    /** 危险权限对应的权限组名，未知返回 "" */
    public static String getPermissionByDangerous(String permission) {
        // Switching on a null permission throws NullPointerException. Several permissions share a
        // group: READ_CONTACTS, WRITE_CONTACTS and GET_ACCOUNTS all give "contacts".
        switch (permission) {
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "storage";
            case Manifest.permission.CAMERA:
                return "camera";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return "contacts";
            case Manifest.permission.RECORD_AUDIO:
                return "microphone";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                return "location";
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.READ_CALL_LOG:
            case Manifest.permission.WRITE_CALL_LOG:
            case Manifest.permission.ADD_VOICEMAIL:
            case Manifest.permission.USE_SIP:
                return "phone";
            case Manifest.permission.SEND_SMS:
            case Manifest.permission.RECEIVE_SMS:
            case Manifest.permission.READ_SMS:
            case Manifest.permission.RECEIVE_WAP_PUSH:
            case Manifest.permission.RECEIVE_MMS:
                return "sms";
            case Manifest.permission.BODY_SENSORS:
                return "sensors";
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "calendar";
            default:
                return "";
        }
    }

    /** 已授权直接回调 "1"，否则发起系统申请 */
    public static void requestPermission(Activity activity, String permission, Callable<String> callable) {
        if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callable.call("1");
            return;
        }
        // Stored before the system request, so the result handler can find it.
        sPending = callable;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    /** 由 Activity.onRequestPermissionsResult 转入："1" 授权，"3" 拒绝 */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results with another request code, or arriving with nothing pending, are ignored and the
        // slot stays as it was.
        if (requestCode != REQUEST_CODE || sPending == null) {
            return;
        }
        Callable<String> callable = sPending;
        sPending = null;
        // A null or empty result array counts as refused.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            // Every entry must be granted. For example, results {GRANTED, DENIED} set granted to
            // false and answer "3".
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        callable.call(granted ? "1" : "3");
    }
}
