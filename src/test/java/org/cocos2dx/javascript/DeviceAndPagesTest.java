/*
 * Drives device info, the SDK's web pages, share, app version, vibration, device id, the logcat
 * file and the SDK's global state through the activity the tests start. The js and answer helpers
 * send one JS call through CocosBridge and read back the payload that JS last received under a
 * method name. Answers come from the scripts Cocos2dxJavascriptJavaBridge recorded. Server-side
 * effects are checked in the request log of SdkServer, always against the slice that begins at a
 * count taken before the action.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import stubs.phone.Phone;
import stubs.server.SdkServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Device info, the SDK's pages, share, app version, CocosUtils, logcat and the SDK's state. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAndPagesTest {

    private ActivityController<AppActivity> app;

    @After
    public void close() {
        if (app != null) {
            app.pause().stop().destroy();
        }
    }

    /** Calls JS -> native and answers what JS last received for that method. */
    private static String js(String method, String json) throws Exception {
        // Clearing before the call means answer sees only the scripts this call produced,
        // including any sent under other method names.
        Cocos2dxJavascriptJavaBridge.clear();
        CocosBridge.callNative(method, json);
        Phone.settle();
        return answer(method);
    }

    /**
     * Scans every recorded script and keeps the last match, so the newest answer wins when a
     * method answered more than once. It returns null if none matched.
     */
    private static String answer(String method) {
        String found = null;
        for (String s : Cocos2dxJavascriptJavaBridge.evaluated()) {
            if (s.contains("('" + method + "','")) {
                // Cuts from just after the first "','" to two characters before the end, dropping
                // the closing "')". For example, ...('getAppVersion','{"appVersion":"1.0.0"}')
                // yields {"appVersion":"1.0.0"}.
                found = s.substring(s.indexOf("','") + 3, s.length() - 2);
            }
        }
        return found;
    }

    /**
     * Writes ANDROID_ID through the app context's content resolver. The device-id test also passes
     * null here.
     */
    private static void setAndroidId(String id) {
        Settings.Secure.putString(SDKWrapper.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void deviceInfoIsWhatTheDeviceGivesAndLoginSendsMediaExtendAndAll() throws Exception {
        app = Phone.start();
        setAndroidId("a1b2c3d4e5f60718");
        JSONObject info = new JSONObject(js("pritatixGetDeviceInfo", "{}"));
        assertEquals("a1b2c3d4e5f60718", info.getString("androidId"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals("en", info.getString("language"));
        // Before login the device info has no packageName. The fuller record checked below arrives
        // only as part of the login answers.
        assertFalse(info.has("packageName"));

        js("pritatixLogin", "{}");
        assertEquals("{\"value\":\"vivo_media_01\"}", answer("setMedia"));
        assertEquals("{\"game\":\"wd\",\"channel\":\"130088\",\"media\":\"vivo_media_01\",\"hotfixVersion\":\"0\"}", answer("setExtend"));
        // js cleared the bridge before the login call, so this reads the pritatixGetDeviceInfo
        // answer sent during login, not the one parsed above.
        JSONObject all = new JSONObject(answer("pritatixGetDeviceInfo"));
        assertEquals("com.pritatix.wd.vivo", all.getString("packageName"));
        assertEquals("1.0.0", all.getString("versionName"));
        assertEquals("a1b2c3d4e5f60718", all.getString("androidId"));
        assertEquals("vivo_media_01", all.getString("media"));
    }

    @Test
    public void pagesOpenAClosableWebViewOnTheirConfiguredUrlServedByTheServer() throws Exception {
        app = Phone.start();
        // Each row gives the JS method, the page path on the server, and the page name the server
        // writes in its request log.
        String[][] pages = {{"pritatixAccountCenter", "member", "会员中心"}, {"pritatixShowBindAccountPage", "bind", "绑定账号"},
                {"showLicense", "license", "用户协议"}, {"showPrivacy", "privacy", "隐私政策"}};
        for (String[] page : pages) {
            int before = SdkServer.start().requests().size();
            js(page[0], "{}");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(page[0], dialog.isShowing());
            // The page's WebView is the first child of the dialog's custom view container.
            WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
            assertEquals("http://127.0.0.1:18765/page/" + page[1], shadowOf(web).getLastLoadedUrl());
            assertTrue(SdkServer.start().requests().subList(before, SdkServer.start().requests().size())
                    .contains("SERVER <- GET /page/" + page[1] + " -> page " + page[2]));
            // Clicking the close button and settling must dismiss the dialog before the next page
            // opens.
            Phone.click("关闭", null);
            Phone.settle();
            assertFalse(page[0], dialog.isShowing());
        }
    }

    @Test
    public void shareOpensTheShareSheetWithTheTextAndAnswersJs() throws Exception {
        app = Phone.start();
        // params is a JSON string nested inside the JSON payload, so its inner quotes are escaped
        // twice.
        String answer = js("pritatixShare", "{\"manner\":\"system\",\"params\":\"{\\\"content\\\":\\\"come play wd\\\"}\"}");
        Intent chooser = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("come play wd", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("{\"status\":\"1\",\"platform\":\"system\"}", answer);
    }

    @Test
    public void appVersionIsTheManifestVersionName() throws Exception {
        app = Phone.start();
        assertEquals("{\"appVersion\":\"1.0.0\"}", js("getAppVersion", "{}"));
    }

    @Test
    public void vibrateReachesTheVibratorAndCancelStopsIt() {
        app = Phone.start();
        Vibrator vibrator = (Vibrator) app.get().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        CocosUtils.Vibrate(200);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        CocosUtils.VirateCancle();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void deviceIdIsNamedByAndroidIdElseAFreshIdAndNoPhoneNumber() {
        app = Phone.start();
        setAndroidId("a1b2c3d4e5f60718");
        // The expected id is the name-based (MD5, version 3) UUID of the ANDROID_ID's UTF-8 bytes.
        // The two calls show it is the same on every call.
        String named = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(named, CocosUtils.getDeviceId());
        assertEquals(named, CocosUtils.getDeviceId());
        ApplicationInfo info = app.get().getApplicationInfo();
        int target = info.targetSdkVersion;
        info.targetSdkVersion = 28; // built for P or lower: the telephony id, which the system refuses here
        assertEquals(named, CocosUtils.getDeviceId());
        info.targetSdkVersion = target;
        // For a null id and for this listed value, getDeviceId gives a well-formed UUID string (it
        // survives a round trip through UUID.fromString) that differs on each call.
        for (String shared : new String[]{null, "9774d56d682e549c"}) {
            setAndroidId(shared);
            String id = CocosUtils.getDeviceId();
            assertEquals(id, UUID.fromString(id).toString());
            assertNotEquals(id, CocosUtils.getDeviceId());
        }
        assertEquals("", CocosUtils.getPhoneNumber());
    }

    @Test
    public void logcatFileKeepsTheAppsLinesAndTheDumperIsStoppedOnDestroy() throws Exception {
        // as in a new process: the helper is a process-wide singleton, and each test has its own filesDir
        Field instance = LogcatHelper.class.getDeclaredField("INSTANCE");
        // Resets the private static INSTANCE to null by reflection, so Phone.start builds a new
        // helper that writes under this test's filesDir.
        instance.setAccessible(true);
        instance.set(null, null);
        app = Phone.start();
        // The file name comes from MyDate.getFileName under filesDir/logcat, so it must match what
        // the helper computes during this run.
        File log = new File(app.get().getFilesDir(), "logcat/logcat-" + MyDate.getFileName() + ".log");
        // the app's own start, as the device's logcat prints it with the app's process id
        String init = "/" + CocosBridge.LogTag + "(", pid = android.os.Process.myPid() + "): init";
        boolean kept = false;
        // Polls every 100 ms for up to 10 s, because the file is filled in the background. A line
        // counts only if it contains "/tag(" and ends with "pid): init".
        for (long end = System.currentTimeMillis() + 10000; !kept && System.currentTimeMillis() < end; Thread.sleep(100)) {
            kept = log.exists() && Files.readAllLines(log.toPath()).stream().anyMatch(l -> l.contains(init) && l.endsWith(pid));
        }
        assertTrue(log.getPath(), kept);
        app.pause().stop().destroy();
        // a second start would throw IllegalThreadStateException if the first dumper were not stopped
        app = Phone.start();
    }

    @Test
    public void sdkStateEnvInitFlagChannelSelectionAndDestroy() {
        app = Phone.start();
        assertEquals(app.get().getFilesDir().getAbsolutePath(), PritatixSDK.getEnv("FilesDir"));
        assertTrue(PritatixSDK.getInitFlag());
        int before = SdkServer.start().requests().size();
        // Selecting the channel by name must make the no-argument getInstance return the same
        // object.
        IChannelService vivo = PritatixSDK.getInstance("vivo");
        assertSame(vivo, PritatixSDK.getInstance());
        vivo.login(CocosBridge.pritaTixCB);
        Phone.settle();
        // The login must post to /sdk/login carrying the channel's access token.
        assertTrue(SdkServer.start().requests().subList(before, SdkServer.start().requests().size()).stream()
                .anyMatch(r -> r.startsWith("SERVER <- POST /sdk/login") && r.contains("access_token=vivo-token")));

        app.pause().stop().destroy();
        // Set to null so that @After does not tear down an activity this test already destroyed.
        app = null;
        // Called after the activity is gone. Afterwards there is no instance and the init flag is
        // false.
        PritatixSDK.destroy();
        assertNull(PritatixSDK.getInstance());
        assertFalse(PritatixSDK.getInitFlag());
    }
}
