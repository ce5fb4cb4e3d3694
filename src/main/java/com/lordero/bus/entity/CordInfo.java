/*
 * One track point as two doubles. Unset fields default to 0.0, which is a real coordinate and not
 * a marker for a missing point.
 */
package com.lordero.bus.entity;

/**
 * 线路轨迹坐标点（高德坐标）
 */
public class CordInfo {
    private double latitude;//纬度
    private double longitude;//经度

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
}
