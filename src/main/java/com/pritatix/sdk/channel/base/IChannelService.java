/*
 * Declares the operations a channel adapter offers the game: SDK init, account actions (login,
 * logout, switch, bind), payment, role reports, game-service features such as leaderboards,
 * achievements and sharing, and forwarding of Activity lifecycle and touch events. Most results
 * come back asynchronously through IPritaTixCallback or the generic Callable. A few queries (start
 * with request data, getPropertiesValue, getDeviceInfo, isInit) return a value directly. Several
 * older entry points are marked @Deprecated and sit beside newer overloads.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * sdk对外服务接口。
 */
public interface IChannelService {

    /**
     * 执行初始化操作。
     */
    void initSDK(Activity activity, IPritaTixCallback lsrInitSdk, Callable<Boolean> lsrInitCb);

    /**
     * 用户登录操作。
     */
    void login(IPritaTixCallback lrsLogin);


    /**
     * 帐号中心。
     */
    @Deprecated
    void security(IPritaTixCallback lrsCallback);

    /**
     * 支付中心。
     */
    void pay(String strOrderInfo, IPritaTixCallback lrsPay);


    /**
     * 预留扩展接口。
     */
    @Deprecated
    void start(String strServiceType, Callable<Object> cbRequest);

    @Deprecated
    void start(String strServiceType, Callable cbRequest, String strRequestData);

    /**
     * Synchronous form: the result is returned directly instead of being delivered through a
     * Callable.
     */
    Object start(String strServiceType, String strRequestData);

    /**
     * Asynchronous form: the request data comes before the callback.
     */
    void start(String strServiceType, String strRequestData, Callable cbRequest);

    /**
     * 用户登出操作。
     */
    boolean logout(IPritaTixCallback lrsLogout);

    /**
     * 退出游戏。
     */
    boolean quit(IPritaTixCallback lrsQuit);

    /**
     * Adds a quit-info string to the plain quit; like it, this returns a boolean instead of only
     * reporting through the callback.
     */
    boolean quit(String strQuitInfo, IPritaTixCallback lrsQuit);

    /**
     * Returns the configured value for strKey as a String.
     */
    String getPropertiesValue(String strKey);

    /**
     * 用户注册操作。
     */
    @Deprecated
    void register(IPritaTixCallback lrsRegister);


    /**
     * 用户体验登录操作。
     */
    @Deprecated
    void fastRegister(IPritaTixCallback lrsFastReg);

    /**
     * 找回密码。
     */
    @Deprecated
    void findPwd(IPritaTixCallback lrsFindPwd);

    /**
     * 修改密码。
     */
    @Deprecated
    void modifyPwd(IPritaTixCallback lrsModifyPwd);

    /**
     * 切换帐号。
     */
    void switchAccount(IPritaTixCallback lrsSwitch);

    /**
     * Adds a string argument to the single-argument switchAccount.
     */
    void switchAccount(String object, IPritaTixCallback lrsSwitch);

    /**
     * 激活。
     */
    void activate(IPritaTixCallback lrsActivate);


    /**
     * 实名认证。
     */
    void realNameAuth(Callable ilr);

    /**
     * 登录上报。
     */
    void loginReport(String strLoginData, IPritaTixCallback lrsLoginReport);

    /**
     * 创建角色上报。
     */
    void createRoleReport(String strData, IPritaTixCallback ils);

    /**
     * 升级上报。
     */
    void levelUpReport(String strLevelData, IPritaTixCallback ils);

    /**
     * 充值列表。
     */
    void rechargeList(IPritaTixCallback lrsRechargeList);

    /**
     * 消费列表。
     */
    void spendingList(IPritaTixCallback spendingList);

    /**
     * 帮助。
     */
    @Deprecated
    void helperUnLogin(IPritaTixCallback lrsHelp);

    /**
     * Logged-in counterpart of the deprecated helperUnLogin: takes user, role and server ids.
     */
    void helper(String strUid, String strRid, String strServid, IPritaTixCallback lrsHelp);


    // 手机绑定
    void bindPhone(IPritaTixCallback lrsBindPhone);

    void cloudLogin(String data);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    /**
     * Same parameters as Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Same parameters as Activity.onRequestPermissionsResult.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onDestroy();

    void destroy();

    /**
     * The sign and time strings are passed in; the result arrives as a String through the
     * callable.
     */
    void getChannelExtInfo(String sign, String time, Callable<String> callable);

    void getPayOrderStatus(String cpOrderNumber, Callable<String> callable);

    /**
     * Score is a long and the leaderboard is named by id, together with the player's uid.
     */
    void submitScore(String leaderboardId, String uid, long score);

    /**
     * step is an int and is passed together with the achievement id and uid.
     */
    void unlockAchievement(String achievementId,String uid,int step);

    void showAchievements(String uid);

    void showLeaderboards(String uid);

    String getDeviceInfo();

    /**
     * Returns a single device value by key.
     */
    String getDeviceInfo(String key);

    void qqLogin(IPritaTixCallback lrsLogin);

    void wxLogin(IPritaTixCallback lrsLogin);

    void invite(String object, String url, Callable<String> callable);

    void pritatixLogin(IPritaTixCallback lrsLogin);

    void unbindAccount(IPritaTixCallback lrsSwitch);

    void bindAccount(IPritaTixCallback lrsSwitch);

    void upgradePhone(IPritaTixCallback lrsSwitch);

    void loginNotify(String data);

    void protocol(IPritaTixCallback lrsProtocol);

    /**
     * Deprecated callback form of getDeviceInfo(String), which returns the value directly.
     */
    @Deprecated
    void getDeviceInfo(String key, Callable<String> callable);

    /**
     * Status codes come back as Integer through the Callable.
     */
    void connect(String type, Callable<Integer> connect);

    void disconnect(String type, Callable<Integer> disconnect);

    void request(String object, String url, Callable<String> callable);

    void share(String platform, String data, Callable<String> callable);

    void close(String url);

    void eventReport(String category, String action, String parms);

    /**
     * Same as the three-argument eventReport, plus a callable for the result.
     */
    void eventReport(String category, String action, String parms, Callable<Object> callable);

    void accountCenter(IPritaTixCallback lrsCallback);

    void accountCenter(String type, IPritaTixCallback lrsCallback);

    /**
     * Reports whether initialization has completed.
     */
    boolean isInit();

    void dispatchTouchEvent(MotionEvent event);

    void showWebView(String url);

    void showHelpPage();

    void showBindAccountPage();
}
