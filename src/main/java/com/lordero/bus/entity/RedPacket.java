/*
 * Red packet marker that adds a location and ad settings to MarkerParam, so it can be used
 * wherever a marker parameter is expected. It is built through MarkerParam's no-arg constructor,
 * so the inherited type stays 0 unless set.
 */
package com.lordero.bus.entity;

/**
 * 红包实体类
 * id、name 继承自 MarkerParam；坐标为高德坐标。
 * redType：4网页广告，3视频广告（无打开页面），其它为图片广告；showTime 为广告展示秒数（0按5秒）。
 */
public class RedPacket extends MarkerParam {
    /**
     * Both coordinates default to 0.0 when missing.
     */
    private double latitude;// 纬度
    private double longitude;// 经度
    private int redType;//红包广告类型
    /**
     * Media address for the image or video ad, separate from url, which is the page address.
     */
    private String redUrl;//广告图片或视频地址
    private String url;//广告网页地址
    /**
     * A whole number of seconds.
     */
    private int showTime;//广告展示时间（秒）

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getRedType() {
        return redType;
    }

    public void setRedType(int redType) {
        this.redType = redType;
    }

    public String getRedUrl() {
        return redUrl;
    }

    public void setRedUrl(String redUrl) {
        this.redUrl = redUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
