/*
 * Holds a tag, a pushTime string and a BusInfo list, and implements Parcelable so it can cross an
 * Android Parcel. writeToParcel writes tag, pushTime and then busInfos, and the Parcel constructor
 * reads them back in that same order. A Parcel carries no field names, so changing one order
 * without the other silently misreads values.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LineBusInfos implements Parcelable {

	private String tag;
	private String pushTime;
	private List<BusInfo> busInfos = new ArrayList<BusInfo>();

	
	public LineBusInfos(Parcel parcel) {
		tag = parcel.readString();
		pushTime = parcel.readString();
		// The field initializer runs before this constructor body, so readTypedList fills a list
		// that already exists.
		parcel.readTypedList(busInfos, BusInfo.CREATOR);
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getPushTime() {
		return pushTime;
	}
	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	public List<BusInfo> getBusInfos() {
		return busInfos;
	}
	public void setBusInfos(List<BusInfo> busInfos) {
		this.busInfos = busInfos;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(tag);
		dest.writeString(pushTime);
		dest.writeTypedList(busInfos);
	}
	
	public static final Parcelable.Creator<LineBusInfos> CREATOR = new Parcelable.Creator<LineBusInfos>() {  
        @Override  
        public LineBusInfos createFromParcel(Parcel source) {  
        	return new LineBusInfos(source);
        }  
  
        @Override  
        public LineBusInfos[] newArray(int size) {  
            return new LineBusInfos[size];  
        }  
    }; 
}
