/*
 * Holds ids, flags, names, timetable strings and three child lists, and implements Parcelable so
 * the whole object, lists included, can cross an Android Parcel. writeToParcel and the Parcel
 * constructor must handle fields in the same sequence: five ints, nine strings, the three typed
 * lists, then areaId last. Each child list is rebuilt through its element type's CREATOR, so
 * SiteInfo, BusInfo and Collectinfo must each be Parcelable with a matching CREATOR.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路信息类
 */
public class LineInfo implements Parcelable {

    private int l_id;// 线路id
    private int state;// 是否收藏
    /**
     * areaId is declared among the other ints but is parcelled after the lists, so its slot in the
     * stream differs from its place in this field list.
     */
    private int areaId;
    private int index;// 位置
    private int arraysIndex;
    private int l_copy_id;
    private String l_name;// 线路名称
    private String l_sxpz;// 上行配置
    private String l_xxpz;// 下行配置
    private String start_time;// 上行首班
    private String end_time;// 上行尾班
    private String xx_start_time;// 下行首班
    private String xx_end_time;// 下行尾班
    private String s_next_name;// 下一班车的站台名
    private String l_remark;// 线路备注
    /**
     * The three lists start empty rather than null, so their getters return a usable list on a
     * freshly read object. The list setters store the caller's list itself rather than a copy, so
     * the caller's later changes show up here.
     */
    private List<SiteInfo> siteList = new ArrayList<SiteInfo>();
    private List<BusInfo> busList = new ArrayList<BusInfo>();
    private List<Collectinfo> collectinfos = new ArrayList<Collectinfo>();


    /**
     * Every read must mirror writeToParcel. For example, if areaId were read before the lists, it
     * would take the first list's element count, which writeTypedList writes as an int, and every
     * list read after it would start one int too late.
     */
    public LineInfo(Parcel parcel) {
        l_id = parcel.readInt();
        state = parcel.readInt();
        index = parcel.readInt();
        arraysIndex = parcel.readInt();
        l_copy_id = parcel.readInt();
        l_name = parcel.readString();
        l_sxpz = parcel.readString();
        l_xxpz = parcel.readString();
        start_time = parcel.readString();
        end_time = parcel.readString();
        xx_start_time = parcel.readString();
        xx_end_time = parcel.readString();
        s_next_name = parcel.readString();
        l_remark = parcel.readString();
        // 一些集合
        parcel.readTypedList(siteList, SiteInfo.CREATOR);
        parcel.readTypedList(busList, BusInfo.CREATOR);
        parcel.readTypedList(collectinfos, Collectinfo.CREATOR);
        // areaId is read last because writeToParcel writes it last. A new field appended at the
        // end of both methods leaves every earlier slot where it is.
        areaId = parcel.readInt();
    }

    public int getArraysIndex() {
        return arraysIndex;
    }

    public void setArraysIndex(int arraysIndex) {
        this.arraysIndex = arraysIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getS_next_name() {
        return s_next_name;
    }

    public void setS_next_name(String s_next_name) {
        this.s_next_name = s_next_name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<SiteInfo> getSiteList() {
        return siteList;
    }

    public void setSiteList(List<SiteInfo> siteList) {
        this.siteList = siteList;
    }

    public int getL_id() {
        return l_id;
    }

    public void setL_id(int l_id) {
        this.l_id = l_id;
    }

    public String getL_name() {
        return l_name;
    }

    public void setL_name(String l_name) {
        this.l_name = l_name;
    }

    public String getL_sxpz() {
        return l_sxpz;
    }

    public void setL_sxpz(String l_sxpz) {
        this.l_sxpz = l_sxpz;
    }

    public String getL_xxpz() {
        return l_xxpz;
    }

    public void setL_xxpz(String l_xxpz) {
        this.l_xxpz = l_xxpz;
    }

    public int getL_copy_id() {
        return l_copy_id;
    }

    public void setL_copy_id(int l_copy_id) {
        this.l_copy_id = l_copy_id;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getXx_start_time() {
        return xx_start_time;
    }

    public void setXx_start_time(String xx_start_time) {
        this.xx_start_time = xx_start_time;
    }

    public String getXx_end_time() {
        return xx_end_time;
    }

    public void setXx_end_time(String xx_end_time) {
        this.xx_end_time = xx_end_time;
    }

    public List<BusInfo> getBusList() {
        return busList;
    }

    public void setBusList(List<BusInfo> busList) {
        this.busList = busList;
    }

    public List<Collectinfo> getCollectinfos() {
        return collectinfos;
    }

    public void setCollectinfos(List<Collectinfo> collectinfos) {
        this.collectinfos = collectinfos;
    }

    public String getL_remark() {
        return l_remark;
    }

    public void setL_remark(String l_remark) {
        this.l_remark = l_remark;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    @Override
    public int describeContents() {
        // Returning 0 reports that no file descriptors are among the parcelled contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is not used. Each child list is written by writeTypedList as a count followed by
        // each element's own parcelled form.
        dest.writeInt(l_id);
        dest.writeInt(state);
        dest.writeInt(index);
        dest.writeInt(arraysIndex);
        dest.writeInt(l_copy_id);
        dest.writeString(l_name);
        dest.writeString(l_sxpz);
        dest.writeString(l_xxpz);
        dest.writeString(start_time);
        dest.writeString(end_time);
        dest.writeString(xx_start_time);
        dest.writeString(xx_end_time);
        dest.writeString(s_next_name);
        dest.writeString(l_remark);
        // 一些集合
        dest.writeTypedList(siteList);
        dest.writeTypedList(busList);
        dest.writeTypedList(collectinfos);
        dest.writeInt(areaId);
    }

	/*
     * 实现Parcelable.Creator接口 Creator是一个接口 而且是一个泛型接口，需要有一个实现了Creator的泛型类
	 * 又称之为构造器，因为实现了Creator的泛型类就是一个构造器，返回一个实现了此接口的类
	 * 此类的写法是固定不变的，只需定义CREATOR即可 其中的任何一个方法 你都不能修改之
	 */
    public static final Parcelable.Creator<LineInfo> CREATOR = new Parcelable.Creator<LineInfo>() {
        @Override
        public LineInfo createFromParcel(Parcel source) {
            // This hands the Parcel straight to the constructor, so any change to the read order
            // belongs there.
            return new LineInfo(source);
        }

        @Override
        public LineInfo[] newArray(int size) {
            // This only allocates the array; its slots stay null until filled.
            return new LineInfo[size];
        }
    };
}
