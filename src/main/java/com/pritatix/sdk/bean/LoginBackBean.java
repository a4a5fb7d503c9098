/*
 * Plain data holder for the fields of a login response. In the shown code, setUserName is its only
 * accessor.
 */
package com.pritatix.sdk.bean;

/**
 * 登录结果（Gson 解析/序列化，未声明的字段会被丢弃，所以服务端返回的字段都在这里）
 */
public class LoginBackBean {
    private int status;
    private String msg;
    private String userId;
    private String uid;
    private String token;
    private String userName;
    private String channelNo;
    private String game;
    private String isActivated;
    private String timestamp;
    private String sign;
    private String age;
    private String realNameStatus;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
