/*
 * Finds the first IPv4 address on an interface that is up and not loopback, and caches it in a
 * singleton for getDeviceIp. The value stays an empty string until initDeviceIp finds an address,
 * and stays empty if enumeration fails or no address qualifies.
 */
package com.pritatix.sdk.business.helper;

import android.app.Activity;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备 IPv4 地址（取自网络接口）
 */
public class DeviceIpHelper {
    private String mDeviceIp = "";

    public static DeviceIpHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final DeviceIpHelper INSTANCE = new DeviceIpHelper();
    }

    public void initDeviceIp(Activity activity) {
        try {
            // Interfaces that are down or loopback are skipped. The first non-loopback
            // Inet4Address ends the search, so when several exist, enumeration order decides which
            // one is kept.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        mDeviceIp = address.getHostAddress();
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "deviceIp：" + mDeviceIp);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "获取deviceIp失败：" + e);
        }
    }

    public String getDeviceIp() {
        return mDeviceIp;
    }
}
