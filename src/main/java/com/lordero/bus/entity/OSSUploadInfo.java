/*
 * Pairs a sort position with an uploaded file's url and implements Parcelable so the pair can
 * cross an Android Parcel. writeToParcel writes sort and then url, and the Parcel constructor
 * reads them in the same order. Changing one order without the other would misread the stream.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * oss文件上传返回路径集合列表信息类
 */
public class OSSUploadInfo implements Parcelable {
    private int sort;// 上传文件位置
    private String url;// oss文件上传路径

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * sort is stored as given, with no check. Ordering several results by it is left to the
     * caller.
     */
    public OSSUploadInfo(int sort, String url) {
        this.sort = sort;
        this.url = url;
    }

    public OSSUploadInfo (Parcel parcel) {
        sort = parcel.readInt();
        url = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sort);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<OSSUploadInfo> CREATOR = new Parcelable.Creator<OSSUploadInfo>() {
        @Override
        public OSSUploadInfo createFromParcel(Parcel source) {
            return new OSSUploadInfo(source);
        }

        @Override
        public OSSUploadInfo[] newArray(int size) {
            return new OSSUploadInfo[size];
        }
    };

}
