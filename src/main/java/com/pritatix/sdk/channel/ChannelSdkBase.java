/*
 * Base class for channel adapters: subclasses drive the channel's own SDK and call back here for
 * the server-side steps. Login runs loginVerify and then onLoginAnswer. That method merges channel
 * fields into a success, keeps the form on status 9 for a later activate, or reports the failure.
 * Payment runs generateOrder, then doChannelPay with the channel parameters. Pay, logout and quit
 * outcomes arrive as messages on the main-thread handler. Each result goes to both the game
 * callback and the shared CallBackService, whichever of them is set.
 */
package com.pritatix.sdk.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.LoginMode;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.filter.CommonFilter;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PhoneUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 渠道sdk对接基类：登录验证、下单、激活，结果回到游戏和公共层
 */
public abstract class ChannelSdkBase {

    protected Activity mActivity;
    protected String mAppId;
    protected String mGame;
    protected String mChannelNo;
    /**
     * Set in this class only by activate; every notify path checks it for null first.
     */
    protected IPritaTixCallback mIPritaTixCallback;
    protected CallBackService mCallBackService;

    // 最近一次下单的订单号，支付结果带回
    private String mCpOrderNumber = "";
    // 需要激活的登录（status 9）：表单和验证回调
    private String mPendingLoginForm;
    /**
     * Set together with mPendingLoginForm on status 9 and cleared on status 1. A failure status
     * leaves both as they are, so activate can be retried.
     */
    private IChannelLoginData mPendingLoginData;

    /**
     * 5 支付成功，6 支付失败（obj 可带失败原因），7 注销，8 退出
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler runs on the main looper, so results reach the game on the UI thread
            // whichever thread sent the message.
            switch (msg.what) {
                case 5:
                case 6:
                    // Cases 5 and 6 share one path: a String obj replaces the default text, and
                    // the order number from the latest generateOrder is attached. Example:
                    // obtainMessage(6, "timeout") yields status 0, msg timeout and the last order
                    // number, which is empty if that order failed.
                    boolean paid = msg.what == 5;
                    String payMsg = msg.obj instanceof String ? (String) msg.obj : (paid ? "支付成功" : "支付失败");
                    String payRet = toJson("status", paid ? 1 : 0, "msg", payMsg, "orderNo", mCpOrderNumber);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.payCallBack(payRet);
                    }
                    if (mCallBackService != null) {
                        mCallBackService.payCallBack(payRet, mIPritaTixCallback);
                    }
                    break;
                case 7:
                    // Logout and quit always report status 1; the handler has no failure case for
                    // either.
                    String logoutRet = toJson("status", 1);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.loginOutCallBack(logoutRet);
                    }
                    if (mCallBackService != null) {
                        mCallBackService.logoutCallBack(logoutRet, mIPritaTixCallback);
                    }
                    break;
                case 8:
                    String quitRet = toJson("status", 1);
                    if (mIPritaTixCallback != null) {
                        mIPritaTixCallback.quitCallBack(quitRet);
                    }
                    if (mCallBackService != null) {
                        mCallBackService.quitCallBack(quitRet, mIPritaTixCallback);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Game and channel number are read from properties once, at construction.
     */
    public ChannelSdkBase(Activity activity, String appId) {
        mActivity = activity;
        mAppId = appId;
        mGame = SdkConfigManager.getInstanse().getGame();
        mChannelNo = SdkConfigManager.getInstanse().getChannelNo();
    }

    public void setCallBackService(CallBackService callBackService) {
        mCallBackService = callBackService;
    }

    public abstract void init(Callable<Boolean> callable);

    public abstract void doSdkLogin(IPritaTixCallback lsrLogin);

    public abstract void doSdkLogout(IPritaTixCallback lsrLogout);

    public abstract void doSdkQuit(IPritaTixCallback lsrQuit);

    public abstract void doSdkPay(String strOrderInfo, IPritaTixCallback lsrCallback);

    public abstract void doChannelPay(Bundle orderInfo);

    public abstract void loginReport(String strLoginData);

    public abstract void levelUpReport(String strLevelData);

    /**
     * 登录验证通过后，渠道补充的返回字段
     */
    public interface IChannelLoginData {
        /**
         * Receives the verified login fields as strings. Every entry of the returned Bundle is
         * copied into the result JSON, overwriting keys of the same name; null adds nothing.
         */
        Bundle onLoginVerify(Map<String, String> baseUser);
    }

    /**
     * 下单成功后，渠道支付需要的参数
     */
    public interface IChannelPayData {
        /**
         * Receives the order reply as strings and returns the Bundle that is passed straight to
         * doChannelPay.
         */
        Bundle onGenerateOrder(Map<String, String> retMap);
    }

    /**
     * 登录验证公共参数
     */
    protected Map<String, Object> getVerifyParams() {
        // LinkedHashMap keeps insertion order for anything that iterates it, such as formBody.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("game", mGame);
        params.put("channelNo", mChannelNo);
        params.put("packageName", mActivity.getPackageName());
        params.put("deviceId", PhoneUtil.getAndroidId(mActivity));
        // Sends whatever OAID the config manager holds at this moment, which is its initial value
        // until setMoaid runs.
        params.put("oaid", SdkConfigManager.getInstanse().getOaid());
        params.put("version", ApkUtil.getVersionName(mActivity));
        return params;
    }

    protected String loginFormat(Map<String, Object> params) {
        return HttpUtils.formBody(params);
    }

    /**
     * 服务端登录验证：status 1 成功，9 需要激活，其他失败
     */
    protected void loginVerify(final String form, final IChannelLoginData loginData) {
        // Posts to the login base URL plus the login path from urlApis. form travels on to
        // onLoginAnswer so that a status 9 reply can keep it for activate.
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + SdkConfigManager.getInstanse().getUrlApi("login"), form, new Callable<String>() {
            @Override
            public void call(String result) {
                onLoginAnswer(form, result, loginData);
            }
        });
    }

    private void onLoginAnswer(String form, String result, IChannelLoginData loginData) {
        // A null or unparsable body is a failure with code -1. The message is the network-error
        // text when the body is null or contains it, otherwise a generic failure text.
        JSONObject json = parse(result);
        if (json == null) {
            loginFailNotify(-1, result == null || result.contains(HttpUtils.NET_ERROR) ? HttpUtils.NET_ERROR : "登录验证失败");
            return;
        }
        // A missing status reads as -1 and falls to the failure branch.
        int status = json.optInt("status", -1);
        try {
            if (status == 1) {
                mPendingLoginForm = null;
                mPendingLoginData = null;
                // toStringMap flattens nested values to text. An exception from the channel
                // callback or the filter is reported as -1 through the catch below.
                Bundle bundle = loginData.onLoginVerify(toStringMap(json));
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        json.put(key, bundle.get(key));
                    }
                }
                // A successful result passes through CommonFilter as ONCLICK_LOGIN before it
                // reaches the game, while the status 9 reply is sent unfiltered.
                loginNotify(CommonFilter.getInstanse().loginCallBackFilter(LoginMode.ONCLICK_LOGIN, json.toString()));
            } else if (status == 9) {
                // 账号需要激活，保留本次登录，等待 activate
                mPendingLoginForm = form;
                mPendingLoginData = loginData;
                loginNotify(json.toString());
            } else {
                loginFailNotify(status, json.optString("msg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginFailNotify(-1, "登录验证失败");
        }
    }

    /**
     * Shared by the success, activation-pending and failure paths: the game callback runs first,
     * then the service.
     */
    private void loginNotify(String ret) {
        if (mIPritaTixCallback != null) {
            mIPritaTixCallback.loginCallBack(ret);
        }
        if (mCallBackService != null) {
            mCallBackService.loginCallBack(ret, mIPritaTixCallback);
        }
    }

    protected void loginFailNotify(int code, String msg) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "登录失败[" + code + "]" + msg);
        // Codes used in this class: -1 for a local or parse failure, -2 for a cancelled
        // activation, otherwise the server's status. Example: loginFailNotify(-2, msg) sends
        // {"status":-2,"msg":...}.
        loginNotify(toJson("status", code, "msg", msg));
    }

    /**
     * 游戏传入的订单信息，加上公共参数
     */
    protected Map<String, Object> getPayParams(String strOrderInfo) {
        // Every key of the game's order JSON is copied first. putAll runs afterwards, so the
        // common verify parameters overwrite order keys with the same name. Invalid order JSON is
        // logged, and then only the common parameters are sent.
        Map<String, Object> params = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(strOrderInfo);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, json.opt(key));
            }
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "订单信息解析异常：" + strOrderInfo);
        }
        params.putAll(getVerifyParams());
        return params;
    }

    protected String payFormat(Map<String, Object> params) {
        return HttpUtils.formBody(params);
    }

    /**
     * 服务端下单：成功后交给渠道支付，失败走支付失败
     */
    protected void generateOrder(String form, final IChannelPayData payData) {
        // Cleared first, so a failed order reports an empty orderNo instead of the previous
        // order's number.
        mCpOrderNumber = "";
        HttpUtils.asyncPost(SdkConfigManager.getInstanse().getPayUrl() + SdkConfigManager.getInstanse().getUrlApi("order"), form, new Callable<String>() {
            @Override
            public void call(String result) {
                JSONObject json = parse(result);
                // An unreadable reply or any status other than 1 becomes message 6 with a reason,
                // so the payment failure still reaches the game on the main thread.
                if (json == null || json.optInt("status", -1) != 1) {
                    String msg = json == null ? HttpUtils.NET_ERROR : json.optString("msg", "下单失败");
                    mHandler.obtainMessage(6, msg).sendToTarget();
                    return;
                }
                // Stored before the channel pay starts, so a later message 5 or 6 reports this
                // order.
                mCpOrderNumber = json.optString("cpOrderNumber");
                doChannelPay(payData.onGenerateOrder(toStringMap(json)));
            }
        });
    }

    /**
     * 激活：输入激活码，连同待激活的登录提交，结果按登录结果返回
     */
    public void activate(IPritaTixCallback lsrActivate) {
        // Replaces the game callback, so the activation result and all later results go to
        // lsrActivate.
        mIPritaTixCallback = lsrActivate;
        if (mPendingLoginForm == null) {
            loginFailNotify(-1, "没有需要激活的账号");
            return;
        }
        // The pending state is copied into final locals now, so the request uses the login that
        // was pending when activate was called.
        final String form = mPendingLoginForm;
        final IChannelLoginData loginData = mPendingLoginData;
        // Dialogs must be built on the UI thread, and activate may be called from another thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final EditText input = new EditText(mActivity);
                input.setHint("请输入激活码");
                new AlertDialog.Builder(mActivity)
                        .setTitle("账号激活")
                        .setView(input)
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String code = input.getText().toString().trim();
                                // The trimmed code is form-encoded on its own and appended to the
                                // saved login form, so the activate request repeats every login
                                // field plus code.
                                final String activateForm = form + "&" + HttpUtils.formBody(Collections.singletonMap("code", code));
                                HttpUtils.asyncPost(SdkConfigManager.getInstanse().getLoginUrl() + SdkConfigManager.getInstanse().getUrlApi("activate"), activateForm, new Callable<String>() {
                                    @Override
                                    public void call(String result) {
                                        // Handled exactly like a login reply with the original
                                        // form: another status 9 keeps the account pending, and
                                        // status 1 clears it.
                                        onLoginAnswer(form, result, loginData);
                                    }
                                });
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling reports -2 but keeps the pending login, so activate
                                // can be called again.
                                loginFailNotify(-2, "激活取消");
                            }
                        }).show();
            }
        });
    }

    /**
     * Returns null for null or malformed input instead of throwing; callers treat null as a
     * network or parse failure.
     */
    private static JSONObject parse(String result) {
        try {
            return new JSONObject(result);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * optString turns every value into text, so numbers and nested objects arrive as strings.
     */
    private static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }

    /**
     * Arguments alternate between key and value. Example: toJson("status", 1) gives {"status":1}.
     * With an odd count, the last key throws when its value is read; the exception is printed, and
     * the pairs added so far are returned.
     */
    private static String toJson(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
