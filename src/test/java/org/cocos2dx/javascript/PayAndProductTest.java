/*
 * Checks pay and product info end to end. A reqPay call orders at SdkServer, hands a VivoPayInfo
 * to VivoUnionSDK's billing, and answers pritatixPayCb. The call helper sends one JS call and
 * returns the last new server line together with JS's last answer under a name. The billing's
 * result is set through setPayResultForTest, and a probe plug placed by reflection in
 * PlugManager's map records what plugs receive. @After sets the result back to unpaid and removes
 * the probe, since both live in shared objects.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.plug.base.ToolPlug;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.phone.Phone;
import stubs.server.SdkServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Pay (JS reqPay -> order at the server -> vivo pay -> pritatixPayCb) and product info (reqProductInfo). */
@RunWith(RobolectricTestRunner.class)
public class PayAndProductTest {

    /**
     * %s takes the product id. The other order fields are fixed and appear in the server line in
     * this order.
     */
    private static final String ORDER = "{\"productId\":\"%s\",\"userId\":\"U10001\",\"cpOrderId\":\"CP0001\",\"roleId\":\"R1\",\"zoneId\":\"1\"}";

    private ActivityController<AppActivity> app;

    @Before
    public void startTheApp() {
        app = Phone.start();
        Cocos2dxJavascriptJavaBridge.clear();
    }

    @After
    public void closeAndUnpaidAgain() throws Exception {
        app.pause().stop().destroy();
        VivoUnionSDK.setPayResultForTest(VivoUnionSDK.PAY_UNPAID);
        plugs().remove("payProbe");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, ToolPlug> plugs() throws Exception {
        Field field = PlugManager.class.getDeclaredField("mPlugs");
        field.setAccessible(true);
        return (Map<String, ToolPlug>) field.get(PlugManager.getInstance());
    }

    /** Plays one JS call and answers the last server line and what JS got under that name. */
    private static String[] call(String name, String json, String answerName) throws Exception {
        // Counting first lets the helper return "" when the call made no new server request.
        int before = SdkServer.requests().size();
        CocosBridge.callNative(name, json);
        Phone.settle();
        List<String> requests = SdkServer.requests();
        String prefix = "window['CocosCaller']&&window['CocosCaller']('" + answerName + "','";
        String answer = null;
        for (String script : Cocos2dxJavascriptJavaBridge.evaluated()) {
            if (script.startsWith(prefix)) {
                answer = script.substring(prefix.length(), script.length() - 2);
            }
        }
        // Returns [last new server line or "", last payload under answerName or null].
        return new String[]{requests.size() > before ? requests.get(requests.size() - 1) : "", answer};
    }

    @Test
    public void payOrdersAtTheServerAndAnswersUnpaidWithTheOrderNumber() throws Exception {
        String[] got = call("reqPay", String.format(ORDER, "wd_gem_60"), "pritatixPayCb");

        // The order body carries the order's fields followed by game and channelNo.
        assertTrue(got[0], got[0].startsWith("SERVER <- POST /sdk/order productId=wd_gem_60&userId=U10001&cpOrderId=CP0001&roleId=R1&zoneId=1&game=wd&channelNo=130088"));
        assertTrue(got[0], got[0].endsWith("-> status 1"));
        JSONObject cb = new JSONObject(got[1]);
        // With the default unpaid result, the callback still answers, with status 0 and the order
        // number.
        assertEquals(0, cb.getInt("status"));
        VivoPayInfo info = VivoUnionSDK.getLastPayInfo();
        assertTrue(cb.getString("orderNo").startsWith("WD"));
        // The orderNo answered to JS is the cpOrderNo handed to the billing.
        assertEquals(info.getCpOrderNo(), cb.getString("orderNo"));
        assertEquals("105600001", info.getAppId());
        assertEquals("600", info.getOrderAmount());
        assertEquals("60钻石", info.getProductName());
        assertEquals("U10001", info.getExtUid());
        // Only the signature's length is checked.
        assertEquals(64, info.getVivoSignature().length());
    }

    @Test
    public void payThatTheBillingPaysAnswersSuccessAndReachesThePlugs() throws Exception {
        final List<String> plugPays = new ArrayList<>();
        // The probe ignores start and close and records each result string passed to onPay.
        plugs().put("payProbe", new ToolPlug() {
            @Override
            public void start(Context context, Callable<Object> callable, String data) {
            }

            @Override
            public void close() {
            }

            @Override
            public void onPay(String result) {
                plugPays.add(result);
            }
        });
        // With result 0, the test expects status 1 in the callback and one call to the plugs.
        VivoUnionSDK.setPayResultForTest(0);

        String[] got = call("reqPay", String.format(ORDER, "wd_month_card"), "pritatixPayCb");

        JSONObject cb = new JSONObject(got[1]);
        assertEquals(1, cb.getInt("status"));
        assertEquals(VivoUnionSDK.getLastPayInfo().getCpOrderNo(), cb.getString("orderNo"));
        assertEquals("3000", VivoUnionSDK.getLastPayInfo().getOrderAmount());
        // The plug receives exactly the payload that JS got.
        assertEquals(1, plugPays.size());
        assertEquals(got[1], plugPays.get(0));
    }

    @Test
    public void unknownProductIsRefusedWithoutTheBilling() throws Exception {
        VivoPayInfo before = VivoUnionSDK.getLastPayInfo();

        String[] got = call("reqPay", String.format(ORDER, "wd_gem_999"), "pritatixPayCb");

        assertTrue(got[0], got[0].startsWith("SERVER <- POST /sdk/order productId=wd_gem_999"));
        assertTrue(got[0], got[0].endsWith("-> status 0"));
        JSONObject cb = new JSONObject(got[1]);
        assertEquals(0, cb.getInt("status"));
        assertEquals("商品不存在", cb.getString("msg"));
        assertEquals("", cb.getString("orderNo"));
        // assertSame proves the billing was never called, because the last pay info is still the
        // very object seen before.
        assertSame(before, VivoUnionSDK.getLastPayInfo());
    }

    @Test
    public void productInfoAnswersTheNamesAndPricesOfTheAskedProducts() throws Exception {
        // Two ids are asked for. The answer lists them in the same order and leaves out products
        // that were not asked for.
        String[] got = call("reqProductInfo", "{\"productIds\":[\"wd_gem_60\",\"wd_no_ads\"]}", "reqProductInfo");

        assertTrue(got[0], got[0].startsWith("SERVER <- POST /sdk/product"));
        JSONArray data = new JSONObject(got[1]).getJSONArray("data");
        assertEquals(2, data.length());
        assertEquals("wd_gem_60", data.getJSONObject(0).getString("productId"));
        assertEquals("60钻石", data.getJSONObject(0).getString("productName"));
        assertEquals("600", data.getJSONObject(0).getString("price"));
        assertEquals("免广告", data.getJSONObject(1).getString("productName"));
        assertEquals("1800", data.getJSONObject(1).getString("price"));
        assertFalse(got[1].contains("wd_gem_300"));
    }
}
