/*
 * Runs a region check on a background thread. It reads host, port and msg from the ipCheck plugin
 * config, connects with a 5-second timeout and reads one line. Only a reply that is exactly 0
 * after trimming, with an activity known to SdkConfigManager, shows a non-cancelable dialog on the
 * UI thread; its button kills the process. Every other reply or failure is only logged.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.app.AlertDialog;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PreCheck;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * ip 地区检测：连接 ipCheck 插件配置的 host/port，服务端回 "0" 表示当前地区不可用
 */
public class SocketHelper {

    public static SocketHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SocketHelper INSTANCE = new SocketHelper();
    }

    public void Run() {
        final Activity activity = SdkConfigManager.getInstanse().getActivity();
        final Map<String, Object> config = SdkConfigManager.getInstanse().getPlugConfig("ipCheck");
        // Android forbids network I/O on the main thread, hence the new thread. The activity and
        // config are captured before it starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    String host = String.valueOf(config.get("host"));
                    // A missing port reads as the string null and fails parseInt. The catch below
                    // takes that exception, so no connection is attempted.
                    int port = Integer.parseInt(String.valueOf(config.get("port")));
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    socket.setSoTimeout(5000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line = reader.readLine();
                    BaseUtil.logDebugMsg(ConstantUtil.TAG, "ip检测结果：" + line);
                    if (line != null && "0".equals(line.trim()) && activity != null) {
                        showRefused(activity, String.valueOf(config.get("msg")));
                    }
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "ip检测连接失败：" + e);
                }
            }
        }).start();
    }

    private void showRefused(final Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage(PreCheck.isAnyBlankOrNull(msg) ? "很抱歉，您所在的地区暂时无法进入游戏" : msg)
                        .setCancelable(false)
                        .setPositiveButton("确定", new ConfigResultClickListener(null))
                        .show();
            }
        });
    }
}
