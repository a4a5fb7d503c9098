/*
 * Checks the ad plug's result codes in order along three paths: a JS call through CocosBridge,
 * PritatixSDK.start with an adType, and ChannelAd used directly. The JS path is checked through
 * the scripts Cocos2dxJavascriptJavaBridge recorded. The other two paths collect codes through
 * toCodes. Each test sets app with Phone.start before anything can fail, because the @After method
 * always tears that activity down.
 */
package org.cocos2dx.javascript;

import com.google.gson.Gson;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.bean.SdkConfig;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.ChannelAd;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.phone.Phone;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

/** The vivoad plug: JS -> AppActivity.showRewardVideoAd -> PritatixSDK.start -> ChannelAd -> codes. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private ActivityController<AppActivity> app;
    private final List<Object> codes = new ArrayList<>();
    /**
     * Parses each callback payload with Gson into a Map and keeps only its "code" value, so codes
     * holds the codes in the order they arrived. The expected lists hold strings, so a test passes
     * only when the payload carries each code as a JSON string.
     */
    private final Callable<Object> toCodes = o -> codes.add(new Gson().fromJson(String.valueOf(o), Map.class).get("code"));

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    @Test
    public void rewardedVideoCodesReachJsInOrder() throws Exception {
        app = Phone.start();
        // Clearing first means evaluated() lists only the scripts produced by this one
        // showRewardVideoAd call.
        Cocos2dxJavascriptJavaBridge.clear();
        CocosBridge.callNative("showRewardVideoAd", "{}");
        Phone.settle();
        List<String> expected = new ArrayList<>();
        // Each code becomes one full CocosCaller script with an empty data field, and assertEquals
        // compares the lists in order, so a missing, extra or reordered code fails.
        for (String code : asList("1", "3", "7", "2", "8", "5")) { // cached, show, start, completion, reward, close
            expected.add("window['CocosCaller']&&window['CocosCaller']('showRewardVideoAd','{\"code\":\"" + code + "\",\"data\":\"\"}')");
        }
        assertEquals(expected, Cocos2dxJavascriptJavaBridge.evaluated());
    }

    @Test
    public void interstitialVideoAndImageGoThroughTheSameStart() throws Exception {
        app = Phone.start();
        PritatixSDK.getInstance().start("vivoad", "{\"adType\":\"2\"}", toCodes);
        // The second start comes right after the first, so its refusal code 12 is answered first,
        // ahead of the seven codes of the ad that did start.
        PritatixSDK.getInstance().start("vivoad", "{\"adType\":\"3\"}", toCodes); // within 1 s: refused, code 12
        Phone.settle();
        assertEquals(asList("12", "1", "3", "7", "2", "2", "5", "13"), codes);

        codes.clear();
        // Without this wait the next start would fall inside the window and answer 12 again
        // instead of showing the ad.
        Thread.sleep(1000); // let the 1 s fast-click window pass
        PritatixSDK.getInstance().start("vivoad", "{\"adType\":\"3\"}", toCodes);
        Phone.settle();
        assertEquals(asList("3", "2", "5", "13"), codes);

        codes.clear();
        Thread.sleep(1000);
        PritatixSDK.getInstance().start("vivoad", "{\"adType\":2}", toCodes); // the type as a JSON number
        Phone.settle();
        assertEquals(asList("1", "3", "7", "2", "2", "5", "13"), codes);
    }

    @Test
    public void notReadyAnswers6AndVipAnswers2And13WithoutAnAd() {
        app = Phone.start();
        ChannelAd ad = new ChannelAd();
        ad.init(app.get()); // the ads SDK answers its init later, on the main looper
        ad.start(app.get(), toCodes, "");
        Phone.settle();
        // The start came before the ads SDK answered its init, so the only answer is 6.
        assertEquals(asList("6"), codes);

        SdkConfig.Config vivoad = null;
        // Keeps the last plug named vivoad. If none exists, vivoad stays null and getValue throws.
        for (SdkConfig.Config c : SdkConfigManager.getInstanse().getSdkConfig().getPlugs()) {
            vivoad = "vivoad".equals(c.getName()) ? c : vivoad;
        }
        String value = vivoad.getValue();
        try {
            // replace changes the value only if it holds exactly "adsVip":"0". The finally block
            // puts the original string back so the VIP flag does not carry into later tests that
            // read the same config.
            vivoad.setValue(value.replace("\"adsVip\":\"0\"", "\"adsVip\":\"1\""));
            ChannelAd vip = new ChannelAd();
            vip.init(app.get());
            Phone.settle();
            // Cleared after the VIP init has settled, so only the answers to the VIP start are
            // compared.
            codes.clear();
            vip.start(app.get(), toCodes, "");
            Phone.settle();
        } finally {
            vivoad.setValue(value);
        }
        // With adsVip set to 1 the plug answers 2 and 13 and never 6, so no ad is loaded.
        assertEquals(asList("2", "13"), codes);
    }
}
