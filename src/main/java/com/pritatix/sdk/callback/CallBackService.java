/*
 * Internal hook through which channel results reach the shared layer. Each method gets the JSON
 * result string together with the game's callback, so the implementation can also forward the
 * result.
 */
package com.pritatix.sdk.callback;

/**
 * sdk内部回调：渠道结果回到公共层
 */
public interface CallBackService {
    void registerCallBack(String resultStr, IPritaTixCallback callback);

    void loginCallBack(String resultStr, IPritaTixCallback callback);

    void payCallBack(String resultStr, IPritaTixCallback callback);

    void quitCallBack(String resultStr, IPritaTixCallback callback);

    void logoutCallBack(String resultStr, IPritaTixCallback callback);

    void cancelCallBack(String resultStr, IPritaTixCallback callback);
}
