/*
 * Game-facing callbacks. ChannelSdkBase passes each of them a JSON string with a status field.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏侧回调：登录、注销、退出、支付结果
 */
public interface IPritaTixCallback {
    void loginCallBack(String data);

    void loginOutCallBack(String data);

    void quitCallBack(String data);

    void payCallBack(String data);
}
