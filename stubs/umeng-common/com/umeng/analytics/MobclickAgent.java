/*
 * 友盟统计(com.umeng.analytics.MobclickAgent)的替身，原因见 com.umeng.commonsdk.UMConfigure：
 * 只记下登录账号，不上报。
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private static String profileId;

    public static void onProfileSignIn(String id) {
        profileId = id;
    }

    /** 进程退出前调用，真 SDK 在这里保存统计数据；这里清掉账号 */
    public static void onKillProcess(Context context) {
        profileId = null;
    }
}
