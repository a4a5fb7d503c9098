/*
 * Thin HttpURLConnection wrapper with one synchronous form post and asynchronous form, JSON and
 * GET calls that run on a new thread and deliver to the main thread. Every path ends in request.
 * It returns the UTF-8 body for 2xx statuses and NET_ERROR for any other status or exception, so
 * callers test for that string instead of catching errors.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP 请求；任何失败都返回 NET_ERROR
 */
public class HttpUtils {
    /**
     * This user-facing message is also the failure marker that callers compare against.
     */
    public static final String NET_ERROR = "您当前网络不佳，请稍后再试";
    /**
     * Milliseconds, applied separately to connect and to read, so one call can wait about 20 s
     * before failing.
     */
    private static final int TIMEOUT = 10000;
    private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
    private static final String JSON = "application/json; charset=UTF-8";

    /** 同步表单 post，body 已是 a=b&c=d */
    public static String post(String url, String formBody) {
        return request("POST", url, FORM, formBody);
    }

    /** 同步表单 post，参数编码后发送 */
    public static String post(String url, Map<String, ?> params) {
        return post(url, formBody(params));
    }

    /** 参数编码为 a=b&c=d，null 值为文本 "null" */
    public static String formBody(Map<String, ?> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. A null key makes URLEncoder throw, and the
            // body built up to that point is returned.
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** 异步表单 post，结果回到主线程 */
    public static void asyncPost(String url, String formBody, Callable<String> callable) {
        async("POST", url, FORM, formBody, callable);
    }

    /** 异步 get，query 非空时拼在 '?' 之后，结果回到主线程 */
    public static void asyncGet(final String url, final String query, final Callable<String> callable) {
        // A blank query leaves the URL unchanged. A non-blank query is appended as given, without
        // encoding.
        final String fullUrl = PreCheck.isAnyBlank(query) ? url : url + "?" + query;
        async("GET", fullUrl, null, null, callable);
    }

    /** 异步 json post，结果回到主线程 */
    public static void asyncPostJson(String url, String json, Callable<String> callable) {
        async("POST", url, JSON, json, callable);
    }

    /**
     * Each call starts its own thread. The result is posted through a main-looper Handler, so
     * callable always runs on the main thread.
     */
    private static void async(final String method, final String url, final String type, final String body, final Callable<String> callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = request(method, url, type, body);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(result);
                    }
                });
            }
        }).start();
    }

    private static String request(String method, String url, String type, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod(method);
            // GET passes a null body, so it sends no output and no Content-Type. For POST the
            // header is set before the output stream opens, since headers cannot change after
            // that.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes(StandardCharsets.UTF_8));
                os.close();
            }
            int code = conn.getResponseCode();
            // A status outside 200–299, such as 404 or 500, returns NET_ERROR without reading the
            // error body.
            if (code < 200 || code >= 300) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "http " + code + " " + url);
                return NET_ERROR;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            is.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "http error " + url + "：" + e);
            return NET_ERROR;
        } finally {
            // Runs on success, error and exception paths alike, so each connection is disconnected
            // once request is done with it.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
