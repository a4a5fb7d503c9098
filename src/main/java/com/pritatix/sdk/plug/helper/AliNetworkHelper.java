/*
 * Checks whether the kernel address answers. When the aliNetwork plug config has switch "1", it
 * GETs the kernel URL and reports reachable or not through ExceptionReportUtil.eventLog.
 */
package com.pritatix.sdk.plug.helper;

import android.app.Activity;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.ExceptionReportUtil;
import com.pritatix.sdk.util.HttpUtils;

/**
 * 网络基础检测：访问内核地址，结果上报云监控
 */
public class AliNetworkHelper {
    /**
     * Sent as the type field of the eventLog report.
     */
    private static final String LOGMONITOR_NETWORK_TYPE = "3";

    public static AliNetworkHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final AliNetworkHelper INSTANCE = new AliNetworkHelper();
    }

    public void baseCheck(final Activity activity) {
        final SdkConfigManager config = SdkConfigManager.getInstanse();
        // Any switch value other than "1", including a missing one, turns the check off.
        if (!"1".equals(String.valueOf(config.getPlugConfig("aliNetwork").get("switch")))) {
            return;
        }
        final String url = config.getKernelUrl() + config.getUrlApi("kernel");
        HttpUtils.asyncGet(url, "", new Callable<String>() {
            @Override
            public void call(String result) {
                // Any reply that does not contain HttpUtils.NET_ERROR counts as reachable, so an
                // empty 2xx body still passes.
                boolean reachable = result != null && !result.contains(HttpUtils.NET_ERROR);
                String msg = (reachable ? "内核地址可访问：" : "内核地址不可访问：") + url;
                BaseUtil.logDebugMsg(ConstantUtil.TAG, msg);
                // This callback runs on the main thread, so the report is sent asynchronously.
                ExceptionReportUtil.eventLog(activity, true, LOGMONITOR_NETWORK_TYPE, msg, config.getGame(), config.getChannelNo());
            }
        });
    }
}
