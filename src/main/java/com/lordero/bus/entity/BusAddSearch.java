/*
 * One destination search history entry, pairing address text with its AMap LatLonPoint coordinate.
 */
package com.lordero.bus.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * 目的地搜索记录
 */
public class BusAddSearch {
    private String address;//地址
    private LatLonPoint latLonPoint;//坐标

    /**
     * No null checks are done, so either value may be null.
     */
    public BusAddSearch(String address, LatLonPoint latLonPoint) {
        this.address = address;
        this.latLonPoint = latLonPoint;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(LatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }
}
