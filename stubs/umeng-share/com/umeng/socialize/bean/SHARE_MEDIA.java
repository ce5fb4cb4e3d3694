/*
 * 友盟分享 SDK (share-core) 中平台枚举 SHARE_MEDIA 的替身 (stand-in)，只含项目用到的平台。
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("微信朋友圈"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    /** 分享面板上显示的平台名称 */
    public String getShowWord() {
        return showWord;
    }
}
