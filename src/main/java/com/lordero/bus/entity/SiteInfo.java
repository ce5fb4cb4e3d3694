/*
 * Parcelable bus stop with an id, a name, a route position and two coordinates. writeToParcel
 * writes int, string, int, double, double, and the public Parcel constructor reads them back in
 * that same order. CREATOR is the entry point Android uses to rebuild a SiteInfo from a Parcel.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 站点实体类
 * latitude / longitude 为 GPS 坐标，显示前需转换为高德坐标。
 */
public class SiteInfo implements Parcelable {
    //站点id
    private int s_id;
    //站点名称
    private String s_name;
    //站点序号（从1开始，与 BusInfo.index 对应）
    private int index;
    private double latitude;// 纬度
    private double longitude;// 经度

    /**
     * Leaves index at 0, which is below the 1-based range, and both coordinates at 0.0.
     */
    public SiteInfo() {
    }

    /**
     * Sets only the id and name; index and both coordinates stay 0.
     */
    public SiteInfo(int s_id, String s_name) {
        this.s_id = s_id;
        this.s_name = s_name;
    }

    public int getS_id() {
        return s_id;
    }

    public void setS_id(int s_id) {
        this.s_id = s_id;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * 读取顺序与 writeToParcel 写入顺序一致。
     */
    public SiteInfo(Parcel source) {
        // The reads must mirror the writes exactly. For example, writing s_id 12, a name and index
        // 3 reads back 12, the name and 3 only in that order. Reading index before s_name would
        // take the string's bytes as an int and throw off every field after it.
        s_id = source.readInt();
        s_name = source.readString();
        index = source.readInt();
        latitude = source.readDouble();
        longitude = source.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Doubles are written at full precision, so coordinates come back unchanged after the
        // round trip.
        dest.writeInt(s_id);
        dest.writeString(s_name);
        dest.writeInt(index);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<SiteInfo> CREATOR = new Parcelable.Creator<SiteInfo>() {
        @Override
        public SiteInfo createFromParcel(Parcel source) {
            // Always builds a SiteInfo through the Parcel constructor above.
            return new SiteInfo(source);
        }

        @Override
        public SiteInfo[] newArray(int size) {
            // Returns an array of the given size filled with nulls.
            return new SiteInfo[size];
        }
    };
}
