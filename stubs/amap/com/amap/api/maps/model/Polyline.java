/*
 * 高德地图 SDK Polyline 的替身(stand-in)：地图上的一条折线(点、宽度、颜色)；移除时通知所属的替身 AMap。
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    private final PolylineOptions options;
    private final StandInOverlayHost host;
    private boolean removed;

    public Polyline(PolylineOptions options, StandInOverlayHost host) {
        this.options = options == null ? new PolylineOptions() : options;
        this.host = host;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(options.getPoints());
    }

    public float getWidth() {
        return options.getWidth();
    }

    public int getColor() {
        return options.getColor();
    }

    /** 从地图上移除。 */
    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        if (host != null) {
            host.onOverlayRemoved(this);
        }
    }
}
