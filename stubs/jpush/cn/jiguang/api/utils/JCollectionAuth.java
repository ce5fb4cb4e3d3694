/*
 * 极光 JCore SDK 中 JCollectionAuth 的替身 (stand-in)。
 * 真正的 SDK 用它记录用户是否同意隐私政策 (同意后才采集设备信息)；这里只把授权结果保存在静态变量里，
 * 不采集、不上报任何信息。
 */
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {

    private static volatile boolean auth;

    public static void setAuth(Context context, boolean isAuth) {
        auth = isAuth;
    }

    /** 最后一次提交的授权结果 (替身的读取方法)。 */
    public static boolean getAuth() {
        return auth;
    }
}
