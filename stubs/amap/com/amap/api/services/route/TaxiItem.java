/*
 * 高德搜索 SDK TaxiItem 的替身(stand-in)：一段打车(起点、终点及其名称)。
 * 替身的公交路线规划只用公交，BusStep.getTaxi() 总是 null；这个类只为让调用它的代码能编译和传递。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

public class TaxiItem implements Parcelable {

    private LatLonPoint origin;
    private LatLonPoint destination;
    private String mSname;
    private String mTname;

    public TaxiItem() {
    }

    protected TaxiItem(Parcel in) {
        origin = in.readParcelable(LatLonPoint.class.getClassLoader());
        destination = in.readParcelable(LatLonPoint.class.getClassLoader());
        mSname = in.readString();
        mTname = in.readString();
    }

    public LatLonPoint getOrigin() {
        return origin;
    }

    public void setOrigin(LatLonPoint origin) {
        this.origin = origin;
    }

    public LatLonPoint getDestination() {
        return destination;
    }

    public void setDestination(LatLonPoint destination) {
        this.destination = destination;
    }

    public String getmSname() {
        return mSname;
    }

    public void setSname(String sname) {
        this.mSname = sname;
    }

    public String getmTname() {
        return mTname;
    }

    public void setTname(String tname) {
        this.mTname = tname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(origin, flags);
        dest.writeParcelable(destination, flags);
        dest.writeString(mSname);
        dest.writeString(mTname);
    }

    public static final Parcelable.Creator<TaxiItem> CREATOR = new Parcelable.Creator<TaxiItem>() {
        @Override
        public TaxiItem createFromParcel(Parcel in) {
            return new TaxiItem(in);
        }

        @Override
        public TaxiItem[] newArray(int size) {
            return new TaxiItem[size];
        }
    };
}
