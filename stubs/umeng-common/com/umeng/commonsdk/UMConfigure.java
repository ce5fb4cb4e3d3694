/*
 * 友盟统计基础库(com.umeng.umsdk:common)的替身：Maven 上的 9.8.9 能取到，但它的类在这台 JVM 上
 * (Robolectric 下)加载即报 VerifyError(缺少 stackmap frame)，所以换成这个替身。
 * 统计是不重建的外部服务：这里只记下应用告诉它的(是否同意隐私政策、appkey、渠道)，不上报任何数据。
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean policyGranted;
    private static String appKey;
    private static String channel;
    private static boolean inited;

    public static void preInit(Context context, String appkey, String channelName) {
        appKey = appkey;
        channel = channelName;
    }

    public static void init(Context context, String appkey, String channelName, int deviceType, String pushSecret) {
        appKey = appkey;
        channel = channelName;
        // 未同意隐私政策前不会真正初始化
        inited = policyGranted;
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        policyGranted = granted;
    }

    public static boolean isInit() {
        return inited;
    }
}
