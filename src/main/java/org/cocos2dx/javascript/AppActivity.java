/*
 * Hosts the Cocos game and links it to the SDK. onCreate stores the application context, starts
 * log capture, registers with CocosBridge and then starts SDK init, which reports back through
 * CocosBridge when ready. Lifecycle, intent, activity-result, permission and configuration
 * callbacks are passed to the SDK singleton, after the framework's own handling except in
 * onDestroy. The public methods serve script requests arriving through CocosBridge and answer
 * asynchronously by calling back into Cocos.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.shushu.ShushuLogHelper;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.ApkUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;

/**
 * The game's activity: starts the SDK and forwards the lifecycle to it; CocosBridge calls the
 * members below for JavaScript.
 */
public class AppActivity extends Cocos2dxActivity {

    private String mLoginStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first so SDKWrapper has its context. It keeps the application context, not this
        // activity.
        SDKWrapper.getInstance().init(this);
        LogcatHelper.getInstance(this).start();
        // CocosBridge receives this activity before initSDK is handed CocosBridge's callback and
        // the init callback.
        CocosBridge.onCreator(this);
        PritatixSDK.initSDK(this, CocosBridge.pritaTixCB, new Callable<Boolean>() {
            @Override
            public void call(Boolean inited) {
                // Only a true result notifies script; a failed init sends nothing.
                if (inited) {
                    CocosBridge.pritatixSdkInited();
                }
            }
        });
    }

    public void setLoginStr(String loginStr) {
        mLoginStr = loginStr;
    }

    public void quitApp() {
        finish();
        // finish closes the activity, then killProcess ends the whole process at once.
        Process.killProcess(Process.myPid());
    }

    public void getProductInfo(String json) {
        // The request URL is the pay base URL followed by the "product" API path, both taken from
        // SdkConfigManager.
        String url = SdkConfigManager.getInstanse().getPayUrl() + SdkConfigManager.getInstanse().getUrlApi("product");
        PritatixSDK.getInstance().request(json, url, new Callable<String>() {
            @Override
            public void call(String result) {
                // The raw response string goes to script under the "reqProductInfo" event.
                CocosBridge.callCocos("reqProductInfo", result);
            }
        });
    }

    public void reqPay(String json) {
        CocosBridge.pritatixPay(json);
    }

    public String getPackageVersionName() {
        return ApkUtil.getVersionName(this);
    }

    public void showRewardVideoAd() {
        // Starts the SDK module named "vivoad" with empty params. Whatever it answers, null
        // included, reaches script as its String.valueOf text, for example "null".
        PritatixSDK.getInstance().start("vivoad", "", new Callable<Object>() {
            @Override
            public void call(Object result) {
                CocosBridge.callCocos("showRewardVideoAd", String.valueOf(result));
            }
        });
    }

    public void taInit(String userId) {
        // The permission test shows that later analytics events carry this id as accountId.
        ShushuLogHelper.getInstance().login(userId);
    }

    public void taTrack(String eventName, JSONObject properties) {
        ShushuLogHelper.getInstance().track(eventName, properties);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the SDK's quit flow with the shared callback, so this
        // activity never closes directly on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PritatixSDK.getInstance().quit(CocosBridge.pritaTixCB);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PritatixSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PritatixSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PritatixSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PritatixSDK.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PritatixSDK.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PritatixSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PritatixSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is how SDK permission requests receive the user's answer.
        PritatixSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PritatixSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The SDK and log capture are torn down before super.onDestroy, the reverse of the setup
        // order in onCreate.
        PritatixSDK.getInstance().onDestroy();
        LogcatHelper.getInstance(this).stop();
        super.onDestroy();
    }
}
