/*
 * Robolectric tests of PermissionHelper.requestPermission, driven through a real AppActivity. Each
 * answer the helper gives is recorded as a string. The tests pin the answer codes: "1" granted,
 * "2" refused in the explanation dialog, "3" denied by the system, "10" sent to settings, "6" for
 * blank params and "8" for params without a permission. After a system denial, the next request
 * skips the explanation and, if denied again, shows the settings guide.
 */
package com.pritatix.sdk.business.permission;

import android.Manifest;
import android.provider.Settings;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.phone.Phone;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** PermissionHelper.requestPermission: explanation dialog, system request (answered through AppActivity), settings guide. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    private ActivityController<AppActivity> app;
    private AppActivity activity;
    /**
     * Answers in arrival order, each as String.valueOf of what the helper passed.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void startApp() {
        // Each test gets a freshly started AppActivity, which closeApp tears down.
        app = Phone.start();
        activity = app.get();
    }

    @After
    public void closeApp() {
        app.pause().stop().destroy();
    }

    private void request(String params) {
        // Every request goes through the same recorder, so one list shows the whole sequence of
        // answers.
        PermissionHelper.getInstance().requestPermission(activity, params, answer -> answers.add(String.valueOf(answer)));
        // Lets posted work finish, so the dialog or the answer is in place before the next
        // assertion.
        Phone.settle();
    }

    private String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void click(String button) {
        Phone.click(button, null);
        Phone.settle();
    }

    @Test
    public void cameraRefusedThenDeniedThenSentToSettings() {
        // Sets the analytics account id that the sent events are matched against below.
        activity.taInit("U10001");
        // Counts earlier server requests, so only those made by this flow are checked.
        int before = SdkServer.start().requests().size();
        request("{\"permission\":\"camera\"}");
        assertEquals("为了实现游戏中的录屏、扫一扫或人脸识别功能，我们需要获取您的相机权限。", shownMessage());
        click("拒绝");
        assertEquals(Arrays.asList("2"), answers);
        // the dialog's view and click reach the analytics api with the account id
        List<String> sent = SdkServer.start().requests().subList(before, SdkServer.start().requests().size());
        // Exactly two matching events are expected: the dialog's view and the refusal click.
        assertEquals(2, sent.stream().filter(r -> r.startsWith("SERVER <- POST /ta/sync") && r.contains("\"accountId\":\"U10001\"")
                && (r.contains("\"event\":\"view\"") || r.contains("\"event\":\"click\""))).count());

        request("{\"permission\":\"camera\"}");
        click("同意");
        // The group name "camera" is resolved back to the CAMERA permission for the system
        // request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Phone.answerPermission(activity, false);
        assertEquals(Arrays.asList("2", "3"), answers);

        // On this third request no explanation dialog appears: the system is asked directly, and
        // its denial brings up the settings guide.
        request("{\"permission\":\"camera\"}");
        Phone.answerPermission(activity, false);
        assertEquals("需要开启相机权限才能使用录屏、扫一扫或人脸识别功能。", shownMessage());
        click("设置");
        assertEquals(Arrays.asList("2", "3", "10"), answers);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:com.pritatix.wd.vivo", started.intent.getDataString());
        // Settings are opened for result, with request code 1111, on this app's package details
        // page.
        assertEquals(1111, started.requestCode);
    }

    @Test
    public void blankParamsNoPermissionAndHeldPermissionAnswerWithoutDialog() {
        // Camera is already granted, so the third request answers "1" with no dialog and no system
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        request("");
        request("{\"message\":\"x\"}");
        request("{\"permission\":\"camera\"}");
        // Blank params answer "6" and params without a permission answer "8", both before any UI
        // appears.
        assertEquals(Arrays.asList("6", "8", "1"), answers);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void fullPermissionNameIsMappedToItsGroupAndAGrantAnswers1() {
        // A full permission name is accepted, and the message shown is the microphone group's
        // text.
        request("{\"permission\":\"android.permission.RECORD_AUDIO\"}");
        assertEquals("为了实现游戏中的语音聊天功能或录屏功能，我们需要获取您的麦克风权限。", shownMessage());
        click("同意");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Phone.answerPermission(activity, true);
        assertEquals(Arrays.asList("1"), answers);
    }
}
