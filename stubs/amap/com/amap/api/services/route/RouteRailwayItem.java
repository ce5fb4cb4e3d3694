/*
 * 高德搜索 SDK RouteRailwayItem 的替身(stand-in)：一段铁路(车次名、出发站、到达站、途经站)。
 * 替身的公交路线规划只用公交，BusStep.getRailway() 总是 null；这个类只为让调用它的代码能编译和传递。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a name, two stations and via stops with no setters, so a default-built item gives nulls;
 * the SDK item also carries trip, distance and time.
 */
public class RouteRailwayItem implements Parcelable {

    private String name;
    private RailwayStationItem departurestop;
    private RailwayStationItem arrivalstop;
    private List<RailwayStationItem> viastops = new ArrayList<>();

    public RouteRailwayItem() {
    }

    protected RouteRailwayItem(Parcel in) {
        name = in.readString();
        departurestop = in.readParcelable(RailwayStationItem.class.getClassLoader());
        arrivalstop = in.readParcelable(RailwayStationItem.class.getClassLoader());
        viastops = in.createTypedArrayList(RailwayStationItem.CREATOR);
    }

    public String getName() {
        return name;
    }

    public RailwayStationItem getDeparturestop() {
        return departurestop;
    }

    public RailwayStationItem getArrivalstop() {
        return arrivalstop;
    }

    public List<RailwayStationItem> getViastops() {
        return viastops;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(departurestop, flags);
        dest.writeParcelable(arrivalstop, flags);
        dest.writeTypedList(viastops);
    }

    public static final Parcelable.Creator<RouteRailwayItem> CREATOR = new Parcelable.Creator<RouteRailwayItem>() {
        @Override
        public RouteRailwayItem createFromParcel(Parcel in) {
            return new RouteRailwayItem(in);
        }

        @Override
        public RouteRailwayItem[] newArray(int size) {
            return new RouteRailwayItem[size];
        }
    };
}
