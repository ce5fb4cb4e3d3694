/*
 * 高德搜索 SDK StreetNumber 的替身(stand-in)：逆地理编码得到的街道名和门牌号(没有时为空串)。
 */
package com.amap.api.services.geocoder;

public class StreetNumber {

    private String street = "";
    private String number = "";

    public StreetNumber() {
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
