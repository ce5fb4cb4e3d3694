/*
 * One line and site search history entry: the line name, site name and direction state, all given
 * to the only constructor.
 */
package com.lordero.bus.entity;

/**
 * 线路站点搜索记录
 */
public class SearchLineSiteInfo {
    private String lineName;//线路名
    private String siteName;//站点名
    /**
     * An int code; this class does not define which values mean which direction.
     */
    private int state;//方向

    /**
     * There is no no-arg constructor, so an instance always starts with all three values supplied.
     */
    public SearchLineSiteInfo(String lineName, String siteName, int state) {
        this.lineName = lineName;
        this.siteName = siteName;
        this.state = state;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
