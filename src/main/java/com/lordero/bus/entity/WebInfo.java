/*
 * Holds a page title, a web address and an optional image address. It is Serializable, so it can
 * travel inside an Intent or Bundle.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

/**
 * 网页信息：标题、网页地址和图片地址
 * Serializable，可作为 Intent 的 "webInfo" 参数传递。
 */
public class WebInfo implements Serializable {
    private String name;//标题
    private String webUrl;//网页地址
    private String imgUrl;//图片地址

    public WebInfo() {
    }

    /**
     * imgUrl stays null. The no-argument constructor leaves all three fields null.
     */
    public WebInfo(String name, String webUrl) {
        this.name = name;
        this.webUrl = webUrl;
    }

    public WebInfo(String name, String webUrl, String imgUrl) {
        this.name = name;
        this.webUrl = webUrl;
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
