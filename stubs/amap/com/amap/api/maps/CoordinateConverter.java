/*
 * 高德地图 SDK CoordinateConverter 的替身(stand-in)：真 SDK 把其他坐标系(如 GPS)换成高德坐标；
 * 替身不做换算，convert() 原样返回 coord() 给的点(替身的数据都按同一坐标系看待)。
 */
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

/**
 * from stores the type but nothing reads it, while the SDK converts according to it.
 */
public class CoordinateConverter {

    public enum CoordType {
        GPS
    }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        this.from = type;
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        this.coord = latLng;
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
