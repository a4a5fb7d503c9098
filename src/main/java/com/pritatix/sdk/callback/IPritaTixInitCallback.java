/*
 * Receives whether SDK initialisation succeeded, as a boxed Boolean.
 */
package com.pritatix.sdk.callback;

/**
 * 初始化完成回调
 */
public interface IPritaTixInitCallback {
    void initCommplete(Boolean result);
}
