/*
 * 高德搜索 SDK RouteBusWalkItem 的替身(stand-in)：公交方案里的一段步行(距离米、时间秒、步行分段)，
 * 由替身的公交路线规划填写。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A walk inside a transit plan; unlike the SDK class it does not extend WalkPath and keeps only
 * distance, duration in seconds and steps.
 */
public class RouteBusWalkItem implements Parcelable {

    private float distance;
    private long duration;
    private List<WalkStep> steps = new ArrayList<>();

    public RouteBusWalkItem() {
    }

    protected RouteBusWalkItem(Parcel in) {
        distance = in.readFloat();
        duration = in.readLong();
        steps = in.createTypedArrayList(WalkStep.CREATOR);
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

    public List<WalkStep> getSteps() {
        return steps;
    }

    public void setSteps(List<WalkStep> steps) {
        this.steps = steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
        dest.writeLong(duration);
        dest.writeTypedList(steps);
    }

    public static final Parcelable.Creator<RouteBusWalkItem> CREATOR = new Parcelable.Creator<RouteBusWalkItem>() {
        @Override
        public RouteBusWalkItem createFromParcel(Parcel in) {
            return new RouteBusWalkItem(in);
        }

        @Override
        public RouteBusWalkItem[] newArray(int size) {
            return new RouteBusWalkItem[size];
        }
    };
}
