/*
 * Holds one system notice: a title, a web address and a time string. Each field has a plain getter
 * and setter, and no value is checked.
 */
package com.lordero.bus.entity;

/**
 * 系统通知消息
 */
public class SystemMessageInfo {
    private String name;//标题
    private String webUrl;//网页地址
    private String mTime;//时间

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

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
