/*
 * Creates one adapter per configured channel name, initialises all of them, then forwards game
 * calls to the selected adapter. Only the name vivo maps to an adapter; other names are reported
 * through notSupported and skipped. Each adapter gets the shared CallBackService. destroy drops
 * every adapter, with its queued handler messages, and marks the service as not initialised.
 */
package com.pritatix.sdk.channel;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.vivo.VivoSdkUser;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 渠道服务：按配置的渠道创建对接类，登录、支付等交给当前渠道
 */
public class ChannelService extends BaseService {

    private final String[] mChannels;
    private final Map<String, ChannelSdkBase> mSdks = new LinkedHashMap<>();

    public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
        super(observable, callBackService);
        // A null channel list becomes an empty one, so initChannel reports false instead of
        // throwing.
        mChannels = channels == null ? new String[0] : channels;
    }

    private ChannelSdkBase createSdk(String channel) {
        if ("vivo".equals(channel)) {
            return new VivoSdkUser(mActivity, PropertiesUtil.getPropertiesValue("vivoAppId"));
        }
        return null;
    }

    /**
     * 所有渠道都初始化完成后回调，全部成功才算成功
     */
    @Override
    protected void initChannel(final Callable<Boolean> callable) {
        for (String channel : mChannels) {
            // Names are trimmed both for lookup and as map keys, so " vivo" matches. A repeated
            // name replaces the earlier adapter in the map, and that earlier adapter is never
            // initialised.
            ChannelSdkBase sdk = createSdk(channel.trim());
            if (sdk == null) {
                notSupported("channel " + channel);
                continue;
            }
            sdk.setCallBackService(mCallBackService);
            mSdks.put(channel.trim(), sdk);
        }
        if (mSdks.isEmpty()) {
            callable.call(false);
            return;
        }
        // One-element arrays give the anonymous callbacks counters they can change. Example: with
        // two adapters answering true and then false, ok becomes false, left goes from 2 to 1 to
        // 0, and callable gets false once.
        final int[] left = {mSdks.size()};
        final boolean[] ok = {true};
        for (ChannelSdkBase sdk : mSdks.values()) {
            sdk.init(new Callable<Boolean>() {
                @Override
                public void call(Boolean result) {
                    ok[0] &= Boolean.TRUE.equals(result);
                    if (--left[0] == 0) {
                        callable.call(ok[0]);
                    }
                }
            });
        }
    }

    /**
     * setChannel 选中的渠道，未选则第一个
     */
    private ChannelSdkBase channel() {
        // mChannel comes from BaseService. An unknown or unset name falls back to the first
        // adapter in insertion order; with no adapters the call is logged and skipped.
        ChannelSdkBase sdk = mSdks.get(mChannel);
        if (sdk == null && !mSdks.isEmpty()) {
            sdk = mSdks.values().iterator().next();
        }
        if (sdk == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "渠道未初始化");
        }
        return sdk;
    }

    @Override
    public void login(IPritaTixCallback lrsLogin) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.doSdkLogin(lrsLogin);
        }
    }

    @Override
    public boolean logout(IPritaTixCallback lrsLogout) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.doSdkLogout(lrsLogout);
        }
        // Returns true even when no adapter exists.
        return true;
    }

    @Override
    public boolean quit(IPritaTixCallback lrsQuit) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.doSdkQuit(lrsQuit);
        }
        return true;
    }

    @Override
    public void pay(String strOrderInfo, IPritaTixCallback lrsPay) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.doSdkPay(strOrderInfo, lrsPay);
        }
    }

    @Override
    public void loginReport(String strLoginData, IPritaTixCallback lrsLoginReport) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.loginReport(strLoginData);
        }
    }

    @Override
    public void levelUpReport(String strLevelData, IPritaTixCallback ils) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.levelUpReport(strLevelData);
        }
    }

    @Override
    public void activate(IPritaTixCallback lrsActivate) {
        ChannelSdkBase sdk = channel();
        if (sdk != null) {
            sdk.activate(lrsActivate);
        }
    }

    /**
     * 丢弃渠道对接类和未处理的消息
     */
    @Override
    public void destroy() {
        // A null token removes every queued callback and message, so pay, logout and quit results
        // already queued are not delivered.
        for (ChannelSdkBase sdk : mSdks.values()) {
            sdk.mHandler.removeCallbacksAndMessages(null);
        }
        mSdks.clear();
        // Marks the service as not initialised.
        mIsInit = false;
    }
}
