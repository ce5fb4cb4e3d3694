/*
 * Parameters of a bus route query: start and end positions as AMap LatLonPoint coordinates, each
 * with a text label. All four values are set together at construction and can be replaced
 * individually; nothing is validated.
 */
package com.lordero.bus.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * 公交路线查询参数
 */

public class BusRouteSearch {
    private LatLonPoint endLpoint;
    private String endTxt;
    //起点
    private LatLonPoint startLpoint;
    private String startTxt;

    /**
     * Takes the end point and text before the start point, so passing the arguments in start-first
     * order silently reverses the route.
     */
    public BusRouteSearch(LatLonPoint endLpoint, String endTxt, LatLonPoint startLpoint, String startTxt) {
        this.endLpoint = endLpoint;
        this.endTxt = endTxt;
        this.startLpoint = startLpoint;
        this.startTxt = startTxt;
    }

    public LatLonPoint getEndLpoint() {
        return endLpoint;
    }

    public void setEndLpoint(LatLonPoint endLpoint) {
        this.endLpoint = endLpoint;
    }

    public String getEndTxt() {
        return endTxt;
    }

    public void setEndTxt(String endTxt) {
        this.endTxt = endTxt;
    }

    public LatLonPoint getStartLpoint() {
        return startLpoint;
    }

    public void setStartLpoint(LatLonPoint startLpoint) {
        this.startLpoint = startLpoint;
    }

    public String getStartTxt() {
        return startTxt;
    }

    public void setStartTxt(String startTxt) {
        this.startTxt = startTxt;
    }
}
