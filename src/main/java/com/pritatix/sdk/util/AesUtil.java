/*
 * Encrypts text with AES under the fixed AES_KEY and returns it as one-line Base64. The two read
 * methods return their input unchanged.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密(广告上报的设备字段)
 */
public class AesUtil {
    /** 协议密钥，占位值 */
    public static final String AES_KEY = "YOUR_AES_KEY_16B";

    /** AES/ECB/PKCS5Padding，Base64 输出；失败返回 "" */
    public static String aesEncrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The UTF-8 key bytes must be 16, 24 or 32 long; otherwise init throws and the method
            // returns "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 output free of line breaks.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 隐藏字符串的读取：不解码，原样返回 */
    public static String decrypt(String text) {
        return text;
    }

    /** 隐藏字符串的读取：不解码，原样返回 */
    public static String aesDecrypt(String text) {
        return text;
    }
}
