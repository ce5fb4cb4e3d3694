/*
 * Advertisement data built on WebInfo, whose constructors take title, url and optional image URL.
 * It adds an integer duration ms and a background colour string, which stay 0 and null unless set.
 */
package com.lordero.bus.entity;

/**
 * 广告实体类
 */

public class AdInfo extends WebInfo {
    private int ms;//时间
    private String bgColor;// 背景色

    public int getMs() {
        return ms;
    }

    public void setMs(int ms) {
        this.ms = ms;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public AdInfo(String title, String url, String imgUrl) {
        super(title, url, imgUrl);
    }

    public AdInfo(String title, String url) {
        super(title, url);
    }

    public AdInfo() {
    }
}
