/*
 * Holds the names of two custom permissions under the app's package, one for the push message
 * channel and one for the ad SDK.
 */
package com.lordero.bus.activity;

public final class Manifest {
    public static final class permission {
        //极光消息通道的权限
        public static final String JPUSH_MESSAGE = "com.lordero.bus.activity.permission.JPUSH_MESSAGE";
        //穿山甲广告SDK权限
        public static final String TT_PANGOLIN = "com.lordero.bus.activity.openadsdk.permission.TT_PANGOLIN";
    }
}
