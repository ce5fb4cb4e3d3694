/*
 * 高德地图 SDK CameraUpdate 的替身(stand-in)：一次视角变化(移到某点并缩放，或让一个矩形范围连同边距
 * 正好装进地图)，由替身 AMap 按当前视角和地图尺寸算出新的 CameraPosition。
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Supports only a point-and-zoom move or a bounds fit, and each is applied as an instant jump
 * rather than animated as in the SDK.
 */
public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** 按当前视角 current、地图宽高(像素)和每级 0 的世界宽度 worldSize(像素)算出新视角。 */
    CameraPosition apply(CameraPosition current, int width, int height, double worldSize) {
        if (bounds != null) {
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2d, (sw.longitude + ne.longitude) / 2d);
            double spanX = (ne.longitude - sw.longitude) / 360d * worldSize;
            double spanY = (AMap.mercatorY(sw.latitude) - AMap.mercatorY(ne.latitude)) * worldSize;
            double availX = Math.max(1, width - 2 * padding);
            double availY = Math.max(1, height - 2 * padding);
            double z = AMap.MAX_ZOOM;
            if (spanX > 0) {
                z = Math.min(z, Math.log(availX / spanX) / Math.log(2));
            }
            if (spanY > 0) {
                z = Math.min(z, Math.log(availY / spanY) / Math.log(2));
            }
            return new CameraPosition(centre, AMap.clampZoom((float) z), current.tilt, current.bearing);
        }
        LatLng newTarget = target == null ? current.target : target;
        float newZoom = zoom == null ? current.zoom : AMap.clampZoom(zoom);
        return new CameraPosition(newTarget, newZoom, current.tilt, current.bearing);
    }
}
