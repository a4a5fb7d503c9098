/*
 * Checks the reports the SDK sends: signed custom events posted to the ads API, analytics events
 * with the account id, and the role reports. start records two request counts: one before the app
 * starts, so start-time reports such as activation can be found, and one after, which separates
 * each test's own requests. sent filters the SdkServer log by exact path. answers collects what
 * eventReport calls back.
 */
package org.cocos2dx.javascript;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.business.helper.AdsReportHelper;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.phone.Phone;
import stubs.server.SdkServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Custom event reports (adsReport), analytics (shushu) and the role reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    private static final String SHOW = "{\"eventName\":\"ad_show\",\"eventType\":\"1\"}";
    private ActivityController<AppActivity> app;
    /**
     * started is the count before the app starts, before is the count after, so a test can look at
     * start's requests or at only its own.
     */
    private int started, before;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void start() {
        started = SdkServer.requests().size();
        app = Phone.start();
        before = SdkServer.requests().size();
    }

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    /**
     * The prefix is "POST " followed by the path and a space, so "/api/event_log/push" does not
     * match "/down/api/event_log/push" or longer paths.
     */
    private static List<String> sent(int from, String path) {
        return SdkServer.requests().subList(from, SdkServer.requests().size()).stream()
                .filter(r -> r.startsWith("SERVER <- POST " + path + " ")).collect(Collectors.toList());
    }

    private static String hmacSha1Hex(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("YOUR_ADS_API_SIGN".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void eventReportAnswersStatus1AfterTheServerCheckedTheSign() throws Exception {
        // JSONObject.quote turns SHOW into a JSON string, so eventValue arrives as a string that
        // holds JSON.
        CocosBridge.callNative("eventReportCn", "{\"plugName\":\"adsReport\",\"eventKey\":\"ad\",\"eventValue\":" + org.json.JSONObject.quote(SHOW) + "}");
        Phone.settle();
        String push = sent(before, "/api/event_log/push").get(0);
        // The signed text is the event's fields with gameCode and gameType added, keys in
        // alphabetical order, joined as key=value pairs with &.
        assertTrue(push.contains("\"sign\":\"" + hmacSha1Hex("eventName=ad_show&eventType=1&gameCode=wd&gameType=1") + "\""));
        // The server line ends in status 0, yet the answer logged under EventReport is status 1.
        // The test expects both.
        assertTrue(push.endsWith("-> status 0"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventReport");
        assertEquals("{\"status\":\"1\",\"msg\":\"上报成功\"}", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void signIsTheUppercaseHexOfHmacSha1() throws Exception {
        String text = "eventName=a&eventType=2&gameCode=wd&gameType=1";
        assertEquals(hmacSha1Hex(text).toUpperCase(), AdsReportHelper.hmacSha1(text, "YOUR_ADS_API_SIGN"));
        // Each byte gives two uppercase digits. Bytes with the sign bit set, like (byte) 0x80,
        // still give "80".
        assertEquals("00AF7F80", AdsReportHelper.bytesToHex(new byte[]{0, (byte) 0xAF, 0x7F, (byte) 0x80}));
    }

    @Test
    public void busyNetworkIsRetriedUpToFourRequestsThenAnswers2() {
        String ads = SdkConfigManager.getInstanse().getAdsUrl();
        SdkConfigManager.getInstanse().setAdsUrl(SdkServer.BASE + "/down"); // 404: HttpUtils answers the busy text
        try {
            PritatixSDK.getInstance().eventReport("adsReport", "ad", SHOW, answers::add);
            Phone.settle();
        } finally {
            SdkConfigManager.getInstanse().setAdsUrl(ads);
        }
        // Four requests reach the failing path before the single answer of status 2.
        assertEquals(4, sent(before, "/down/api/event_log/push").size());
        assertEquals(asList("{\"status\":\"2\",\"msg\":\"网络异常\"}"), answers);
    }

    @Test
    public void missingEventNameAnswers2WithoutARequest() {
        PritatixSDK.getInstance().eventReport("adsReport", "ad", "{\"eventType\":\"1\"}", answers::add);
        Phone.settle();
        // Without eventName the answer is status 2, and nothing is posted.
        assertEquals(asList("{\"status\":\"2\",\"msg\":\"处理参数失败，请检查是否传入必填参数\"}"), answers);
        assertEquals(0, sent(before, "/api/event_log/push").size());
    }

    @Test
    public void analyticsEventsArriveWithTheAccountId() throws Exception {
        // Exactly one activate event has been synced since before the app started.
        assertEquals(1, sent(started, "/ta/sync").stream().filter(r -> r.contains("\"event\":\"activate\"")).count());
        // publicParamsInfo sets the userId that later analytics events carry as accountId.
        CocosBridge.callNative("publicParamsInfo", "{\"userId\":\"U10001\"}");
        CocosBridge.callNative("shushuEventReport", "{\"eventName\":\"level_up\",\"properties\":{\"level\":5}}");
        Phone.settle();
        String track = sent(before, "/ta/sync").get(0);
        assertTrue(track, track.contains("\"accountId\":\"U10001\"") && track.contains("\"event\":\"level_up\"")
                && track.contains("\"properties\":{\"level\":5}"));
    }

    @Test
    public void loginReportGivesTheRoleToVivo() {
        PritatixSDK.getInstance().loginReport("{\"roleId\":\"R7\",\"roleLevel\":\"12\",\"roleName\":\"剑客\",\"zoneId\":\"S3\",\"zoneName\":\"三区\"}", null);
        // zoneId and zoneName reach the role info as areaId and areaName. No settle is needed
        // before reading it here.
        assertEquals("roleId=R7|roleLevel=12|roleName=剑客|areaId=S3|areaName=三区", VivoUnionSDK.getLastRoleInfo().toString());
    }

    @Test
    public void levelUpReportPostsToTheReportApi() {
        PritatixSDK.getInstance().levelUpReport("{\"roleId\":\"R7\",\"roleLevel\":\"13\",\"roleName\":\"剑客\",\"zoneId\":\"S3\",\"zoneName\":\"三区\",\"roleCTime\":1700000000}", null);
        Phone.settle();
        String report = sent(before, "/sdk/report").get(0);
        // The names are sent percent-encoded as UTF-8. roleGradeDesc includes the level 13, and
        // the line must end with channelNo and game and a status of 1.
        assertTrue(report, report.contains("&serviceAreaId=S3&serviceAreaName=%E4%B8%89%E5%8C%BA&roleId=R7&roleName=%E5%89%91%E5%AE%A2&roleCTime=")
                && report.contains("&roleGrade=13&roleGradeDesc=%E5%8D%87%E7%BA%A7%E5%88%B013%E7%BA%A7&") && report.endsWith("&channelNo=130088&game=wd -> status 1"));
    }
}
