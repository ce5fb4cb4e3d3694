/*
 * 高德搜索 SDK RailwayStationItem 的替身(stand-in)：火车站名、时间("HHmm")和坐标。
 * 替身的公交路线规划只用公交，不会生成铁路段，这个类只为让调用它的代码能编译和传递。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

/**
 * Keeps only name, time and location, fewer than the SDK class, with no setters, so a
 * default-built instance returns null for each.
 */
public class RailwayStationItem implements Parcelable {

    private String name;
    private String time;
    private LatLonPoint location;

    public RailwayStationItem() {
    }

    protected RailwayStationItem(Parcel in) {
        name = in.readString();
        time = in.readString();
        location = in.readParcelable(LatLonPoint.class.getClassLoader());
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public LatLonPoint getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(time);
        dest.writeParcelable(location, flags);
    }

    public static final Parcelable.Creator<RailwayStationItem> CREATOR = new Parcelable.Creator<RailwayStationItem>() {
        @Override
        public RailwayStationItem createFromParcel(Parcel in) {
            return new RailwayStationItem(in);
        }

        @Override
        public RailwayStationItem[] newArray(int size) {
            return new RailwayStationItem[size];
        }
    };
}
