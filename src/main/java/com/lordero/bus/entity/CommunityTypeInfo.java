/*
 * A category id and name pair for nearby-life types. It is Parcelable as one int followed by one
 * string, and that order is shared by the parcel constructor and writeToParcel.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 周边生活类型分类信息
 */

public class CommunityTypeInfo implements Parcelable {
    private int tId;
    private String tName;

    public int gettId() {
        return tId;
    }

    public void settId(int tId) {
        this.tId = tId;
    }

    public String gettName() {
        return tName;
    }

    public void settName(String tName) {
        this.tName = tName;
    }

    /**
     * Sets both values directly; a null name is kept and survives parcelling as null.
     */
    public CommunityTypeInfo(int tId, String tName) {
        this.tId = tId;
        this.tName = tName;
    }

    /**
     * Reads the id before the name, mirroring writeToParcel; swapping either side alone would
     * misread the values.
     */
    public CommunityTypeInfo(Parcel source) {
        tId = source.readInt();
        tName = source.readString();
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tId);
        dest.writeString(tName);
    }

    public static final Parcelable.Creator<CommunityTypeInfo> CREATOR = new Parcelable.Creator<CommunityTypeInfo>() {
        public CommunityTypeInfo createFromParcel(Parcel source) {
            return new CommunityTypeInfo(source);
        }

        public CommunityTypeInfo[] newArray(int size) {
            return new CommunityTypeInfo[size];
        }
    };
}
