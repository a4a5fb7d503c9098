/*
 * Base channel service that implements the shared parts of IChannelService and leaves channel
 * setup to subclasses through initChannel. The constructor subscribes to an Observable, and
 * initSDK stores the Activity and callbacks. When the observable notifies, update runs initChannel
 * and sends its result both to isInit and to the stored init callable. Feature methods delegate to
 * singletons such as SdkConfigManager, PlugManager, HttpUtils and DialogStack, and the UI paths
 * show config-built URLs in a WebView dialog. Methods the channel lacks only log through
 * notSupported, so their callbacks are never called.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.helper.AdsReportHelper;
import com.pritatix.sdk.business.helper.DeviceIpHelper;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 服务基类：初始化流程和各渠道共用的功能，渠道相关的交给子类
 */
public abstract class BaseService implements IChannelService, Observer {

    /**
     * Set by initSDK. Device info, web view, share, plugin start and the dialog-stack calls all
     * read it, so initSDK has to run first.
     */
    protected Activity mActivity;
    protected IPritaTixCallback mIPritaTixCallback;
    /**
     * Receives the channel init result in update. If the notification arrives before initSDK, it
     * is still null; the result is then recorded in mIsInit and no one is called.
     */
    protected Callable<Boolean> mInitCallable;
    protected CallBackService mCallBackService;
    protected Callable<Object> mGlobalListener;
    protected String mChannel;
    /**
     * False until the callable handed to initChannel reports. A later report overwrites it, so a
     * second notification can turn it back to false.
     */
    protected boolean mIsInit;

    /**
     * Subscribes at once, so update can fire as soon as the observable notifies, possibly before
     * initSDK has supplied the Activity and the init callable.
     */
    public BaseService(Observable observable, CallBackService callBackService) {
        mCallBackService = callBackService;
        observable.addObserver(this);
    }

    /**
     * 配置获取完成后初始化渠道，结果交给 callable
     */
    protected abstract void initChannel(Callable<Boolean> callable);

    /**
     * Only stores the arguments; channel init waits for the observable's notification in update.
     * lsrInitSdk is kept for subclasses in mIPritaTixCallback.
     */
    @Override
    public void initSDK(Activity activity, IPritaTixCallback lsrInitSdk, Callable<Boolean> lsrInitCb) {
        mActivity = activity;
        mIPritaTixCallback = lsrInitSdk;
        mInitCallable = lsrInitCb;
    }

    /**
     * PritatixCommon 拿到配置后通知
     */
    @Override
    public void update(Observable o, Object arg) {
        // Each notification starts a new initChannel run, and the observable's argument is not
        // used.
        initChannel(new Callable<Boolean>() {
            @Override
            public void call(Boolean result) {
                mIsInit = result;
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "渠道初始化结果：" + result);
                if (mInitCallable != null) {
                    mInitCallable.call(result);
                }
            }
        });
    }

    @Override
    public boolean isInit() {
        return mIsInit;
    }

    public void setChannel(String channel) {
        mChannel = channel;
    }

    public void setGlobalNotificationListener(Callable<Object> listener) {
        mGlobalListener = listener;
    }

    /**
     * The quit info text is dropped and the call goes to the single-argument quit, which
     * subclasses supply.
     */
    @Override
    public boolean quit(String strQuitInfo, IPritaTixCallback lrsQuit) {
        return quit(lrsQuit);
    }

    @Override
    public String getPropertiesValue(String strKey) {
        return PropertiesUtil.getPropertiesValue(strKey);
    }

    /**
     * Builds one flat JSON object in this order: the device fields, then packageName and
     * versionName, then the extend fields copied key by key. An extend key with an earlier name
     * would overwrite that value. Any exception stops filling, and the fields added so far are
     * returned.
     */
    @Override
    public String getDeviceInfo() {
        JSONObject json = deviceGroup();
        try {
            json.put("packageName", mActivity.getPackageName());
            json.put("versionName", ApkUtil.getVersionName(mActivity));
            JSONObject extend = extendGroup();
            Iterator<String> keys = extend.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, extend.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * "1" 设备信息，"5" 扩展信息（游戏、渠道、媒体、热更版本）
     */
    @Override
    public String getDeviceInfo(String key) {
        if ("1".equals(key)) {
            return deviceGroup().toString();
        } else if ("5".equals(key)) {
            return extendGroup().toString();
        }
        // Any other key, null included, is logged as unsupported and gets an empty JSON object.
        notSupported("getDeviceInfo(" + key + ")");
        return "{}";
    }

    @Override
    @Deprecated
    public void getDeviceInfo(String key, Callable<String> callable) {
        // Calls back synchronously on the caller's thread with the same string the single-argument
        // form returns.
        callable.call(getDeviceInfo(key));
    }

    /**
     * All puts share one try, so if a getter throws, the later fields are skipped and a partial
     * object is returned.
     */
    private JSONObject deviceGroup() {
        JSONObject json = new JSONObject();
        try {
            json.put("androidId", PhoneUtil.getAndroidId(mActivity));
            json.put("brand", PhoneUtil.getDeviceBrand());
            json.put("model", PhoneUtil.getDeviceMODEL());
            json.put("osVersion", PhoneUtil.getOsVersion());
            json.put("imei", PhoneUtil.getImei(mActivity));
            json.put("mac", PhoneUtil.getMac(mActivity));
            json.put("language", PhoneUtil.getLanguage(mActivity));
            json.put("ip", DeviceIpHelper.getInstance().getDeviceIp());
            json.put("oaid", SdkConfigManager.getInstanse().getOaid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same partial-result behaviour as deviceGroup. The game and channel come from
     * SdkConfigManager; media and hotfixVersion come from PropertiesUtil.
     */
    private JSONObject extendGroup() {
        JSONObject json = new JSONObject();
        try {
            json.put("game", SdkConfigManager.getInstanse().getGame());
            json.put("channel", SdkConfigManager.getInstanse().getChannelNo());
            json.put("media", PropertiesUtil.getPropertiesValue("media"));
            json.put("hotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    @Deprecated
    public void start(String strServiceType, Callable<Object> cbRequest) {
        // Request data becomes the empty string.
        start(strServiceType, "", cbRequest);
    }

    @Override
    @Deprecated
    public void start(String strServiceType, Callable cbRequest, String strRequestData) {
        // Only reorders the arguments into the main start.
        start(strServiceType, strRequestData, cbRequest);
    }

    @Override
    public Object start(String strServiceType, String strRequestData) {
        // No callback is passed, so a plugin receives null and any result it reports is lost. This
        // overload returns null in every case.
        start(strServiceType, strRequestData, null);
        return null;
    }

    /**
     * License/Privacy 打开协议页面，其他按插件名启动插件
     */
    @Override
    @SuppressWarnings("unchecked")
    public void start(String strServiceType, String strRequestData, Callable cbRequest) {
        // The two protocol types read licenseUrl or privacyUrl from the protocol plug config and
        // open that address in a WebView dialog instead of starting a plugin.
        if ("License".equals(strServiceType) || "Privacy".equals(strServiceType)) {
            Object url = SdkConfigManager.getInstanse().getPlugConfig("protocol")
                    .get("License".equals(strServiceType) ? "licenseUrl" : "privacyUrl");
            showWebView(String.valueOf(url));
            return;
        }
        // Every other type goes to the plugin registered under that name. When there is none, the
        // miss is only logged and cbRequest is never called.
        if (!PlugManager.getInstance().start(strServiceType, mActivity, cbRequest, strRequestData)) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "插件不存在：" + strServiceType);
        }
    }

    @Override
    public void showWebView(final String url) {
        // WebView and dialogs must be created on the UI thread, and callers may be on any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(mActivity);
                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(url);
                // The close button has no listener; AlertDialog dismisses itself when the button
                // is clicked.
                new AlertDialog.Builder(mActivity)
                        .setView(webView)
                        .setPositiveButton("关闭", null)
                        .show();
            }
        });
    }

    @Override
    public void accountCenter(IPritaTixCallback lrsCallback) {
        // Concatenates the member base URL with the member API path, as the bind and help pages
        // below do with theirs. lrsCallback is never called.
        showWebView(SdkConfigManager.getInstanse().getMemberUrl() + SdkConfigManager.getInstanse().getUrlApi("member"));
    }

    @Override
    public void accountCenter(String type, IPritaTixCallback lrsCallback) {
        accountCenter(lrsCallback);
    }

    @Override
    public void showBindAccountPage() {
        showWebView(SdkConfigManager.getInstanse().getLoginUrl() + SdkConfigManager.getInstanse().getUrlApi("bind"));
    }

    @Override
    public void showHelpPage() {
        showWebView(SdkConfigManager.getInstanse().getHelpUrl() + SdkConfigManager.getInstanse().getUrlApi("help"));
    }

    /**
     * 系统分享：data 为 JSON 时取 content，否则原样分享
     */
    @Override
    public void share(String platform, String data, Callable<String> callable) {
        // A JSON object with a content field shares that field, and one without content shares the
        // whole data string. Data that does not parse as JSON is shared unchanged.
        String text = data;
        try {
            text = new JSONObject(data).optString("content", data);
        } catch (Exception e) {
            // 非JSON，原样分享
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the target app; platform does not choose it and is only
        // echoed in the callback.
        mActivity.startActivity(Intent.createChooser(intent, "分享"));
        if (callable != null) {
            try {
                // Reports status "1" as soon as the chooser opens, before the user picks or
                // finishes. If building the reply fails, the error is only printed.
                callable.call(new JSONObject().put("status", "1").put("platform", platform).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void eventReport(String category, String action, String parms) {
        // Delegates with no callback.
        eventReport(category, action, parms, null);
    }

    @Override
    public void eventReport(String category, String action, String parms, Callable<Object> callable) {
        // Only the adsReport branch gets the callable, and it receives parms unparsed. For shushu,
        // parms must be a JSON object string; a parse failure is logged and nothing is tracked.
        // Neither shushu nor unsupported categories ever call the callable.
        if ("adsReport".equals(category)) {
            AdsReportHelper.getInstance().reportDiyEvent(mActivity, parms, callable);
        } else if ("shushu".equals(category)) {
            try {
                ShushuLogHelper.getInstance().track(action, new JSONObject(parms));
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "数数事件参数异常：" + parms);
            }
        } else {
            notSupported("eventReport(" + category + ")");
        }
    }

    @Override
    public void request(String object, String url, Callable<String> callable) {
        // Sends object as a form body to url on a new thread. callable runs on the main thread
        // with the response text or HttpUtils.NET_ERROR.
        HttpUtils.asyncPost(url, object, callable);
    }

    @Override
    public void onStart() {
        // Hands the current Activity to DialogStack when the host activity starts.
        DialogStack.getInstance().onStart(mActivity);
    }

    @Override
    public void onDestroy() {
        // Empties the dialog stack when the host activity is destroyed.
        DialogStack.getInstance().clear();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The empty lifecycle hooks from here down are optional overrides for subclasses.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
    }

    /**
     * Only logs under ConstantUtil.TAG. It neither throws nor calls any callback, so a caller
     * waiting on a result gets none.
     */
    protected void notSupported(String name) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "当前渠道不支持：" + name);
    }

    // 本渠道不提供的功能
    @Override public void security(IPritaTixCallback lrsCallback) { notSupported("security"); }
    @Override public void register(IPritaTixCallback lrsRegister) { notSupported("register"); }
    @Override public void fastRegister(IPritaTixCallback lrsFastReg) { notSupported("fastRegister"); }
    @Override public void findPwd(IPritaTixCallback lrsFindPwd) { notSupported("findPwd"); }
    @Override public void modifyPwd(IPritaTixCallback lrsModifyPwd) { notSupported("modifyPwd"); }
    @Override public void switchAccount(IPritaTixCallback lrsSwitch) { notSupported("switchAccount"); }
    @Override public void switchAccount(String object, IPritaTixCallback lrsSwitch) { notSupported("switchAccount"); }
    @Override public void realNameAuth(Callable ilr) { notSupported("realNameAuth"); }
    @Override public void createRoleReport(String strData, IPritaTixCallback ils) { notSupported("createRoleReport"); }
    @Override public void rechargeList(IPritaTixCallback lrsRechargeList) { notSupported("rechargeList"); }
    @Override public void spendingList(IPritaTixCallback spendingList) { notSupported("spendingList"); }
    @Override public void helperUnLogin(IPritaTixCallback lrsHelp) { notSupported("helperUnLogin"); }
    @Override public void helper(String strUid, String strRid, String strServid, IPritaTixCallback lrsHelp) { notSupported("helper"); }
    @Override public void bindPhone(IPritaTixCallback lrsBindPhone) { notSupported("bindPhone"); }
    @Override public void cloudLogin(String data) { notSupported("cloudLogin"); }
    @Override public void getChannelExtInfo(String sign, String time, Callable<String> callable) { notSupported("getChannelExtInfo"); }
    @Override public void getPayOrderStatus(String cpOrderNumber, Callable<String> callable) { notSupported("getPayOrderStatus"); }
    @Override public void submitScore(String leaderboardId, String uid, long score) { notSupported("submitScore"); }
    @Override public void unlockAchievement(String achievementId, String uid, int step) { notSupported("unlockAchievement"); }
    @Override public void showAchievements(String uid) { notSupported("showAchievements"); }
    @Override public void showLeaderboards(String uid) { notSupported("showLeaderboards"); }
    @Override public void qqLogin(IPritaTixCallback lrsLogin) { notSupported("qqLogin"); }
    @Override public void wxLogin(IPritaTixCallback lrsLogin) { notSupported("wxLogin"); }
    @Override public void invite(String object, String url, Callable<String> callable) { notSupported("invite"); }
    @Override public void pritatixLogin(IPritaTixCallback lrsLogin) { notSupported("pritatixLogin"); }
    @Override public void unbindAccount(IPritaTixCallback lrsSwitch) { notSupported("unbindAccount"); }
    @Override public void bindAccount(IPritaTixCallback lrsSwitch) { notSupported("bindAccount"); }
    @Override public void upgradePhone(IPritaTixCallback lrsSwitch) { notSupported("upgradePhone"); }
    @Override public void loginNotify(String data) { notSupported("loginNotify"); }
    @Override public void protocol(IPritaTixCallback lrsProtocol) { notSupported("protocol"); }
    @Override public void connect(String type, Callable<Integer> connect) { notSupported("connect"); }
    @Override public void disconnect(String type, Callable<Integer> disconnect) { notSupported("disconnect"); }
    @Override public void close(String url) { notSupported("close"); }
}
