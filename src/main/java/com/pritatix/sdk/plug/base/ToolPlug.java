/*
 * Base for tool plugins that PlugManager creates by reflection. It keeps the latest Context,
 * requires start and close, and offers empty account and payment hooks that plugins may override.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;

/**
 * 插件基类，由 PlugManager 按配置中的 className 创建
 */
public abstract class ToolPlug {
    protected Context mContext;

    public void initOnApplication(Context context) {
        mContext = context;
    }

    /**
     * Replaces the application-time context with the Activity passed in by
     * PlugManager.initOnActivity.
     */
    public void init(Context context) {
        mContext = context;
    }

    public abstract void start(Context context, Callable<Object> callable, String data);

    public abstract void close();

    /** 以下为账号/支付事件钩子，插件按需覆盖 */
    public void onRegister(String result) {
    }

    public void onLogin(String result) {
    }

    public void onPay(String result) {
    }

    public void onLogout(String result) {
    }
}
