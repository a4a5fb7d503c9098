// Stand-in for the vivo union SDK, written for this build (not the real one).
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** One stand-in account; pay answers unpaid unless a test sets a result. Static test hooks below. */
public class VivoUnionSDK {
    public static final String USER_NAME = "vivo_user_0001";
    public static final String OPEN_ID = "vivo_open_0001";
    public static final int PAY_UNPAID = -1;

    private static final Handler sMain = new Handler(Looper.getMainLooper());
    private static String sPackageName;
    private static VivoAccountCallback sAccountCallback;
    private static boolean sCancelNextLogin;
    private static boolean sRealNameFails;
    private static boolean sRealNameVerified = true;
    private static int sAge = 25;
    private static boolean sExitCancelled;
    private static int sPayResult = PAY_UNPAID;
    private static VivoPayInfo sLastPayInfo;
    private static VivoRoleInfo sLastRoleInfo;

    public static void onPrivacyAgreed(Activity activity) {
        sPackageName = activity.getPackageName();
    }

    public static void getChannelInfo(final ChannelInfoCallback callback) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onReadResult("vivo_store|" + sPackageName);
            }
        });
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        sAccountCallback = callback;
    }

    /**
     * No account screen appears: the login is cancelled once if cancelNextLogin ran, and otherwise
     * returns the fixed USER_NAME and OPEN_ID, unlike the vivo SDK, which asks the user to sign
     * in.
     */
    public static void login(Activity activity) {
        final boolean cancel = sCancelNextLogin;
        sCancelNextLogin = false;
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (sAccountCallback == null) {
                    return;
                }
                if (cancel) {
                    sAccountCallback.onVivoAccountLoginCancel();
                } else {
                    sAccountCallback.onVivoAccountLogin(USER_NAME, OPEN_ID, "vivo-token:" + OPEN_ID);
                }
            }
        });
    }

    /** Test hook: the vivo side logs out. */
    public static void logout() {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (sAccountCallback != null) {
                    sAccountCallback.onVivoAccountLogout(0);
                }
            }
        });
    }

    public static void cancelNextLogin() {
        sCancelNextLogin = true;
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (sRealNameFails) {
                    callback.onGetRealNameInfoFailed();
                } else {
                    callback.onGetRealNameInfoSucc(sRealNameVerified, sAge);
                }
            }
        });
    }

    public static void setRealNameForTest(boolean verified, int age) {
        sRealNameVerified = verified;
        sAge = age;
    }

    public static void setRealNameFailsForTest(boolean fails) {
        sRealNameFails = fails;
    }

    /**
     * No exit dialog appears; the answer comes only from setExitCancelledForTest.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        sMain.post(new Runnable() {
            @Override
            public void run() {
                if (sExitCancelled) {
                    callback.onExitCancel();
                } else {
                    callback.onExitConfirm();
                }
            }
        });
    }

    public static void setExitCancelledForTest(boolean cancelled) {
        sExitCancelled = cancelled;
    }

    /**
     * No payment screen appears: the result is the code set before this call, PAY_UNPAID by
     * default, unlike the vivo SDK, where the user actually pays.
     */
    public static void payV2(Activity activity, final VivoPayInfo info, final VivoPayCallback callback) {
        sLastPayInfo = info;
        final int code = sPayResult;
        sMain.post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(code, new OrderResultInfo());
            }
        });
    }

    /** 0 pays, other codes answer unpaid. */
    public static void setPayResultForTest(int code) {
        sPayResult = code;
    }

    public static VivoPayInfo getLastPayInfo() {
        return sLastPayInfo;
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        sLastRoleInfo = roleInfo;
        Log.i("VivoUnionSDK", "reportRoleInfo " + roleInfo);
    }

    public static VivoRoleInfo getLastRoleInfo() {
        return sLastRoleInfo;
    }
}
