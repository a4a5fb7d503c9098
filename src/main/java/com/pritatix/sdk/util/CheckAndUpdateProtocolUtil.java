/*
 * Compares the protocol version in the protocol plug config with the one saved in
 * SharedPreferences. When the config's version is newer, it shows an agree-or-exit dialog. The
 * first check only records the version, so the dialog appears only after a later update. It also
 * reports whether the default locale's country is outside China.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;

import java.util.Locale;
import java.util.Map;

/**
 * 协议版本检查与海外判断
 */
public class CheckAndUpdateProtocolUtil {
    private static final String FILE = "protocol_version_file";
    private static final String KEY = "protocol_version";

    private CheckAndUpdateProtocolUtil() {
    }

    private static class ProtocolHolder {
        private static final CheckAndUpdateProtocolUtil INSTANCE = new CheckAndUpdateProtocolUtil();
    }

    public static CheckAndUpdateProtocolUtil getInstance() {
        return ProtocolHolder.INSTANCE;
    }

    /** protocol 插件版本比本地新时弹窗：同意保存版本，拒绝退出；首次只保存 */
    public void checkVersion(final Activity activity) {
        Map<String, Object> protocol = SdkConfigManager.getInstanse().getPlugConfig("protocol");
        final String version = String.valueOf(protocol.get("version"));
        // With no configured version, nothing is stored or shown.
        if (PreCheck.isAnyBlankOrNull(version)) {
            return;
        }
        // String.valueOf turns whatever SharedPreferencesUtil returns into text before the blank
        // check.
        String saved = String.valueOf(SharedPreferencesUtil.get(activity, FILE, KEY, ""));
        // A blank saved value means no version has been recorded, so it stores the current one and
        // returns without a dialog.
        if (PreCheck.isAnyBlank(saved)) {
            SharedPreferencesUtil.put(activity, FILE, KEY, version);
            return;
        }
        // An equal or older config version leaves storage alone; for example, config "1.2" against
        // saved "1.2.0" compares equal.
        if (compare(version, saved) <= 0) {
            return;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "协议更新：" + saved + " -> " + version);
        // Not cancelable, so neither back nor an outside tap dismisses it and the user must pick a
        // button. The message lists both URLs from the same config map.
        new AlertDialog.Builder(activity)
                .setTitle("协议更新")
                .setMessage("我们更新了《用户协议》和《隐私政策》，请阅读后选择是否同意。\n用户协议："
                        + protocol.get("licenseUrl") + "\n隐私政策：" + protocol.get("privacyUrl"))
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved only on agreement, so the next check compares against this
                        // version.
                        SharedPreferencesUtil.put(activity, FILE, KEY, version);
                    }
                })
                .setNegativeButton("拒绝并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish followed by killProcess ends the whole app process, not only this
                        // activity.
                        activity.finish();
                        Process.killProcess(Process.myPid());
                    }
                }).show();
    }

    /** 默认地区不是中国时回调 true */
    public void checkCountryVersion(Activity activity, Callable<Boolean> callable) {
        // Reads only Locale.getDefault. An empty country code counts as overseas, because "" does
        // not equal "CN".
        callable.call(!"CN".equalsIgnoreCase(Locale.getDefault().getCountry()));
    }

    /** 按点分数字比较版本，非数字时按字符串比较 */
    private static int compare(String a, String b) {
        try {
            String[] x = a.trim().split("\\.");
            String[] y = b.trim().split("\\.");
            // Missing parts count as 0. For example, "1.10" against "1.9" matches at 1, then 10 >
            // 9 gives 1, where a string compare would call 1.9 larger.
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                long p = i < x.length ? Long.parseLong(x[i]) : 0;
                long q = i < y.length ? Long.parseLong(y[i]) : 0;
                if (p != q) {
                    return p > q ? 1 : -1;
                }
            }
            return 0;
        } catch (NumberFormatException e) {
            // A non-numeric part such as "1.2b" falls back to String.compareTo over the whole
            // strings; checkVersion uses only the sign.
            return a.compareTo(b);
        }
    }
}
