/*
 * Runs a runtime permission request behind an optional explanatory dialog and, after a system
 * denial, an optional dialog that opens the app's settings page. The public requestPermission
 * parses a JSON string, stores the context weakly, and maps a short permission name to a system
 * permission plus default texts. Results reach the caller's Callable as string codes. Remote
 * plugin config, read once when the singleton is built, supplies two switches and per-permission
 * dialog texts. SharedPreferences keeps the user's answer to the explanatory dialog and whether a
 * denial was already reported, so repeat requests skip or change dialogs.
 */
package com.pritatix.sdk.business.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.google.gson.Gson;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PermissionConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义权限助手
 *
 */

public class PermissionHelper {

    /**
     * Set only by the public requestPermission and read by every later step, including dialog
     * callbacks; the private steps assume it was set first. Holding it weakly keeps the helper
     * from retaining the Activity.
     */
    private WeakReference<Context> mWeakReference;

    /**
     * Keyed by permission name as returned by supportOldParam; each inner map may hold title,
     * tips, agreeText and cancelText for the explanatory dialog.
     */
    private Map<String, Map<String, String>> mPermissionConfig = new HashMap<>();
    /**
     * Same layout as mPermissionConfig, but read by the settings-guide dialog shown after a
     * denial.
     */
    private Map<String, Map<String, String>> mPermissionSetConfig = new HashMap<>();

    /**
     * "0" skips the explanatory dialog and goes straight to the system request; any other value
     * keeps it.
     */
    private String mPermissionSwitch = "1";
    /**
     * "0" makes a system denial report "3" at once instead of offering the settings dialog.
     */
    private String mPermissionSetSwitch = "1";

    /**
     * Returns the single instance held by PermissionHolder, so the online config is loaded only
     * once per process.
     */
    public static PermissionHelper getInstance() {
        return PermissionHolder.INSTANCE;
    }

    /**
     * Config errors are only printed, leaving the defaults: both switches "1" and empty text maps.
     */
    public PermissionHelper() {
        try {
            getOnlineConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //线上配置
    private void getOnlineConfig() {
        try {
            // Empty or absent config leaves every field at its default.
            Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("permission");
            if (config == null || config.isEmpty()) {
                return;
            }
            String permissionSwitch = String.valueOf(config.get("permissionSwitch"));
            if (!PreCheck.isAnyBlankOrNull(permissionSwitch)) {
                mPermissionSwitch = permissionSwitch;
            }
            String permissionSetSwitch = String.valueOf(config.get("permissionSetSwitch"));
            if (!PreCheck.isAnyBlankOrNull(permissionSetSwitch)) {
                mPermissionSetSwitch = permissionSetSwitch;
            }

            String permissionMap = String.valueOf(config.get("permissionMap"));
            if (!PreCheck.isAnyBlankOrNull(permissionMap)) {
                // Gson parses into a raw Map; the outer keys must match the names used in the
                // lookup in showReQuestDialog.
                mPermissionConfig = new Gson().fromJson(permissionMap, Map.class);
            }
            String permissionSetMap = String.valueOf(config.get("permissionSetMap"));
            if (!PreCheck.isAnyBlankOrNull(permissionSetMap)) {
                mPermissionSetConfig = new Gson().fromJson(permissionSetMap, Map.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //解析每个权限配置
    private Map<String, String> parseConfig(String json) {
        // Keeps only fields that are present and not blank, so a caller can fall back per field;
        // malformed JSON yields whatever was added before the failure, possibly an empty map.
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String title = jsonObject.optString("title");
            if (!PreCheck.isAnyBlankOrNull(title)) {
                map.put("title", title);
            }
            String tips = jsonObject.optString("tips");
            if (!PreCheck.isAnyBlankOrNull(tips)) {
                map.put("tips", tips);
            }
            String agreeText = jsonObject.optString("agreeText");
            if (!PreCheck.isAnyBlankOrNull(agreeText)) {
                map.put("agreeText", agreeText);
            }
            String cancelText = jsonObject.optString("cancelText");
            if (!PreCheck.isAnyBlankOrNull(cancelText)) {
                map.put("cancelText", cancelText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }


    /**
     * Entry point. Reports "6" for blank params, "8" for a missing permission field and "9" for
     * any exception, such as params that are not valid JSON.
     */
    public void requestPermission(Context context, final String params, Callable callable) {
        try {
            if (PreCheck.isAnyBlankOrNull(params)) {
                if (callable != null) {
                    callable.call("6");
                }
                return;
            }
            // Must come before the private overload, since hasPermission, SharedPreferencesUtil
            // and the dialogs all read the context from this reference.
            mWeakReference = new WeakReference<>(context);
            JSONObject jsonObject = new JSONObject(params);
            String permission = jsonObject.optString("permission");
            if (PreCheck.isAnyBlankOrNull(permission)) {
                if (callable != null) {
                    callable.call("8");
                }
                return;
            }
            // Both optional; a blank value lets showReQuestDialog and showSetDialog fall back to
            // config or built-in texts.
            String message = jsonObject.optString("message");
            String setMessage = jsonObject.optString("setMessage");
            requestPermission(permission, message, setMessage, callable);
        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                callable.call("9");
            }
        }
    }

    //兼容老参数
    private String supportOldParam(String permission) {
        // A name starting with "android" is looked up through PermissionUtil and lower-cased, so
        // an old full permission string becomes a short name like the switch cases. Any other name
        // comes back unchanged, e.g. "camera". A blank lookup or an exception gives "".
        try {
            if (permission.startsWith("android")) {
                String params = PermissionUtil.getPermissionByDangerous(permission);
                if (!PreCheck.isAnyBlankOrNull(params)) {
                    return params.toLowerCase();
                }
            } else {
                return permission;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private void requestPermission(final String permission, String message, String setMessage, final Callable callable) {
        try {
            final String finalPermission = supportOldParam(permission);
            String defaultTips = "";
            String defaultSetTips = "";
            final String systemPermission;
            // Unknown names, including "", reach the default branch, which passes the name itself
            // as the system permission and leaves both default texts empty.
            switch (finalPermission) {
                case "storage":
                    systemPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                    defaultTips = "为了实现图片和视频的缓存和使用，我们需要获取您的存储权限。";
                    defaultSetTips = "需要开启存储权限才能进行图片和视频的保存与分享。";
                    break;
                case "camera":
                    systemPermission = Manifest.permission.CAMERA;
                    defaultTips = "为了实现游戏中的录屏、扫一扫或人脸识别功能，我们需要获取您的相机权限。";
                    defaultSetTips = "需要开启相机权限才能使用录屏、扫一扫或人脸识别功能。";
                    break;
                case "contacts":
                    systemPermission = Manifest.permission.READ_CONTACTS;
                    defaultTips = "为了匹配您通讯录中的好友，以便您在App中可以快速识别通讯录好友，我们需要获取您的通讯录权限。";
                    defaultSetTips = "需要开启通讯录权限才能在应用中快速识别通讯录好友。";
                    break;
                case "microphone":
                    systemPermission = Manifest.permission.RECORD_AUDIO;
                    defaultTips = "为了实现游戏中的语音聊天功能或录屏功能，我们需要获取您的麦克风权限。";
                    defaultSetTips = "需要开启麦克风权限才能使用录屏或语音聊天功能。";
                    break;
                case "location":
                    systemPermission = Manifest.permission.ACCESS_FINE_LOCATION;
                    defaultTips = "为了实现寻找附近的游戏玩家功能，以便与附近的玩家匹配、组队，我们需要获取您的地理位置权限。";
                    defaultSetTips = "需要开启地理位置权限才能寻找附近的游戏玩家。";
                    break;
                case "phone":
                    systemPermission = Manifest.permission.READ_PHONE_STATE;
                    defaultTips = "为保障App的安全稳定运行及正常数据统计，我们需要获取您的电话权限，以收集您的设备信息，包括唯一设备识别码（IMEI）、手机通话状态。";
                    defaultSetTips = "为便于我们进行数据统计，保障App的安全稳定运行，需要开启您的电话权限。";
                    break;
                case "sms":
                    systemPermission = Manifest.permission.READ_SMS;
                    defaultTips = "为了便于您在账号注册或登录过程可以直接读取验证码，我们需要获取您的短信权限。";
                    defaultSetTips = "需要开启短信访问权限，才能快速获取您的短信验证码。";
                    break;
                case "sensors":
                    systemPermission = Manifest.permission.BODY_SENSORS;
                    defaultTips = "为了优化您的游戏体验或实现摇一摇、VR/AR等功能，我们需要获取您的传感器权限。";
                    defaultSetTips = "需要开启传感器权限，才能实现摇一摇、VR/AR等功能。";
                    break;
                case "calendar":
                    systemPermission = Manifest.permission.READ_CALENDAR;
                    defaultTips = "为了实现活动推送及提醒功能，我们需要获取您的日历权限。";
                    defaultSetTips = "需要开启日历权限，才能实现活动推送及提醒功能。";
                    break;
                default:
                    systemPermission = finalPermission;
                    break;
            }


            // defaultSetTips is assigned again inside the switch, so it is not effectively final
            // and cannot be captured by the anonymous callback below. This final copy carries
            // its value instead.
            final String tempTips = defaultSetTips;
            // Already granted, or treated as granted by hasPermission: report "1" and show no
            // dialog.
            if (hasPermission(mWeakReference.get(), systemPermission)) {
                if (callable != null) {
                    callable.call("1");
                }
                return;
            }

            // With the switch at "0", the explanatory dialog and its stored answer are bypassed.
            if ("0".equals(mPermissionSwitch)) {
                doSysPermission(finalPermission, setMessage, tempTips, systemPermission, callable);
                return;
            }

            // Stored values come from showReQuestDialog: 1 after agreeing, 2 after refusing, 0 if
            // never asked. Only 1 skips the dialog, so a refusal leads to the dialog again next
            // time.
            final int requestStatus = (int) SharedPreferencesUtil.get(mWeakReference.get(), "save_permission_status_file", finalPermission, 0);
            if (requestStatus == 1) { //权限已同意
                doSysPermission(finalPermission, setMessage, tempTips, systemPermission, callable);
                return;
            }
            //展示请求权限弹窗
            showReQuestDialog(finalPermission, message, defaultTips, new Callable<Boolean>() {
                @Override
                public void call(Boolean status) {
                    try {
                        // true means the user agreed, or no text was available so the dialog was
                        // skipped; false reports "2" without any system request.
                        if (status) {
                            doSysPermission(finalPermission, setMessage, tempTips, systemPermission, callable);
                        } else {
                            if (callable != null) {
                                callable.call("2");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callable != null) {
                            callable.call("9");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (callable != null) {
                callable.call("9");
            }
        }
    }


    //申请系统权限
    private void doSysPermission(final String permission, final String setMessage, final String setTips, final String systemPermission, final Callable callable) {
        // The stored context is cast to Activity, so a non-Activity context throws
        // ClassCastException here; no catch in this method handles it, so it reaches the catch in
        // the caller.
        PermissionUtil.requestPermission((Activity) mWeakReference.get(), systemPermission, new Callable() {
            @Override
            public void call(Object obj) {
                try {
                    String status = obj.toString();
                    // "3" from PermissionUtil is handled as a denial; any other status is passed
                    // to the caller unchanged.
                    if ("3".equals(status)) {
                        if ("0".equals(mPermissionSetSwitch)) {
                            if (callable != null) {
                                callable.call("3");
                            }
                            return;
                        }
                        // Per permission, the first denial only records a flag and reports "3";
                        // from the second denial on, the settings dialog is offered instead.
                        boolean hasSetTips = (boolean) SharedPreferencesUtil.get(mWeakReference.get(), "save_permission_set_file", permission, false);
                        if (!hasSetTips) {
                            SharedPreferencesUtil.put(mWeakReference.get(), "save_permission_set_file", permission, true);
                            if (callable != null) {
                                callable.call("3");
                            }
                        } else {
                            //展示设置弹窗
                            showSetDialog(permission, setMessage, setTips, callable);
                        }
                    } else {
                        if (callable != null) {
                            callable.call(status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callable != null) {
                        // A failure while handling the system result is reported as "2", not "9".
                        callable.call("2");
                    }
                }
            }
        });
    }


    /**
     * 请求权限弹窗
     */
    private void showReQuestDialog(final String permission, String message, String defaultTips, final Callable callable) {
        try {
            String title = "";
            String tips = "";
            String agreeText = "";
            String cancelText = "";
            // Keyed by the short permission name, so config must use the same names as the switch
            // cases.
            Map<String, String> map = mPermissionConfig.get(permission);
            if (map != null && !map.isEmpty()) {
                title = map.get("title");
                tips = map.get("tips");
                agreeText = map.get("agreeText");
                cancelText = map.get("cancelText");
            }
            if (PreCheck.isAnyBlankOrNull(title)) {
                title = "权限使用声明";
            }
            // Message text precedence: config tips, then the caller's message, then the built-in
            // default for the permission.
            if (PreCheck.isAnyBlankOrNull(tips)) {
                if (!PreCheck.isAnyBlankOrNull(message)) {
                    tips = message;
                } else {
                    tips = defaultTips;
                }
            }
            if (PreCheck.isAnyBlankOrNull(agreeText)) {
                agreeText = "同意";
            }
            if (PreCheck.isAnyBlankOrNull(cancelText)) {
                cancelText = "拒绝";
            }
            // An unknown permission with no config and no message has no text; it is treated as
            // agreed and goes to the system request without a dialog.
            if (PreCheck.isAnyBlankOrNull(tips)) {
                if (callable != null) {
                    callable.call(true);
                }
                return;
            }
            PermissionConfirmDialog dialog = new PermissionConfirmDialog(mWeakReference.get());
            dialog.setTitle(title);
            dialog.setMsg(tips);
            dialog.setAgreeText(agreeText);
            dialog.setCancelText(cancelText);
            dialog.setListener(new PermissionConfirmDialog.PermissionTipListener() {
                @Override
                public void confirm() {
                    try {
                        // Stores 1 so later requests for this permission skip the dialog and go
                        // straight to the system request.
                        SharedPreferencesUtil.put(mWeakReference.get(), "save_permission_status_file", permission, 1);
                        if (callable != null) {
                            callable.call(true);
                        }
                        ShushuLogHelper.getInstance().clickReport((Activity) mWeakReference.get(), "自定义" + permission + "权限弹窗点击同意");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void cancel() {
                    try {
                        // Stores 2, which differs from 1, so the next request shows this dialog
                        // again.
                        SharedPreferencesUtil.put(mWeakReference.get(), "save_permission_status_file", permission, 2);
                        if (callable != null) {
                            callable.call(false);
                        }
                        ShushuLogHelper.getInstance().clickReport((Activity) mWeakReference.get(), "自定义" + permission + "权限弹窗点击拒绝");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
            ShushuLogHelper.getInstance().viewReport((Activity) mWeakReference.get(), "自定义" + permission + "权限弹窗", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 引导设置弹窗
     */
    private void showSetDialog(final String permission, String message, String defaultTips, final Callable callable) {
        try {
            String title = "";
            String agreeText = "";
            String tips = "";
            String cancelText = "";
            // Uses the settings-guide text map, with the same precedence as the explanatory
            // dialog: config, then setMessage, then the default set tips.
            Map<String, String> map = mPermissionSetConfig.get(permission);
            if (map != null && !map.isEmpty()) {
                title = map.get("title");
                tips = map.get("tips");
                agreeText = map.get("agreeText");
                cancelText = map.get("cancelText");
            }
            if (PreCheck.isAnyBlankOrNull(title)) {
                title = "权限使用声明";
            }
            if (PreCheck.isAnyBlankOrNull(tips)) {
                if (!PreCheck.isAnyBlankOrNull(message)) {
                    tips = message;
                } else {
                    tips = defaultTips;
                }
            }
            if (PreCheck.isAnyBlankOrNull(agreeText)) {
                agreeText = "设置";
            }
            if (PreCheck.isAnyBlankOrNull(cancelText)) {
                cancelText = "关闭";
            }
            // With no text to show, the denial is reported as "3", the same as closing the dialog.
            if (PreCheck.isAnyBlankOrNull(tips)) {
                if (callable != null) {
                    callable.call("3");
                }
                return;
            }
            PermissionConfirmDialog tipDialog = new PermissionConfirmDialog(mWeakReference.get());
            tipDialog.setTitle(title);
            tipDialog.setMsg(tips);
            tipDialog.setAgreeText(agreeText);
            tipDialog.setCancelText(cancelText);
            tipDialog.setListener(new PermissionConfirmDialog.PermissionTipListener() {
                @Override
                public void confirm() {
                    try {
                        // "10" is reported right after the settings page is started; whether the
                        // user then grants the permission is not checked here.
                        gotoPermissionSetting((Activity) mWeakReference.get());
                        if (callable != null) {
                            callable.call("10");
                        }
                        ShushuLogHelper.getInstance().clickReport((Activity) mWeakReference.get(), "引导设置" + permission + "弹窗点击设置");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void cancel() {
                    try {
                        if (callable != null) {
                            // Closing the dialog reports the plain denial code "3".
                            callable.call("3");
                        }
                        ShushuLogHelper.getInstance().clickReport((Activity) mWeakReference.get(), "引导设置" + permission + "弹窗点击关闭");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            tipDialog.show();
            ShushuLogHelper.getInstance().viewReport((Activity) mWeakReference.get(), "引导设置" + permission + "弹窗", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 去系统设置页面
     */
    public static void gotoPermissionSetting(Activity activity) {
        try {
            // ACTION_APPLICATION_DETAILS_SETTINGS needs API 9, so on older devices nothing is
            // started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" scheme URI makes the settings screen open on this app's own
                // details page.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                // Started for result with request code 1111, so a host Activity can detect the
                // return in onActivityResult.
                activity.startActivityForResult(intent, 1111);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否有权限
     */
    private boolean hasPermission(Context context, String params) {
        try {
            // Before API 23, or when the app targets below it, permissions are granted at install
            // time, so the runtime check is skipped and the result is true.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
                return true;
            }
            // For an unknown name passed through from the default switch branch, the system
            // reports it as not granted, so the request flow continues.
            int permission = context.checkSelfPermission(params);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during the check, such as a null context, counts as granted, which makes
        // requestPermission report "1".
        return true;
    }


    /**
     * Holder-class idiom: INSTANCE is built on the first getInstance call, and JVM class
     * initialization makes that construction run once even with concurrent callers.
     */
    private static class PermissionHolder {
        private static final PermissionHelper INSTANCE = new PermissionHelper();
    }

}
