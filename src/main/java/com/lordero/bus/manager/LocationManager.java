/*
 * Wraps the AMap location client so that only one client is held at a time. Start and stop are
 * both synchronized on the single instance. Starting first tears down any previous client, then
 * builds a fresh one with a one-shot, high-accuracy option that asks for an address, and gives it
 * the caller's listener.
 */
package com.lordero.bus.manager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lordero.bus.application.BusApp;
import com.lordero.bus.utils.UIHelper;

/**
 * 高德定位: startLocation 开始一次定位, 结果回调给传入的监听, stopLocation 结束定位并释放定位客户端
 */
public class LocationManager {

    private AMapLocationClient locationClient;

    private volatile static LocationManager instance;

    /**
     * Creates the instance lazily, under a class lock, on every call.
     */
    public static LocationManager Instance() {
        synchronized (LocationManager.class) {
            if (instance == null) {
                instance = new LocationManager();
            }
            return instance;
        }
    }

    /**
     * 开始定位, 正在进行的定位先停止
     */
    public synchronized void startLocation(AMapLocationListener listener) {
        // Stopping first means a new start replaces a pending request, and the old listener gets
        // no further results.
        stopLocation();
        try {
            locationClient = new AMapLocationClient(BusApp.mContext);
        } catch (Exception e) {
            // 未同意隐私协议时定位sdk拒绝创建客户端
            UIHelper.log("创建定位客户端失败:" + e.getMessage());
            // After this failure locationClient stays null. A later stopLocation does nothing, and
            // the listener receives no callback.
            return;
        }
        // 单次高精度定位, 需要街道地址
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(listener);
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    public synchronized void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            // onDestroy frees the client. Setting the field to null turns a second stop call into
            // a no-op.
            locationClient.onDestroy();
            locationClient = null;
        }
    }
}
