/*
 * 高德搜索 SDK WalkStep 的替身(stand-in)：一段步行的折线点，由替身的公交路线规划填写。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only a polyline; the SDK step also has instruction, road, distance and duration.
 */
public class WalkStep implements Parcelable {

    private List<LatLonPoint> polyline = new ArrayList<>();

    public WalkStep() {
    }

    protected WalkStep(Parcel in) {
        polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public void setPolyline(List<LatLonPoint> polyline) {
        this.polyline = polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(polyline);
    }

    public static final Parcelable.Creator<WalkStep> CREATOR = new Parcelable.Creator<WalkStep>() {
        @Override
        public WalkStep createFromParcel(Parcel in) {
            return new WalkStep(in);
        }

        @Override
        public WalkStep[] newArray(int size) {
            return new WalkStep[size];
        }
    };
}
