/*
 * Keeps one Gson instance in a lazily created singleton. fromJson and toJson hand work straight to
 * it, so parse errors reach the caller unchanged.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

/**
 * Gson 封装，解析异常(JsonSyntaxException)由调用方处理
 */
public class JsonUtil {
    private final Gson gson = new Gson();

    private JsonUtil() {
    }

    private static class JsonUtilHolder {
        private static final JsonUtil INSTANCE = new JsonUtil();
    }

    public static JsonUtil getInstance() {
        return JsonUtilHolder.INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }
}
