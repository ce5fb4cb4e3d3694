/*
 * 高德搜索 SDK WalkStep 的替身(stand-in)：一段步行的折线点、距离(米)、时间(秒)、道路名和说明，
 * 由替身的公交路线规划填写。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class WalkStep implements Parcelable {

    private String instruction;
    private String road;
    private float distance;
    private float duration;
    private List<LatLonPoint> polyline = new ArrayList<>();

    public WalkStep() {
    }

    protected WalkStep(Parcel in) {
        instruction = in.readString();
        road = in.readString();
        distance = in.readFloat();
        duration = in.readFloat();
        polyline = in.createTypedArrayList(LatLonPoint.CREATOR);
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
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
        dest.writeString(instruction);
        dest.writeString(road);
        dest.writeFloat(distance);
        dest.writeFloat(duration);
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
