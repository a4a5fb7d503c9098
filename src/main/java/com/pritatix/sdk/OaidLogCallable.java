/*
 * Takes the result of an OAID lookup. When the result is a Map, it stores the "oaid" value as a
 * string and the "oaidCode" integer in the shared SdkConfigManager, then logs the value. Any other
 * result is ignored.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Map;

final class OaidLogCallable implements Callable<Object> {
    OaidLogCallable() {
    }

    @Override
    public void call(Object callbackParams) {
        if(callbackParams instanceof Map) {
            Map resultParams = (Map)callbackParams;
            String oaid = String.valueOf(resultParams.get("oaid"));
            int oaidCode = (Integer)resultParams.get("oaidCode");
            SdkConfigManager.getInstanse().setMoaid(oaid);
            SdkConfigManager.getInstanse().setOaidCode(oaidCode);
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "设置oaid为：" + oaid);
        }

    }
}
