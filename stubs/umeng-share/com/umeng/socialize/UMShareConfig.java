/*
 * 友盟分享 SDK 中 UMShareConfig 的替身 (stand-in)：只保存 "获取用户信息前是否先授权" 这一项设置。
 */
package com.umeng.socialize;

public class UMShareConfig {

    private boolean needAuthOnGetUserInfo;

    public UMShareConfig() {
    }

    public UMShareConfig isNeedAuthOnGetUserInfo(boolean need) {
        this.needAuthOnGetUserInfo = need;
        return this;
    }
}
