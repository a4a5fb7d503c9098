/*
 * A mutable holder for the SDK's remote settings: a SIM check flag, a token, primary and backup
 * addresses for login and payment, addresses for other services, and five arrays of name/value
 * pairs. Every field starts as null and changes only through its setter, and each getter returns
 * exactly what was last set. The nested Config type is the element of each array, pairing a name
 * with a value as plain strings. No method checks or converts a value, so parsing flags and
 * picking a backup address is left to callers.
 */
package com.pritatix.sdk.bean;

public class SdkConfig {

    /**
     * A string held as given; nothing in this class reads or checks it beyond returning it from
     * getToken.
     */
    private String token;
    /**
     * SIM校验开关标识 0关闭，1开启
     */
    private String checkSim;
    /**
     * 支付地址
     */
    private String payUrl;
    /**
     * 登录数据地址
     */
    private String loginUrl;
    /**
     * 备用登录地址1
     */
    private String backupLoginUrl1;
    /**
     * 备用登录地址2
     */
    private String backupLoginUrl2;
    /**
     * 备用支付地址1
     */
    private String backupPayUrl1;
    /**
     * 备用支付地址2
     */
    private String backupPayUrl2;
    /**
     * 问卷调查地址
     */
    private String surveyUrl;
    /**
     * 用户中心地址
     */
    private String accountUrl;
    private String memberUrl;
    /**
     * 内核地址
     */
    private String kernelUrl;
    /**
     * 云监控地址
     */
    private String logmonitorUrl;
    /**
     * 广告地址
     */
    private String adsUrl;
    /**
     * 日志数据地址
     */
    private String logUrl;
    private String helpUrl;
    private String bbsUrl;
    /**
     * 数组形式的API访问地址
     */
    private Config[] urlApis;
    /**
     * 数组形式的渠道设置
     */
    private Config[] channels;
    /**
     * 数组形式的插件设置
     */
    private Config[] plugs;
    /**
     * 数组形式的支付方式设置
     */
    private Config[] payWays;
    /**
     * 数组形式的资源设置
     */
    private Config[] resValues;
    /**
     * Kept as a string like checkSim; this class gives it no format, so any value set is returned
     * unchanged.
     */
    private String recordBattery;

    /**
     * Held as text, so a caller testing the switch must compare with "0" or "1" as strings; an
     * unset flag reads as null, which matches neither.
     */
    public String getCheckSim() {
        return checkSim;
    }

    public void setCheckSim(String checkSim) {
        this.checkSim = checkSim;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    /**
     * Backup addresses are plain fields; nothing here falls back to them when loginUrl is null, so
     * choosing one is up to the caller.
     */
    public String getBackupLoginUrl1() {
        return backupLoginUrl1;
    }

    public void setBackupLoginUrl1(String backupLoginUrl1) {
        this.backupLoginUrl1 = backupLoginUrl1;
    }

    public String getBackupLoginUrl2() {
        return backupLoginUrl2;
    }

    public void setBackupLoginUrl2(String backupLoginUrl2) {
        this.backupLoginUrl2 = backupLoginUrl2;
    }

    public String getBackupPayUrl1() {
        return backupPayUrl1;
    }

    public void setBackupPayUrl1(String backupPayUrl1) {
        this.backupPayUrl1 = backupPayUrl1;
    }

    public String getBackupPayUrl2() {
        return backupPayUrl2;
    }

    public void setBackupPayUrl2(String backupPayUrl2) {
        this.backupPayUrl2 = backupPayUrl2;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public String getAccountUrl() {
        return accountUrl;
    }

    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    public String getMemberUrl() {
        return memberUrl;
    }

    public void setMemberUrl(String memberUrl) {
        this.memberUrl = memberUrl;
    }

    public String getKernelUrl() {
        return kernelUrl;
    }

    public void setKernelUrl(String kernelUrl) {
        this.kernelUrl = kernelUrl;
    }

    public String getLogmonitorUrl() {
        return logmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.logmonitorUrl = logmonitorUrl;
    }

    public String getAdsUrl() {
        return adsUrl;
    }

    public void setAdsUrl(String adsUrl) {
        this.adsUrl = adsUrl;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getBbsUrl() {
        return bbsUrl;
    }

    public void setBbsUrl(String bbsUrl) {
        this.bbsUrl = bbsUrl;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this config; it is
     * null until setUrlApis runs. The other array getters behave the same way.
     */
    public Config[] getUrlApis() {
        return urlApis;
    }

    /**
     * Keeps the caller's array by reference, so later changes the caller makes to it are seen
     * through getUrlApis.
     */
    public void setUrlApis(Config[] urlApis) {
        this.urlApis = urlApis;
    }

    public Config[] getChannels() {
        return channels;
    }

    public void setChannels(Config[] channels) {
        this.channels = channels;
    }

    public Config[] getPlugs() {
        return plugs;
    }

    public void setPlugs(Config[] plugs) {
        this.plugs = plugs;
    }

    public Config[] getPayWays() {
        return payWays;
    }

    public void setPayWays(Config[] payWays) {
        this.payWays = payWays;
    }

    public Config[] getResValues() {
        return resValues;
    }

    public void setResValues(Config[] resValues) {
        this.resValues = resValues;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRecordBattery() {
        return recordBattery;
    }

    public void setRecordBattery(String recordBattery) {
        this.recordBattery = recordBattery;
    }


    /**
     * Static, so a Config can be built without an outer SdkConfig. It does not override equals or
     * hashCode, so two entries with the same name and value are still different objects; a lookup
     * by name must compare getName() values.
     */
    public static class Config {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

}
