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

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getChannelNo() { return channelNo; }
    public void setChannelNo(String channelNo) { this.channelNo = channelNo; }
    public String getGame() { return game; }
    public void setGame(String game) { this.game = game; }
    public String getIsActivated() { return isActivated; }
    public void setIsActivated(String isActivated) { this.isActivated = isActivated; }
    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getRealNameStatus() { return realNameStatus; }
    public void setRealNameStatus(String realNameStatus) { this.realNameStatus = realNameStatus; }
}
