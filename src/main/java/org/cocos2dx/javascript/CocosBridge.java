/*
 * Routes calls both ways between the Cocos JavaScript layer and the SDK. JavaScript enters through
 * callNative, which parses its JSON argument and dispatches on the method name on the UI thread.
 * Results and SDK events go back through callCocos or callCocosWithObj, which evaluate a call to
 * window.CocosCaller on the GL thread. The one callback object built in onCreator receives the
 * login, logout, quit and pay results. Login needs two flags: one set when JavaScript asks to log
 * in and one set by pritatixSdkInited, so login starts on whichever of the two arrives last.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.util.BaseUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static bridge between the Cocos JavaScript side and the Pritatix SDK. onCreator must run first,
 * because every call into JavaScript goes through _app.
 */
public class CocosBridge {

    public static final String LogTag = "CocosBrideTag";
    private static AppActivity _app = null;

    /**
     * Set only by the "pritatixLogin" request from JavaScript. Besides gating the deferred login,
     * it makes loginCallBack drop a successful result while it is still false.
     */
    private static Boolean _gameInited = false;
    /**
     * Set only at the end of pritatixSdkInited, after the global notification listener is
     * registered.
     */
    private static Boolean _pritatixSdkInited = false;

    /**
     * Shared by the login, activate, accountCenter and pay calls, so all of their results arrive
     * in the methods of this one object.
     */
    public static IPritaTixCallback pritaTixCB = null;

    /**
     * Only stores the activity and builds the shared callback. Nothing here calls the SDK, so
     * login still waits for both callNative and pritatixSdkInited.
     */
    public static void onCreator(AppActivity app) {
        _app = app;


        pritaTixCB = new IPritaTixCallback() {
            @Override
            public void loginCallBack(String data) {
                Log.d(LogTag, "loginCallBack：" + data);

                try {
                    // The payload must be a JSON object with an integer "status". For example,
                    // {"status":1} is forwarded as "pritatixLogin", {"status":9} starts
                    // activation, and {"status":0} is forwarded as "pritatixLoginErr" with the raw
                    // data. Non-JSON text or a missing key throws, and that is reported as a login
                    // error with an empty payload.
                    Integer status = new JSONObject(data).getInt("status");
                    if (status == 1) {
                        // A successful result that arrives before JavaScript has asked to log in
                        // is neither stored nor forwarded.
                        if (_gameInited) {
                            // The raw login JSON is kept on the activity as well as being
                            // forwarded unchanged.
                            _app.setLoginStr(data);
                            callCocos("pritatixLogin", data);
                        }
                    } else if (status == 9) {
                        // activate() reuses pritaTixCB, so its result comes back through this same
                        // method.
                        pritatixActivate();
                    } else {
                        callCocos("pritatixLoginErr", data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callCocos("pritatixLoginErr", "");
                }
            }

            @Override
            public void loginOutCallBack(String data) {
                Log.d(LogTag, "loginOutCallBack：" + data);

                // JavaScript receives an empty payload; the data from the SDK is only logged.
                callCocos("pritatixLogout", "");
            }

            @Override
            public void quitCallBack(String data) {
                Log.d(LogTag, "quitCallBack：" + data);
                // A quit result closes the app through the activity without notifying JavaScript.
                _app.quitApp();
            }

            @Override
            public void payCallBack(String data) {
                Log.d(LogTag, "payCallBack：" + data);
                callCocos("pritatixPayCb", data);
            }
        };
        Log.d(LogTag, "init");
    }


    public static void callCocos(final String methodName, final String info) {
        Log.i(LogTag, "call Cocos | " + methodName + " | " + info);
        // Evaluation is queued to the GL thread, so it runs after this method returns. Only info
        // is escaped; methodName is inserted as is, so callers must pass fixed names without
        // quotes or backslashes.
        _app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // For example, callCocos("pritatixLogout", "") evaluates
                // window['CocosCaller']&&window['CocosCaller']('pritatixLogout',''). The && guard
                // skips the call when CocosCaller is not defined.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window['CocosCaller']&&window['CocosCaller']('%s','%s')", methodName, escapeJs(info)));
            }
        });
    }

    public static void callCocosWithObj(final String methodName, final HashMap obj) {
        // The map becomes JSON text, and that text is sent as one string argument, so JavaScript
        // receives a string to parse rather than an object. For example, {appVersion=1.0} arrives
        // as '{"appVersion":"1.0"}'; its double quotes need no escaping inside the single-quoted
        // literal.
        final JSONObject json = new JSONObject(obj);
        Log.i(LogTag, "call Cocos | " + methodName + " | " + json);
        _app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("window['CocosCaller']&&window['CocosCaller']('%s','%s')", methodName, escapeJs(json)));
            }
        });
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal
    private static String escapeJs(Object value) {
        // Backslashes are doubled first, because doing it later would double the backslash added
        // before each quote. For example, it's becomes it\'s and a\b becomes a\\b. U+2028 and
        // U+2029 are escaped along with \n and \r because all four are line terminators in
        // JavaScript source.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }


    public static void callNative(final String methodName, final String jsonStr) throws JSONException {
        Log.i("Call Native", methodName+" | "+jsonStr);
        // Parsing happens on the caller's thread before anything is posted. An argument that is
        // not a JSON object therefore throws to the JavaScript caller and no request runs, even
        // one that ignores params. A null argument becomes the text "null", which also fails here.
        final JSONObject params = new JSONObject(""+jsonStr);

        // All dispatch happens on the Android UI thread, after callNative has returned.
        _app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (methodName) {
                    // Accepted but does nothing; SDK readiness is set only by pritatixSdkInited.
                    case "initPritatixSdk":
                        break;
                    case "pritatixLogin":
                        // Login only starts once both the game and the SDK are initialized
                        _gameInited = true;
                        if (!_pritatixSdkInited) {
                            // This return leaves only the runnable. pritatixSdkInited sees
                            // _gameInited and runs the deferred login.
                            return;
                        }
                        // Media and extend values reach JavaScript before the SDK login starts;
                        // pritatixSdkInited repeats this same three-step sequence.
                        pritatixSetMedia();
                        pritatixSetExtend();
                        pritatixLogin();
                        break;

                    case "pritatixAccountCenter":
                        pritatixAccountCenter();
                        break;
                    case "pritatixGetDeviceInfo":
                        callCocos("pritatixGetDeviceInfo", PritatixSDK.getInstance().getDeviceInfo("1"));
                        break;
                    // This case and "reqPay" hand the raw JSON string to the activity, not the
                    // parsed params.
                    case "reqProductInfo":
                        _app.getProductInfo(jsonStr);
                        break;
                    case "pritatixShowBindAccountPage":
                        PritatixSDK.getInstance().showBindAccountPage();
                        break;
                    case "reqPay":
                        _app.reqPay(jsonStr);
                        break;
                    case "eventReportCn":
                        // If a key is missing, the request is logged and dropped, and JavaScript
                        // gets no reply.
                        try {
                            pritatixEventReport(params.getString("plugName"),params.getString("eventKey"),params.getString("eventValue"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "pritatixShare":
                        try {
                            pritatixShare(params.getString("manner"),params.getString("params"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "getAppVersion":
                        String versionName = _app.getPackageVersionName();
                        Log.d(LogTag, "appversion==>>> " + versionName);
                        // Sent back as {"appVersion": versionName} under the same method name.
                        HashMap map = new HashMap();
                        map.put("appVersion", versionName);
                        callCocosWithObj("getAppVersion", map );
                        break;
                    case "showLicense":
                        PritatixSDK.getInstance().start("License", "", null);
                        break;
                    case "showPrivacy":
                        PritatixSDK.getInstance().start("Privacy", "", null);
                        break;
                    case "showRewardVideoAd":
                        _app.showRewardVideoAd();
                        break;
                    default:
                        // Unknown names are only logged. The cases placed after default still
                        // match, because the position of default does not affect matching.
                        Log.w(LogTag, "call java method don't found | methodName ===> " + methodName);
                        break;
                    case "publicParamsInfo":
                        try {
                            String userId=params.getString("userId");
                            Log.d("callNative", "run: "+userId);

                            // A missing "userId" key drops the request without a reply.
                            _app.taInit(userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "shushuEventReport":
                        try {
                            String eventName=params.getString("eventName");
                            // "properties" must be a nested JSON object, not a JSON string;
                            // otherwise getJSONObject throws and the event is dropped.
                            JSONObject properties=params.getJSONObject("properties");
                            Log.d("callNative", "run: "+eventName+properties);
                            _app.taTrack(eventName,properties);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
    }

    public static void pritatixSdkInited() {
        // Notifications arrive either as a Map or as a JSON string, and the two branches below
        // handle each form.
        PritatixSDK.setGlobalNotificationListener(new Callable<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof Map) {
                    Map mapType = (Map) o;
                    if(mapType != null && mapType.size() > 0){
                        Object cType = mapType.get("cType");
                        // Only the "outAppPayNotify" type is handled; its productId goes to
                        // JavaScript as {"productId": ...}. Other types are ignored.
                        if("outAppPayNotify".equals(cType)){

                            String productId = (String) mapType.get("productId");
                            Log.e(LogTag, "outAppPayNotify==>>> " + productId);
                            HashMap map = new HashMap();
                            map.put("productId", productId);
                            callCocosWithObj("outAppPayNotify",map);
                        }
                    }
                } else {
                    // Any payload that is not a Map is treated as a JSON object string and parsed
                    // into a Map with Gson.
                    String jsonStr = (String)o;

                    Map mapType = new Gson().fromJson(jsonStr, Map.class);
                    if(mapType != null && mapType.size() > 0) {
                        Object cType = mapType.get("cType");

                        if ("OverseasUserBindCallback".equals(cType)) {
                            // "userInfo" is itself a JSON string nested in the payload. It is
                            // parsed only for the log line; JavaScript receives the raw string.
                            Map map = new Gson().fromJson((String) mapType.get("userInfo"), Map.class);
                            Log.e(LogTag, "OverseasUserBindCallback==>>> " + new Gson().toJson(map));
                            callCocos("overseasUserBindCallback", (String)mapType.get("userInfo"));
                        }
                    }
                }

            }
        });

        _pritatixSdkInited = true;
        // Runs the login that callNative deferred, but only if JavaScript has already asked for
        // it.
        if (_gameInited) {
            pritatixSetMedia();
            pritatixSetExtend();
            pritatixLogin();
        }
    }

    private static void pritatixAccountCenter() {
        PritatixSDK.getInstance().accountCenter(pritaTixCB);
    }

    private static void pritatixSetMedia() {
        // The "media" property reaches JavaScript wrapped as {"value": media}.
        String media = PritatixSDK.getInstance().getPropertiesValue("media");
        HashMap map = new HashMap();
        map.put("value",media);
        callCocosWithObj("setMedia",map);
    }



    static private void pritatixEventReport(String plugname,String eventKey, String eventValue) {
        PritatixSDK.getInstance().eventReport(plugname, eventKey, eventValue, new Callable<Object>() {
            @Override
            public void call(Object o) {
                // The report result is only logged, never forwarded to JavaScript.
                BaseUtil.d("EventReport", String.valueOf(o));
            }
        });
    }

    static private void pritatixSetExtend(){
        callCocos("setExtend", PritatixSDK.getInstance().getDeviceInfo("5"));
    }
    static private void pritatixLogin() {
        // Full device info goes to JavaScript under the same "pritatixGetDeviceInfo" name used for
        // the explicit request. The login result then comes back in loginCallBack.
        callCocos("pritatixGetDeviceInfo", PritatixSDK.getInstance().getDeviceInfo());
        PritatixSDK.getInstance().login(pritaTixCB);
    }

    static void pritatixPay(String payInfo) {
        // The result comes back in payCallBack and is forwarded as "pritatixPayCb".
        PritatixSDK.getInstance().pay(payInfo, pritaTixCB);
    }

    public static void pritatixActivate() {
        // The result comes back in loginCallBack, where another status 9 calls this method again.
        PritatixSDK.getInstance().activate(pritaTixCB);
    }

    static private void pritatixShare(String manner,String params) {
        PritatixSDK.getInstance().share(manner, params, new Callable<String>() {
            @Override
            public void call(String s) {
                // callCocos queues to the GL thread, so the callback thread does not matter here.
                callCocos("pritatixShare", s);
            }
        });
    }

}
