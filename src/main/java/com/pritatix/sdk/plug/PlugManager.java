/*
 * Keeps one instance of each configured tool plug, keyed by config name, and relays host events to
 * them. initOnApplication reads the plug list from SdkConfigManager, builds each plug that has a
 * className by reflection, and calls its initOnApplication. initOnActivity, register, login, pay
 * and logout then loop over the stored plugs, while start looks up a single plug by name. Plugs
 * exist only after the creation run on the main thread completes.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 插件管理：创建配置了 className 的插件，并转发生命周期与账号事件
 */
public class PlugManager {
    /**
     * LinkedHashMap keeps config order, so plugs receive events in the order they are listed. A
     * repeated name replaces the earlier plug.
     */
    private final Map<String, ToolPlug> mPlugs = new LinkedHashMap<>();
    private Callable<Object> mGlobalListener;

    public static PlugManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class creates the singleton lazily, on first getInstance, under the JVM's
     * class-initialisation locking.
     */
    private static class Holder {
        private static final PlugManager INSTANCE = new PlugManager();
    }

    public void initOnApplication(final Context context) {
        Runnable build = new Runnable() {
            @Override
            public void run() {
                SdkConfig.Config[] plugs = SdkConfigManager.getInstanse().getSdkConfig().getPlugs();
                if (plugs == null) {
                    return;
                }
                for (SdkConfig.Config config : plugs) {
                    // A plug listed without a className in its config is skipped without logging.
                    Object className = SdkConfigManager.getInstanse().getPlugConfig(config.getName()).get("className");
                    if (className == null) {
                        continue;
                    }
                    try {
                        // The class must be a ToolPlug subtype with an accessible no-argument
                        // constructor. A missing class, a bad cast or a throwing initOnApplication
                        // is logged, that plug is left out, and the loop goes on.
                        ToolPlug plug = (ToolPlug) Class.forName(String.valueOf(className)).getDeclaredConstructor().newInstance();
                        plug.initOnApplication(context);
                        mPlugs.put(config.getName(), plug);
                        BaseUtil.logDebugMsg(ConstantUtil.TAG, "插件已创建：" + config.getName());
                    } catch (Exception e) {
                        BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件创建失败：" + config.getName() + " " + e);
                    }
                }
            }
        };
        // Off the main thread the build is posted, so this returns before any plug exists.
        // initOnActivity or start called right after would find an empty map.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            build.run();
        } else {
            new Handler(Looper.getMainLooper()).post(build);
        }
    }

    public void initOnActivity(Activity activity) {
        for (ToolPlug plug : mPlugs.values()) {
            plug.init(activity);
        }
    }

    public void register(String result) {
        for (ToolPlug plug : mPlugs.values()) {
            plug.onRegister(result);
        }
    }

    public void login(String result) {
        for (ToolPlug plug : mPlugs.values()) {
            plug.onLogin(result);
        }
    }

    public void pay(String result) {
        for (ToolPlug plug : mPlugs.values()) {
            plug.onPay(result);
        }
    }

    public void logout(String result) {
        for (ToolPlug plug : mPlugs.values()) {
            plug.onLogout(result);
        }
    }

    public void setGlobalNotificationListener(Callable<Object> listener) {
        mGlobalListener = listener;
    }

    /**
     * 按名称调起插件，插件不存在时返回 false
     */
    public boolean start(String plugName, Context context, Callable<Object> callable, String data) {
        // A true result only means the plug's start was called; the plug's own result arrives
        // through callable.
        ToolPlug plug = mPlugs.get(plugName);
        if (plug == null) {
            return false;
        }
        plug.start(context, callable, data);
        return true;
    }
}
