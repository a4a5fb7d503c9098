package com.pritatix.sdk.bean;

/**
 * 带授权码的登录结果
 */
public class AuthLoginBackBean extends LoginBackBean {
    private String authCode;

    public String getAuthCode() { return authCode; }
    public void setAuthCode(String authCode) { this.authCode = authCode; }
}
