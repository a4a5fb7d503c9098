/*
 * Plain JUnit tests of CommonFilter.loginCallBackFilter. They compare its output, field by field,
 * with the login JSON it was given.
 */
package com.pritatix.sdk.filter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pritatix.sdk.bean.LoginMode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** CommonFilter.loginCallBackFilter: the bean by action id, userName blanked, every other field kept. */
public class CommonFilterTest {

    /**
     * Carries an authCode and a non-empty userName, so both the dropped field and the blanked one
     * are visible.
     */
    private static final String LOGIN = "{\"status\":1,\"msg\":\"ok\",\"userId\":\"U10001\",\"uid\":\"U10001\",\"token\":\"t1\","
            + "\"userName\":\"玩家10001\",\"channelNo\":\"130088\",\"game\":\"wd\",\"isActivated\":\"1\","
            + "\"timestamp\":\"1700000000000\",\"sign\":\"s1\",\"authCode\":\"A1\"}";

    @Test
    public void authLoginKeepsTheAuthCodeOtherActionsDropItBothBlankTheUserName() {
        JsonObject auth = json(CommonFilter.getInstanse().loginCallBackFilter(LoginMode.AUTH_LOGIN, LOGIN));
        JsonObject plain = json(CommonFilter.getInstanse().loginCallBackFilter(LoginMode.ONCLICK_LOGIN, LOGIN));
        JsonObject sent = json(LOGIN);
        assertEquals("A1", auth.get("authCode").getAsString());
        assertFalse(plain.has("authCode"));
        for (JsonObject got : new JsonObject[]{auth, plain}) {
            assertEquals("", got.get("userName").getAsString());
            // Every other field must come back with the string value that was sent, for example
            // channelNo "130088".
            for (String key : new String[]{"status", "msg", "userId", "uid", "token", "channelNo", "game", "isActivated", "timestamp", "sign"}) {
                assertEquals(key, sent.get(key).getAsString(), got.get(key).getAsString());
            }
        }
    }

    /** No bean (empty data) falls to the map, which has nothing either; bad JSON answers empty too. */
    @Test
    public void emptyOrBadDataAnswersEmpty() {
        // Empty data gives an empty string, not "{}".
        assertEquals("", CommonFilter.getInstanse().loginCallBackFilter(LoginMode.ONCLICK_LOGIN, ""));
        // Truncated JSON does not throw out of the filter; the call returns "".
        assertEquals("", CommonFilter.getInstanse().loginCallBackFilter(LoginMode.AUTH_LOGIN, "{\"status\":"));
    }

    private static JsonObject json(String s) {
        return JsonParser.parseString(s).getAsJsonObject();
    }
}
