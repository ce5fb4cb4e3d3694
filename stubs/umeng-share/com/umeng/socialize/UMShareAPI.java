/*
 * 友盟分享/第三方登录 SDK 中 UMShareAPI 的替身 (stand-in)。
 * - isInstall 像真实 SDK 一样查询本机是否装有该平台的客户端 (微信 com.tencent.mm，QQ com.tencent.mobileqq)；
 *   本机没有安装微信，所以回答 false；
 * - getPlatformInfo (微信登录) 没有可用的客户端，和真实 SDK 在客户端未安装时一样回调 onError ("没有安装应用")，
 *   不会产生任何登录信息；
 * - setShareConfig 只保存设置，onActivityResult 无事可做 (替身不启动任何第三方界面)。
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    /** UMAuthListener 中 "获取用户资料" 动作的编号 (真实 SDK 的 ACTION_GET_PROFILE) */
    private static final int ACTION_GET_PROFILE = 2;

    /** 友盟基础组件库 (common 9.x) 初始化时用反射查这个字段，有它才认作 7.1.0 及以后的分享 SDK，否则弹版本不符的提示 */
    private static boolean isZyb;

    private static UMShareAPI instance;

    private final Context appContext;
    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI(Context context) {
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = clientPackage(platform);
        if (pkg == null) {
            return false;
        }
        Context context = activity != null ? activity : appContext;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.shareConfig = config;
        }
    }

    /**
     * 获取第三方平台的用户资料 (微信登录)。第三方客户端和登录服务都不可用，按真实 SDK 未安装客户端时的方式回调 onError。
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        // This reports a missing client even when isInstall finds one, and ignores the activity,
        // whereas the real SDK would go on to the installed client.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(platform, ACTION_GET_PROFILE, new Throwable("错误码：2008 错误信息：没有安装应用"));
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static String clientPackage(SHARE_MEDIA platform) {
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            return "com.tencent.mm";
        }
        if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {
            return "com.tencent.mobileqq";
        }
        return null;
    }
}
