/*
 * Favourite entry: an id with an optional LineInfo and SiteInfo. It is Parcelable as an int
 * followed by the two nested parcelables in that order.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 收藏实体类
 */

public class Collectinfo implements Parcelable {
    private int c_id;
    //线路
    private LineInfo mLineInfo;
    //站点
    private SiteInfo mSiteInfo;

    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }

    public LineInfo getLineInfo() {
        return mLineInfo;
    }

    public void setLineInfo(LineInfo mLineInfo) {
        this.mLineInfo = mLineInfo;
    }

    public SiteInfo getSiteInfo() {
        return mSiteInfo;
    }

    public void setSiteInfo(SiteInfo mSiteInfo) {
        this.mSiteInfo = mSiteInfo;
    }

    /**
     * Only the id is set; line and site stay null until their setters are called.
     */
    public Collectinfo(int c_id) {
        this.c_id = c_id;
    }

    public Collectinfo(Parcel source) {
        c_id = source.readInt();
        // Nested objects come back in the order they were written, each loaded with its own
        // class's loader. A null written by writeParcelable reads back as null.
        mLineInfo = source.readParcelable(LineInfo.class.getClassLoader());
        mSiteInfo = source.readParcelable(SiteInfo.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(c_id);
        // The same flag is passed to both nested writes; the order line then site must match the
        // reads in the parcel constructor.
        dest.writeParcelable(mLineInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        dest.writeParcelable(mSiteInfo, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    }


    public static final Parcelable.Creator<Collectinfo> CREATOR = new Parcelable.Creator<Collectinfo>() {
        public Collectinfo createFromParcel(Parcel source) {
            return new Collectinfo(source);
        }

        public Collectinfo[] newArray(int size) {
            return new Collectinfo[size];
        }
    };
}
