/*
 * Holds fully qualified class-name strings for the SDK service classes, grouped in the nested
 * clazz class.
 */
package com.pritatix.sdk.constant;

/**
 * 资源与类名常量
 */
public class ResId {

    public static class clazz {
        /**
         * 官方服务，本渠道包不含此类
         */
        public static final String pritatix_service = "com.pritatix.sdk.channel.base.PritatixService";
        /**
         * 渠道服务
         */
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
    }
}
