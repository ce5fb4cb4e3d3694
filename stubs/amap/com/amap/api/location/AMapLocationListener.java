/*
 * 高德定位 SDK AMapLocationListener 的替身(stand-in)：定位结果回调，由替身的 AMapLocationClient 在主线程调用。
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
