/*
 * 高德搜索 SDK BusPath 的替身(stand-in)：一个公交出行方案——各步(BusStep)、总距离(米)、总时间(秒)、
 * 步行距离(米)，由替身的公交路线规划算出。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class BusPath implements Parcelable {

    private List<BusStep> steps = new ArrayList<>();
    private float distance;
    private long duration;
    private float walkDistance;

    public BusPath() {
    }

    protected BusPath(Parcel in) {
        steps = in.createTypedArrayList(BusStep.CREATOR);
        distance = in.readFloat();
        duration = in.readLong();
        walkDistance = in.readFloat();
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    public void setSteps(List<BusStep> steps) {
        this.steps = steps;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public void setWalkDistance(float walkDistance) {
        this.walkDistance = walkDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(steps);
        dest.writeFloat(distance);
        dest.writeLong(duration);
        dest.writeFloat(walkDistance);
    }

    public static final Parcelable.Creator<BusPath> CREATOR = new Parcelable.Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            return new BusPath(in);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
