/*
 * Provides device helpers for the game: vibration through one cached system Vibrator, and a device
 * identifier. getDeviceId chooses its source from the app's target SDK and the running Android
 * version. It falls back from the telephony id to a UUID derived from ANDROID_ID, then to a value
 * built from build properties, then to a random UUID. All system services are reached through the
 * context that SDKWrapper returns.
 */
package org.cocos2dx.javascript;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class CocosUtils {
    private static Vibrator vib = null;
    public static void Vibrate(int time){
        vib = getVibrator();
        // The int duration is widened to the long millisecond count that Vibrator.vibrate takes.
        vib.vibrate(time);
    }
    public static void VirateCancle(){
        // Goes through getVibrator, so it works even before any Vibrate call.
        getVibrator().cancel();
    }

    private static Context getContext() {
        return SDKWrapper.getInstance().getContext();
    }
    public static String getDeviceId(){
        Context context = getContext();
        ApplicationInfo appinfo= context.getApplicationInfo();
        int version=appinfo.targetSdkVersion;
        String id="";
        // ANDROID_ID is used only when both the app's targetSdkVersion and the device are above 28
        // (P). Otherwise the telephony device id is used, or ANDROID_ID where the system gives none.
        if(version>Build.VERSION_CODES.P&&Build.VERSION.SDK_INT>Build.VERSION_CODES.P){
            id= getUniqueID(context);
        }else{
            id=getTelId(context);
        }
        return id;
    }
    public static String getPhoneNumber() {
        return "";
    }
    @SuppressLint("HardwareIds")
    private static String getTelId(Context context){
        try {
            TelephonyManager phoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = phoneMgr.getDeviceId();
            if (!TextUtils.isEmpty(id)) {
                return id;
            }
        } catch (SecurityException e) {
            // Without the phone-state permission, or on Android 10+, the system refuses the id
            e.printStackTrace();
        }
        return getUniqueID(context);
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static  String getUniqueID(Context context){
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uniqueID = null;
        // Skip the well-known ANDROID_ID shared by many devices
        if (!TextUtils.isEmpty(id)
                && !"9774d56d682e549c".equals(id)) {
            // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always yields the
            // same string.
            UUID deviceUuid = UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
            uniqueID = deviceUuid.toString();
        }
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = getUUID();
        }
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
        }
        return uniqueID;
    }
    private static String getUUID() {
        // This is string concatenation, not addition: the leading "35" makes each length % 10
        // append a single digit. Thirteen fields give a 15-character string; for example, a BOARD
        // of length 12 adds "2".
        String serial = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + (Build.CPU_ABI == null ? 0 : Build.CPU_ABI.length() % 10) + Build.DEVICE.length() % 10
                + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10+Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10
                + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        String suffix;
        // Above P the suffix holds a random UUID, so the result differs on every call. At P and
        // below, a readable hardware serial makes the result repeatable.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            suffix = "unknown" + UUID.randomUUID().toString();
        } else {
            try {
                // getSerial throws SecurityException without phone-state permission; that is
                // caught below and replaced by a random suffix.
                String appSerial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
                // Each int hash is widened to a long for one half of the UUID. For example, a hash
                // of -1 fills that whole half with one bits.
                return new UUID(serial.hashCode(), appSerial.hashCode()).toString();
            } catch (Exception e) {
                suffix = "serial" + UUID.randomUUID().toString();
            }
        }
        return new UUID(serial.hashCode(), suffix.hashCode()).toString();
    }
    /**
     * Fetched once, then reused by both Vibrate and VirateCancle.
     */
    private static Vibrator getVibrator()
    {
        if (vib != null)
            return vib;
        vib=(Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return vib;
    }
}
