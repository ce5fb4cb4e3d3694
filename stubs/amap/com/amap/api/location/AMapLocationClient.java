/*
 * 高德定位 SDK AMapLocationClient 的替身(stand-in)。真 SDK 要真机和高德的在线定位；这里的位置来自系统属性：
 * amap.location = "纬度,经度"(如 30.0,103.8)，可选 amap.location.street 为街道(不设时按 StandInData 里
 * 500 米内最近地点给街道门牌)。startLocation 后在主线程回调；未设置或格式不对时回调一个错误码为 12、
 * 带错误信息的 AMapLocation。单次定位回调一次；连续定位按间隔重复，直到 stopLocation/onDestroy。
 * 隐私合规接口 updatePrivacyShow/updatePrivacyAgree 记下标志(静态)；与 SDK 一样，未告知或未同意时构造抛异常。
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StandInData;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

    /** 给出位置的系统属性："纬度,经度"。 */
    public static final String PROPERTY_LOCATION = "amap.location";
    /** 给出街道的系统属性(可选)。 */
    public static final String PROPERTY_STREET = "amap.location.street";

    /** 没有可用位置时的错误码。 */
    private static final int ERROR_NO_LOCATION = 12;
    /** 按位置找街道门牌的半径(米)。 */
    private static final double ADDRESS_RADIUS = 500d;

    private static boolean privacyContains;
    private static boolean privacyShown;
    private static boolean privacyAgreed;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = readLocation(option.isNeedAddress());
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, option.getInterval());
            }
            for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(location);
            }
        }
    };

    /** 与 SDK 相同：隐私政策未告知用户(updatePrivacyShow)或用户未同意(updatePrivacyAgree)时不能创建，抛出异常。 */
    public AMapLocationClient(Context context) throws Exception {
        if (!privacyContains || !privacyShown) {
            throw new Exception("隐私合规校验失败：请先调用 AMapLocationClient.updatePrivacyShow 告知用户隐私政策");
        }
        if (!privacyAgreed) {
            throw new Exception("隐私合规校验失败：用户未同意隐私政策(AMapLocationClient.updatePrivacyAgree)");
        }
    }

    /** 隐私政策是否已告知用户(isContains: 隐私政策含高德的说明；isShow: 已弹窗展示)。 */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShown = isShow;
    }

    /** 用户是否同意隐私政策。 */
    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgreed = isAgree;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        started = true;
        mainHandler.post(report);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    /** 按系统属性生成一次定位结果。 */
    private static AMapLocation readLocation(boolean needAddress) {
        AMapLocation location = new AMapLocation("lbs");
        // The AMap SDK gets a fix from the device, but here the position comes from this process's
        // Java system properties (set with System.setProperty), not from Android's getprop
        // properties.
        String value = System.getProperty(PROPERTY_LOCATION);
        if (value == null || value.trim().length() == 0) {
            // In the AMap SDK, error code 12 means a missing location permission; this stub reuses
            // it for an unset or malformed position property.
            location.setErrorCode(ERROR_NO_LOCATION);
            location.setErrorInfo("定位失败：没有可用的位置(未设置系统属性 " + PROPERTY_LOCATION + ")");
            return location;
        }
        String[] parts = value.split(",");
        double latitude;
        double longitude;
        try {
            if (parts.length != 2) {
                throw new NumberFormatException(value);
            }
            latitude = Double.parseDouble(parts[0].trim());
            longitude = Double.parseDouble(parts[1].trim());
        } catch (NumberFormatException e) {
            location.setErrorCode(ERROR_NO_LOCATION);
            location.setErrorInfo("定位失败：系统属性 " + PROPERTY_LOCATION + " 应为\"纬度,经度\"，实为 " + value);
            return location;
        }
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        String street = System.getProperty(PROPERTY_STREET);
        if (street != null) {
            location.setStreet(street);
        } else if (needAddress) {
            StandInData.Place place = StandInData.nearestPlace(latitude, longitude, ADDRESS_RADIUS);
            if (place != null) {
                location.setStreet(place.street);
                location.setNumber(place.number);
            }
        }
        return location;
    }
}
