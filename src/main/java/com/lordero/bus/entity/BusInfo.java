/*
 * Vehicle state for one bus: identity, its line (l_copy_id), plate, driver, index number, state
 * and arrival flags, and position with bearing. It is Parcelable with a flat layout: the
 * constructor reads two ints, two strings, three ints, two doubles and one float. writeToParcel
 * writes the same sequence, so the two must be kept in step.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公交实体类
 */
public class BusInfo implements Parcelable {
    //公交id
    private int b_id;
    //线路id
    private int l_copy_id;
    //车牌号
    private String b_plate_num;
    //司机姓名
    private String b_driver;
    //车辆编号
    private int index;
    //车辆状态
    private int state;
    //是否到站
    private int isArriveSite;
    private double b_latitude;// 纬度
    private double b_longitude;// 经度
    private float b_sd;// 角度

    public int getB_id() {
        return b_id;
    }

    public void setB_id(int b_id) {
        this.b_id = b_id;
    }

    public int getL_copy_id() {
        return l_copy_id;
    }

    public void setL_copy_id(int l_copy_id) {
        this.l_copy_id = l_copy_id;
    }

    public String getB_plate_num() {
        return b_plate_num;
    }

    public void setB_plate_num(String b_plate_num) {
        this.b_plate_num = b_plate_num;
    }

    public String getB_driver() {
        return b_driver;
    }

    public void setB_driver(String b_driver) {
        this.b_driver = b_driver;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsArriveSite() {
        return isArriveSite;
    }

    public void setIsArriveSite(int isArriveSite) {
        this.isArriveSite = isArriveSite;
    }

    public double getB_latitude() {
        return b_latitude;
    }

    public void setB_latitude(double b_latitude) {
        this.b_latitude = b_latitude;
    }

    public double getB_longitude() {
        return b_longitude;
    }

    public void setB_longitude(double b_longitude) {
        this.b_longitude = b_longitude;
    }

    /**
     * Leaves all numbers at 0, including coordinates and bearing, and both strings null.
     */
    public BusInfo() {

    }

    public float getB_sd() {
        return b_sd;
    }

    public void setB_sd(float b_sd) {
        this.b_sd = b_sd;
    }


    /**
     * Reads are positional and typed. For example, b_sd was written as a float, so it must be read
     * with readFloat, after both coordinates have been read as doubles.
     */
    public BusInfo(Parcel source) {
        b_id = source.readInt();
        l_copy_id = source.readInt();
        b_plate_num = source.readString();
        b_driver = source.readString();
        index = source.readInt();
        state = source.readInt();
        isArriveSite = source.readInt();
        b_latitude = source.readDouble();
        b_longitude = source.readDouble();
        b_sd = source.readFloat();
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sequence must match the parcel constructor exactly; any new field goes into both methods
        // at the same position.
        dest.writeInt(b_id);
        dest.writeInt(l_copy_id);
        dest.writeString(b_plate_num);
        dest.writeString(b_driver);
        dest.writeInt(index);
        dest.writeInt(state);
        dest.writeInt(isArriveSite);
        dest.writeDouble(b_latitude);
        dest.writeDouble(b_longitude);
        dest.writeFloat(b_sd);
    }

    /**
     * Used by Android to rebuild BusInfo from a parcel via the parcel constructor.
     */
    public static final Parcelable.Creator<BusInfo> CREATOR = new Parcelable.Creator<BusInfo>() {
        @Override
        public BusInfo createFromParcel(Parcel source) {
            return new BusInfo(source);
        }

        @Override
        public BusInfo[] newArray(int size) {
            return new BusInfo[size];
        }
    };
}
