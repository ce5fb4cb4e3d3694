/*
 * 高德定位 SDK AMapLocationClientOption 的替身(stand-in)：定位参数。替身的 AMapLocationClient 用到
 * 单次定位(onceLocation)、连续定位间隔(interval)和是否要地址(needAddress)；定位模式不用。
 */
package com.amap.api.location;

/**
 * setLocationMode ignores its argument in this stub, unlike the SDK, which keeps the chosen mode;
 * interval has no setter here and stays at 2000 ms.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving,
        Device_Sensors,
        Hight_Accuracy
    }

    private boolean onceLocation = false;
    private boolean needAddress = true;
    private long interval = 2000L;

    public AMapLocationClientOption() {
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
