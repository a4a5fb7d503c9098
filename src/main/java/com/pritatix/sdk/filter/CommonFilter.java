/*
 * Blanks the userName field of a login callback's JSON before it is passed on. The action id picks
 * the bean type the text is parsed into, and the bean is written back with an empty userName. If
 * that parse gives no bean, the text is read as a plain map instead.
 */
package com.pritatix.sdk.filter;

import com.google.gson.JsonSyntaxException;
import com.pritatix.sdk.bean.AuthLoginBackBean;
import com.pritatix.sdk.bean.LoginBackBean;
import com.pritatix.sdk.bean.LoginMode;
import com.pritatix.sdk.util.JsonUtil;

import java.util.Map;

/**
 * 常规过滤
 */
public class CommonFilter {

    private CommonFilter() {
    }

    /**
     * The holder class is loaded on the first getInstanse call, so the single instance is created
     * lazily and only once.
     */
    private static class CommonFilterHolder {
        private static final CommonFilter INSTANCE = new CommonFilter();
    }

    public static CommonFilter getInstanse() {
        return CommonFilterHolder.INSTANCE;
    }

    /**
     * 清空登录回调中的 userName 字段，进行统一处理
     * @param actionId code 值
     * @param jsonData 内容
     * @return 修改后的内容
     */
    public String loginCallBackFilter(int actionId,String jsonData){
        try {
            // AUTH_LOGIN is parsed as AuthLoginBackBean; every other action is parsed as
            // LoginBackBean.
            if (actionId == LoginMode.AUTH_LOGIN){
                AuthLoginBackBean bean = JsonUtil.getInstance().fromJson(jsonData,AuthLoginBackBean.class);
                if (bean != null){
                    bean.setUserName("");
                    return JsonUtil.getInstance().toJson(bean);
                }
            }else{
                LoginBackBean bean = JsonUtil.getInstance().fromJson(jsonData,LoginBackBean.class);
                if (bean != null){
                    bean.setUserName("");
                    return JsonUtil.getInstance().toJson(bean);
                }
            }

            // Reached only when the bean parse gave null; userName is blanked only if the key is
            // present.
            Map<String,Object> map = JsonUtil.getInstance().fromJson(jsonData,Map.class);
            if (map != null && map.containsKey("userName")){
                map.put("userName","");
                return JsonUtil.getInstance().toJson(map);
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        // Returned both for a JSON syntax error and when no bean or userName key was found.
        return "";
    }
}
