/*
 * 高德搜索 SDK BusStep 的替身(stand-in)：公交方案的一步——先一段步行(可无)，再乘一段公交(可无)；
 * 铁路和打车段(getRailway/getTaxi)替身不会生成，总是 null。由替身的公交路线规划填写。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusStep implements Parcelable {

    private RouteBusWalkItem walk;
    private List<RouteBusLineItem> busLines = new ArrayList<>();
    private RouteRailwayItem railway;
    private TaxiItem taxi;

    public BusStep() {
    }

    protected BusStep(Parcel in) {
        walk = in.readParcelable(RouteBusWalkItem.class.getClassLoader());
        busLines = in.createTypedArrayList(RouteBusLineItem.CREATOR);
        railway = in.readParcelable(RouteRailwayItem.class.getClassLoader());
        taxi = in.readParcelable(TaxiItem.class.getClassLoader());
    }

    public RouteBusWalkItem getWalk() {
        return walk;
    }

    public void setWalk(RouteBusWalkItem walk) {
        this.walk = walk;
    }

    /** 这一步乘坐的(第一条)公交线路，没有公交段时为 null。 */
    public RouteBusLineItem getBusLine() {
        return busLines == null || busLines.isEmpty() ? null : busLines.get(0);
    }

    /** 设置第一条公交线路；null 不改变已有线路(与 SDK 相同)。 */
    public void setBusLine(RouteBusLineItem busLine) {
        if (busLine == null) {
            return;
        }
        if (busLines == null) {
            busLines = new ArrayList<>();
        }
        if (busLines.isEmpty()) {
            busLines.add(busLine);
        } else {
            busLines.set(0, busLine);
        }
    }

    /** 这一步可乘的公交线路(第一条为推荐线路)，没有时为空表。 */
    public List<RouteBusLineItem> getBusLines() {
        return busLines;
    }

    public void setBusLines(List<RouteBusLineItem> busLines) {
        this.busLines = busLines;
    }

    public RouteRailwayItem getRailway() {
        return railway;
    }

    public void setRailway(RouteRailwayItem railway) {
        this.railway = railway;
    }

    public TaxiItem getTaxi() {
        return taxi;
    }

    public void setTaxi(TaxiItem taxi) {
        this.taxi = taxi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(walk, flags);
        dest.writeTypedList(busLines);
        dest.writeParcelable(railway, flags);
        dest.writeParcelable(taxi, flags);
    }

    public static final Parcelable.Creator<BusStep> CREATOR = new Parcelable.Creator<BusStep>() {
        @Override
        public BusStep createFromParcel(Parcel in) {
            return new BusStep(in);
        }

        @Override
        public BusStep[] newArray(int size) {
            return new BusStep[size];
        }
    };
}
