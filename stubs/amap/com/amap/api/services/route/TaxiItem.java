/*
 * 高德搜索 SDK TaxiItem 的替身(stand-in)：一段打车。
 * 替身的公交路线规划只用公交，BusStep.getTaxi() 总是 null；这个类只为让调用它的代码能编译和传递。
 */
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds and parcels nothing, unlike the SDK's taxi item.
 */
public class TaxiItem implements Parcelable {

    public TaxiItem() {
    }

    protected TaxiItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
