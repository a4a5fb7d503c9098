/*
 * Tells a callback whether the device has a connected active network, as a small JSON string. A
 * failed lookup still answers and reports "0".
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritatix.sdk.callback.Callable;

import org.json.JSONObject;

/**
 * 网络连接状态 {"networkStatus":"1"|"0"}
 */
public class NetWorkCheckUtil {

    private NetWorkCheckUtil() {
    }

    private static class NetWorkCheckHolder {
        private static final NetWorkCheckUtil INSTANCE = new NetWorkCheckUtil();
    }

    public static NetWorkCheckUtil getInstance() {
        return NetWorkCheckHolder.INSTANCE;
    }

    @SuppressWarnings("deprecation")
    public void checkNetWorkStatus(Activity activity, Callable<String> callable) {
        // Starts as "0", so an exception or missing network info reports disconnected.
        String status = "0";
        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                status = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("networkStatus", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback runs synchronously on the caller's thread, once per call, with text such as
        // {"networkStatus":"1"} when connected.
        callable.call(json.toString());
    }
}
