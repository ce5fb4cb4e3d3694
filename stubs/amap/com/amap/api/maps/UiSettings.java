/*
 * 高德地图 SDK UiSettings 的替身(stand-in)：保存手势开关。替身的 MapView 只在拖动手势开启时允许拖动地图。
 */
package com.amap.api.maps;

/**
 * Only the scroll switch exists in this stub; the SDK has many more settings.
 */
public final class UiSettings {

    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        this.scrollGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }
}
