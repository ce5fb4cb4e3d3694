/*
 * 高德地图 SDK Marker 的替身(stand-in)：地图上的点标记，保存位置、标题、片段文字、图标与锚点、可见性、
 * 附带对象和信息窗是否弹出；移除或改动时通知所属的替身 AMap(它负责重画，同一时间只弹一个信息窗)。
 */
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions options;
    private final StandInOverlayHost host;
    private Object object;
    private boolean infoWindowShown;
    private boolean removed;

    public Marker(MarkerOptions options, StandInOverlayHost host) {
        this.options = options == null ? new MarkerOptions() : options.copy();
        this.host = host;
    }

    /** 当前的选项(位置、图标、锚点、标题、片段文字、可见性)。 */
    public MarkerOptions getOptions() {
        return options;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void setPosition(LatLng position) {
        options.position(position);
        changed();
    }

    public void setAnchor(float u, float v) {
        options.anchor(u, v);
        changed();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setSnippet(String snippet) {
        options.snippet(snippet);
        changed();
    }

    public boolean isVisible() {
        return options.isVisible();
    }

    public void showInfoWindow() {
        if (removed || !options.isVisible()) {
            return;
        }
        infoWindowShown = true;
        if (host != null) {
            host.onInfoWindowShown(this);
        }
        changed();
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        changed();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown && !removed;
    }

    /** 从地图上移除。 */
    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        infoWindowShown = false;
        if (host != null) {
            host.onOverlayRemoved(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    private void changed() {
        if (!removed && host != null) {
            host.onOverlayChanged(this);
        }
    }
}
