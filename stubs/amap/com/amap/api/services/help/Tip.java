/*
 * 高德搜索 SDK Tip 的替身(stand-in)：一条输入提示(名称、坐标、地址、所在城市)，
 * 由替身的 Inputtips 从 StandInData 的地点生成。
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {

    private String name;
    private LatLonPoint point;
    private String address;
    private String district;

    public Tip() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LatLonPoint getPoint() {
        return point;
    }

    public void setPostion(LatLonPoint point) {
        this.point = point;
    }

    /**
     * Here the address and district are read only by toString, while the SDK's Tip also offers
     * getAddress and getDistrict.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    @Override
    public String toString() {
        return "name:" + name + " district:" + district + " address:" + address;
    }
}
