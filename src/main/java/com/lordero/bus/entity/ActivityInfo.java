/*
 * Activity entry built on TabInfo. The constructor forwards a tab id and name to the superclass,
 * while this class keeps its own separate id plus icon and banner URL strings, which stay null
 * until set.
 */
package com.lordero.bus.entity;

/**
 * 公交云圈活动实体类
 */

public class ActivityInfo extends TabInfo {
    private int id;
    private String aiconurl;
    private String bannerurl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAiconurl() {
        return aiconurl;
    }

    public void setAiconurl(String aiconurl) {
        this.aiconurl = aiconurl;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public ActivityInfo(int tId, String tName) {
        super(tId, tName);
    }
}
