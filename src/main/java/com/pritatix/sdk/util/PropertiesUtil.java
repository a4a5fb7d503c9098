/*
 * Loads the bundled properties file into a static Properties table and serves lookups from it.
 * defaultProperties must run first, or every lookup returns null. A failed load is only logged and
 * leaves the earlier table in place.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * assets/pritatix.properties 读取
 */
public class PropertiesUtil {
    public static final String GAME = "game";
    public static final String CHANNEL_TYPE = "channelType";
    private static final String FILE_NAME = "pritatix.properties";
    /**
     * Assigned only after a complete load, so a failed read never leaves a half-filled table.
     */
    private static Properties sProperties;

    public static void defaultProperties(Context context) {
        // Read as UTF-8 through a Reader, because Properties.load on a raw stream assumes
        // ISO-8859-1 and would garble non-Latin values. try-with-resources closes the asset stream
        // on both paths.
        try (Reader reader = new InputStreamReader(context.getAssets().open(FILE_NAME), StandardCharsets.UTF_8)) {
            Properties properties = new Properties();
            properties.load(reader);
            sProperties = properties;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取" + FILE_NAME + "失败：" + e);
        }
    }

    /** 未加载或不存在时返回 null */
    public static String getPropertiesValue(String key) {
        return sProperties == null ? null : sProperties.getProperty(key);
    }
}
