/*
 * 友盟分享 SDK 中 UMWeb 的替身 (stand-in)：分享的网页链接，只保存地址和标题 (描述、缩略图不保存)。
 */
package com.umeng.socialize.media;

public class UMWeb {

    private final String url;
    private String title;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
    }

    public void setThumb(UMImage thumb) {
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
