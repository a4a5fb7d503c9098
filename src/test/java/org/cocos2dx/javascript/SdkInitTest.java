/*
 * Checks what the SDK does when the game starts: Phone.start runs AppActivity, which asks
 * SdkServer for the config, inits the channel and reports the activation. jsonInit then calls
 * initSDK again and collects the JSON init answers. One test empties the server's package list to
 * check the abnormal-package dialog and an initStatus of 0. @After registers the package again,
 * because that list lives in the shared server.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.phone.Phone;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's init when the game starts: AppActivity -> PritatixSDK.initSDK -> config, channel, reports. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    private ActivityController<AppActivity> app;

    @After
    public void closeAndRegisterPackageAgain() {
        app.pause().stop().destroy();
        // Puts the package back for wd, since
        // unknownPackageShowsTheAbnormalDialogAndInitAnswersFalse clears it.
        SdkServer.start().setPackages("wd", Arrays.asList("com.pritatix.wd.vivo"));
    }

    /**
     * Calls initSDK on an activity that is already running and returns every answer given after
     * settling. The tests expect exactly one.
     */
    private static List<String> jsonInit(AppActivity activity) {
        List<String> answers = new ArrayList<>();
        PritatixSDK.initSDK(activity, "1", CocosBridge.pritaTixCB, new Callable<String>() {
            @Override
            public void call(String s) {
                answers.add(s);
            }
        });
        Phone.settle();
        return answers;
    }

    @Test
    public void startAsksTheConfigInitsTheChannelAndReportsTheActivation() {
        int before = SdkServer.start().requests().size();
        app = Phone.start();
        AppActivity activity = app.get();

        List<String> requests = SdkServer.start().requests().subList(before, SdkServer.start().requests().size());
        // The config request carries game, channel and package name. The activation is a
        // /log/event post with type=1.
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("SERVER <- POST /sdk/config game=wd&channelNo=130088&packageName=com.pritatix.wd.vivo -> status 1")));
        assertTrue(requests.stream().anyMatch(r -> r.startsWith("SERVER <- POST /log/event") && r.contains("type=1")));
        assertTrue(PritatixSDK.getInitFlag());
        assertEquals(Collections.singletonList("{\"initStatus\":\"1\",\"networkStatus\":\"1\"}"), jsonInit(activity));
    }

    @Test
    public void unknownPackageShowsTheAbnormalDialogAndInitAnswersFalse() {
        // An empty package list makes the config refuse this package. A dialog is shown,
        // initStatus is 0, and networkStatus stays 1.
        SdkServer.start().setPackages("wd", Collections.emptyList());
        app = Phone.start();
        AppActivity activity = app.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("包名异常", shadowOf(dialog).getTitle().toString());
        assertEquals("当前游戏包未在服务端登记，请下载正版游戏。", shadowOf(dialog).getMessage().toString());
        assertEquals(Collections.singletonList("{\"initStatus\":\"0\",\"networkStatus\":\"1\"}"), jsonInit(activity));
    }
}
