/*
 * 只属于高德地图 SDK 替身(stand-in)的接口，SDK 里没有：替身的 AMap 实现它，Marker 和 Polyline 通过它
 * 告诉所属地图自己被移除、有了变化或弹出了信息窗，地图据此更新内存里的覆盖物并重画。
 */
package com.amap.api.maps.model;

public interface StandInOverlayHost {

    void onOverlayRemoved(Object overlay);

    void onOverlayChanged(Object overlay);

    /** marker 弹出了信息窗；地图同一时间只显示一个信息窗。 */
    void onInfoWindowShown(Marker marker);
}
