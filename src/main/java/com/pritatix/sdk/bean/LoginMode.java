/*
 * Fixed int codes, 1 through 14, that label how a login, registration or account action was
 * started; each value is distinct, so callers can compare codes with == or use them as switch
 * cases.
 */
package com.pritatix.sdk.bean;

public class LoginMode
{

    /**
     * 手动调起登陆
     */
    public static final int ONCLICK_LOGIN        = 1;
    /**
     * 移动取号登陆
     */
    public static final int MT_CODE_LOGIN        = 2;
    /**
     * 联通联合取号登陆
     */
    public static final int MO_CODE_LOGIN        = 3;
    /**
     * 用户名登陆
     */
    public static final int USER_PWD_LOGIN       = 4;
    /**
     * 自动检查登陆
     */
    public static final int CHECK_LOGIN          = 5;
    /**
     * 检查登录后检查实名制
     */
    public static final int REAL_NAME_CHECK_LOGIN= 6;
    /**
     * 内部登陆
     */
    public static final int INSIDE_LOGIN         = 7;
    public static final int CLOUD_LOGIN          = 8;
    /**
     * 游客注册
     */
    public static final int GUEST_REG            = 9;
    public static final int GUEST_QUICK_UPGRADE  = 10;
    public static final int GUEST_BIND_ACCOUNT   = 11;
    public static final int OTHER_LOGIN_TAP      = 12;
    /**
     * Any new code needs a value outside 1 to 14, because a switch with two equal case labels will
     * not compile.
     */
    public static final int OTHER_LOGIN_CAMP_FIRE      = 13;
    public static final int AUTH_LOGIN           = 14;



}
