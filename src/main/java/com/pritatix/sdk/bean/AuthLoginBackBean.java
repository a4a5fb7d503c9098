/*
 * Login result that also carries an authorization code, beyond the fields of LoginBackBean.
 */
package com.pritatix.sdk.bean;

/**
 * 带授权码的登录结果
 */
public class AuthLoginBackBean extends LoginBackBean {
    private String authCode;
}
