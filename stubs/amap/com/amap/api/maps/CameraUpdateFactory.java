/*
 * 高德地图 SDK CameraUpdateFactory 的替身(stand-in)：生成视角变化——移到某点并缩放到某级，
 * 或把一个经纬度矩形(加边距)装进地图(中心为矩形中心，缩放级别按地图尺寸算)。
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Only two factories exist in this stub; the SDK also offers zoomTo, newLatLng and others.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, bounds, padding);
    }
}
