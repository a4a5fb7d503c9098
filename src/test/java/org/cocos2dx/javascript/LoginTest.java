/*
 * Plays login, activation, logout, the back key and real-name checks as the game does, with each
 * step written as a Phone.call script line against the started activity. The static js helper
 * collects every payload JS received under a name, in order. Outcomes are read from the recorded
 * scripts, from the SdkServer request log, and from VivoUnionSDK's recorded state and test
 * switches. @After resets those switches and the activation flag so that each test starts from the
 * default behaviour.
 */
package org.cocos2dx.javascript;

import android.os.Process;

import com.pritatix.sdk.PritatixSDK;
import com.vivo.push.PushClient;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.phone.Phone;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Login, activation, logout and quit as the game plays them: JS -> CocosBridge -> SDK -> vivo, server -> JS. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ActivityController<AppActivity> app;

    @Before
    public void startApp() {
        // The bridge is cleared after start, so js sees only the scripts each test's own steps
        // produce.
        app = Phone.start();
        Cocos2dxJavascriptJavaBridge.clear();
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
        // These server and VivoUnionSDK switches are changed by single tests. Resetting them keeps
        // a test's setting from reaching the next test.
        SdkServer.setGameNeedsActivation("wd", false);
        VivoUnionSDK.setExitCancelledForTest(false);
        VivoUnionSDK.setRealNameForTest(true, 25);
        VivoUnionSDK.setRealNameFailsForTest(false);
    }

    /** What JS received under the name, each payload. */
    static List<String> js(String name) {
        // Unlike a last-match lookup, this keeps every payload in arrival order. Each payload is
        // cut from after "('name','" to two characters before the end.
        List<String> out = new ArrayList<>();
        String head = "('" + name + "','";
        for (String s : Cocos2dxJavascriptJavaBridge.evaluated()) {
            if (s.contains(head)) {
                out.add(s.substring(s.indexOf(head) + head.length(), s.length() - 2));
            }
        }
        return out;
    }

    private void call(String line) throws Exception {
        Phone.call(app.get(), line);
    }

    @Test
    public void loginTwiceGivesTheSameUserIdAndBindsThePushAlias() throws Exception {
        call("callNative pritatixLogin {}");
        call("callNative pritatixLogin {}");
        VivoUnionSDK.cancelNextLogin();
        // The third login is cancelled, so two success answers and one pritatixLoginErr are
        // expected.
        call("callNative pritatixLogin {}");

        List<String> logins = js("pritatixLogin");
        assertEquals(2, logins.size());
        JSONObject first = new JSONObject(logins.get(0)), second = new JSONObject(logins.get(1));
        assertEquals(first.getString("userId"), second.getString("userId"));
        assertTrue(first.getString("userId").startsWith("U"));
        assertEquals("", first.getString("userName"));
        // The push alias is bound to the logged-in userId.
        assertEquals(first.getString("userId"), PushClient.getInstance(app.get()).getAlias());
        assertEquals(Arrays.asList("{\"status\":-2,\"msg\":\"登录授权取消\"}"), js("pritatixLoginErr"));
    }

    @Test
    public void activationRefusesAWrongCodeAndLogsInWithAValidOne() throws Exception {
        SdkServer.setGameNeedsActivation("wd", true);
        call("callNative pritatixLogin {}");
        call("dialog 确定 WD-WRONG-CODE");
        assertEquals(Arrays.asList("{\"status\":0,\"msg\":\"激活码无效\"}"), js("pritatixLoginErr"));
        assertTrue(js("pritatixLogin").isEmpty());

        // Once the valid code is accepted, each of these two logins answers pritatixLogin. The
        // last server request must be a successful /sdk/login.
        call("callNative pritatixLogin {}");
        call("dialog 确定 WD-ACT-2026-0003");
        call("callNative pritatixLogin {}");
        assertEquals(2, js("pritatixLogin").size());
        List<String> requests = SdkServer.requests();
        assertTrue(requests.get(requests.size() - 1).startsWith("SERVER <- POST /sdk/login "));
        assertTrue(requests.get(requests.size() - 1).endsWith("-> status 1"));
    }

    @Test
    public void logoutFromTheVivoSideAndFromTheSdkReachJs() throws Exception {
        call("callNative pritatixLogin {}");
        call("vivo logout");
        assertEquals(Arrays.asList(""), js("pritatixLogout"));
        PritatixSDK.getInstance().logout(CocosBridge.pritaTixCB);
        Phone.settle();
        assertEquals(Arrays.asList("", ""), js("pritatixLogout"));
    }

    @Test
    public void backKeyEndsTheAppOnceTheExitIsConfirmed() throws Exception {
        // With the exit cancelled, the back key neither finishes the activity nor kills the
        // process.
        VivoUnionSDK.setExitCancelledForTest(true);
        call("back");
        assertFalse(app.get().isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        VivoUnionSDK.setExitCancelledForTest(false);
        call("back");
        assertTrue(app.get().isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** VivoSdkUser's choice: verified under 18 "0", verified adult "1", unverified "2"; a failed query sends the cached verified one. */
    @Test
    public void realNameStatusSentToTheServer() throws Exception {
        // Clearing the preferences file named by OPEN_ID removes any cached result, so the first
        // failed query sends age 0 and status 2.
        app.get().getSharedPreferences(VivoUnionSDK.OPEN_ID, 0).edit().clear().commit();
        VivoUnionSDK.setRealNameFailsForTest(true);
        assertEquals("age=0&realNameStatus=2", loginRealName());
        VivoUnionSDK.setRealNameFailsForTest(false);
        VivoUnionSDK.setRealNameForTest(true, 17);
        assertEquals("age=17&realNameStatus=0", loginRealName());
        VivoUnionSDK.setRealNameForTest(true, 25);
        assertEquals("age=25&realNameStatus=1", loginRealName());
        VivoUnionSDK.setRealNameForTest(false, 30);
        assertEquals("age=30&realNameStatus=2", loginRealName());
        VivoUnionSDK.setRealNameFailsForTest(true);
        // The query fails, so the cached result from the verified 25-year-old step is sent. The
        // unverified age-30 step did not replace that cached result.
        assertEquals("age=25&realNameStatus=1", loginRealName());
    }

    private String loginRealName() throws Exception {
        call("callNative pritatixLogin {}");
        List<String> requests = SdkServer.requests();
        String login = requests.get(requests.size() - 1);
        assertTrue(login.startsWith("SERVER <- POST /sdk/login "));
        // The regex keeps the age and realNameStatus pair that sits between & signs. If there is
        // no match, replaceAll returns the whole line, and the assertion shows it.
        return login.replaceAll(".*&(age=\\d+&realNameStatus=\\d)&.*", "$1");
    }
}
