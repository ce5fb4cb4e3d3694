/*
 * 高德搜索 SDK RegeocodeAddress 的替身(stand-in)：逆地理编码的地址，这里只有街道门牌(StreetNumber)。
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private StreetNumber streetNumber = new StreetNumber();

    public RegeocodeAddress() {
    }

    public StreetNumber getStreetNumber() {
        return streetNumber;
    }
}
