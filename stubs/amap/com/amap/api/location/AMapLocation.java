/*
 * 高德定位 SDK AMapLocation 的替身(stand-in)：一次定位结果——坐标(继承 android.location.Location)、
 * 错误码(0 为成功)和错误信息、街道和门牌。由替身的 AMapLocationClient 生成。
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** 定位成功的错误码。 */
    public static final int LOCATION_SUCCESS = 0;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private String street = "";
    private String streetNum = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Unlike the AMap SDK's AMapLocation, this stub has no getErrorInfo, so the message set here
     * is only visible through toString.
     */
    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public void setNumber(String number) {
        this.streetNum = number;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", errorInfo=" + errorInfo + ", latitude=" + getLatitude()
                + ", longitude=" + getLongitude() + ", street=" + street + ", streetNum=" + streetNum + "}";
    }
}
