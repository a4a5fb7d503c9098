/*
 * Static readers of device identity and display facts. The identifier readers wrap platform calls
 * in try/catch and nonNull, so a refusal, a missing service or a null value comes back as "". The
 * Build getters return platform fields directly. getNotchInfo only logs, and getOAID answers a
 * fixed failure string through its callback.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.pritatix.sdk.callback.Callable;

import java.net.NetworkInterface;

/**
 * 设备信息，平台拒绝时返回 ""
 */
public class PhoneUtil {

    public static String getAndroidId(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceMODEL() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 设备号(getDeviceId) */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException from the missing phone permission is caught below and returns
            // "".
            return nonNull(tm.getDeviceId());
        } catch (Exception e) {
            return "";
        }
    }

    /** wd 游戏的设备号(getImei) */
    public static String getWdImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses TelephonyManager.getImei rather than getDeviceId; exceptions likewise yield "".
            return nonNull(tm.getImei());
        } catch (Exception e) {
            return "";
        }
    }

    /** wlan0 网卡的硬件地址 */
    public static String getMac(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            // A missing wlan0 interface and an unavailable hardware address both end as "".
            byte[] addr = ni == null ? null : ni.getHardwareAddress();
            if (addr == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02x formats a byte as its unsigned two-digit lowercase hex value, so 0xAB
                // prints "ab". A 6-byte address gives six pairs joined by colons.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any exception along this call chain, including a null service, returns "".
            return nonNull(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // Takes the first locale in the configuration's list. Unlike the identifier readers, this
        // method has no try/catch.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** 系统当前是否深色模式 */
    public static boolean isSupportDarkMode(Context context) {
        // Masking keeps only the night bits of uiMode, so only UI_MODE_NIGHT_YES gives true;
        // NIGHT_NO and NIGHT_UNDEFINED both give false.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** 读取刘海屏信息并打印(窗口附着后) */
    public static void getNotchInfo(Activity activity) {
        // DisplayCutout exists only from Android P, so earlier versions return without logging.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        // Posted to the decor view so the insets are read once the window is attached. A null
        // insets or cutout is logged as no notch.
        decor.post(new Runnable() {
            @Override
            public void run() {
                WindowInsets insets = decor.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout == null) {
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "非刘海屏");
                    return;
                }
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "刘海屏 安全区 left:" + cutout.getSafeInsetLeft()
                        + " top:" + cutout.getSafeInsetTop() + " right:" + cutout.getSafeInsetRight()
                        + " bottom:" + cutout.getSafeInsetBottom() + " 区域:" + cutout.getBoundingRects());
            }
        });
    }

    /** 本设备无 OAID 提供方，回调非 Map 的失败值 */
    public static void getOAID(Context context, Callable<Object> callable) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "设备不支持获取oaid");
        // Answers synchronously, always with the same String.
        callable.call("unsupported");
    }

    /**
     * The single null-to-empty guard behind the "" results above.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
