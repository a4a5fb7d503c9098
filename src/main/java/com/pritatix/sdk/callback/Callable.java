/*
 * Single-method callback for asynchronous results, such as HTTP replies and init status.
 */
package com.pritatix.sdk.callback;

/**
 * 通用回调
 */
public interface Callable<T> {
    void call(T t);
}
