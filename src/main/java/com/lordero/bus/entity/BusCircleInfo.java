/*
 * Post entity for the bus circle community, extending BusUserInfo with article text, counters,
 * status codes, area, read flag and location string. It is Parcelable by layering its own values
 * after the superclass's. The parcel constructor reads in exactly the order writeToParcel writes:
 * the BusUserInfo part first, then eleven ints with one double among them, then nine strings. Any
 * field added or moved must be changed in both places at the same position.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公交云圈实体类
 */
public class BusCircleInfo extends BusUserInfo {
    protected int cId;
    //标题
    protected String cTitle;
    //简介
    protected String cSummary;
    //缩略图
    protected String cImg;
    //文章内容
    protected String cContent;
    //阅读量
    protected int cReadingvolume;
    //关注度
    protected int cAttentiondegree;
    //点评数量
    protected int cCommentsNumber;
    //点赞数
    protected int cLikes;
    //数据状态
    protected int cState;
    //标签
    protected String cLabel;
    //点评分数
    protected double cScore;
    //帖子状态
    protected int cPosting;
    //创建时间
    protected String cCreatetime;
    //是否是公告信息
    protected int cType;//0非公告，1公告，2手机尾信息公告

    protected String cGotime;

    protected int cAreaid;

    protected int isRead;

    protected String cRemark;

    protected String cCoordinate;

    //GO盟消息类别：0（默认0）GO盟发布1GO盟广告类2GO盟活动
    protected int cArticleType;
    /**
     * Leaves every field at its Java default: 0 for the ints, 0.0 for cScore and null for the
     * strings.
     */
    public BusCircleInfo() {

    }


    public int getcId() {
        return cId;
    }

    public void setcId(int cId) {
        this.cId = cId;
    }

    public String getcTitle() {
        return cTitle;
    }

    public void setcTitle(String cTitle) {
        this.cTitle = cTitle;
    }

    public String getcSummary() {
        return cSummary;
    }

    public void setcSummary(String cSummary) {
        this.cSummary = cSummary;
    }

    public String getcImg() {
        return cImg;
    }

    public void setcImg(String cImg) {
        this.cImg = cImg;
    }

    public String getcContent() {
        return cContent;
    }

    public void setcContent(String cContent) {
        this.cContent = cContent;
    }

    public int getcReadingvolume() {
        return cReadingvolume;
    }

    public void setcReadingvolume(int cReadingvolume) {
        this.cReadingvolume = cReadingvolume;
    }

    public int getcAttentiondegree() {
        return cAttentiondegree;
    }

    public void setcAttentiondegree(int cAttentiondegree) {
        this.cAttentiondegree = cAttentiondegree;
    }

    public int getcCommentsNumber() {
        return cCommentsNumber;
    }

    public void setcCommentsNumber(int cCommentsNumber) {
        this.cCommentsNumber = cCommentsNumber;
    }

    public int getcLikes() {
        return cLikes;
    }

    public void setcLikes(int cLikes) {
        this.cLikes = cLikes;
    }

    public int getcState() {
        return cState;
    }

    public void setcState(int cState) {
        this.cState = cState;
    }

    public String getcLabel() {
        return cLabel;
    }

    public void setcLabel(String cLabel) {
        this.cLabel = cLabel;
    }

    public double getcScore() {
        return cScore;
    }

    public void setcScore(double cScore) {
        this.cScore = cScore;
    }

    public int getcPosting() {
        return cPosting;
    }

    public void setcPosting(int cPosting) {
        this.cPosting = cPosting;
    }

    public String getcCreatetime() {
        return cCreatetime;
    }

    public void setcCreatetime(String cCreatetime) {
        this.cCreatetime = cCreatetime;
    }

    public String getcGotime() {
        return cGotime;
    }

    public void setcGotime(String cGotime) {
        this.cGotime = cGotime;
    }

    public String getcRemark() {
        return cRemark;
    }

    public void setcRemark(String cRemark) {
        this.cRemark = cRemark;
    }

    public String getcCoordinate() {
        return cCoordinate;
    }

    public void setcCoordinate(String cCoordinate) {
        this.cCoordinate = cCoordinate;
    }


    public int getcType() {
        return cType;
    }

    public void setcType(int cType) {
        this.cType = cType;
    }

    public int getcAreaid() {
        return cAreaid;
    }

    public void setcAreaid(int cAreaid) {
        this.cAreaid = cAreaid;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }


    /**
     * @return GO盟消息类别
     */
    public int getcArticleType() {
        return cArticleType;
    }

    /**
     * @param cArticleType 设置GO盟消息类别
     */
    public void setcArticleType(int cArticleType) {
        this.cArticleType = cArticleType;
    }

    /**
     * A Parcel carries no field names; each read takes the next value written. The superclass must
     * consume its own part first, which is why super(parcel) runs before any field here.
     * Reordering one read without the matching write shifts every later value into the wrong
     * field.
     */
    public BusCircleInfo(Parcel parcel) {
        super(parcel);
        cId = parcel.readInt();
        cReadingvolume = parcel.readInt();
        cAttentiondegree = parcel.readInt();
        cCommentsNumber = parcel.readInt();
        cLikes = parcel.readInt();
        cState = parcel.readInt();
        // cScore is the only double in the numeric block. It sits between cState and cPosting, so
        // it must be read with readDouble at exactly this point to keep the following ints
        // aligned.
        cScore = parcel.readDouble();
        cPosting = parcel.readInt();
        cType = parcel.readInt();
        cAreaid = parcel.readInt();
        isRead = parcel.readInt();
        cArticleType = parcel.readInt();

        // All nine strings come after every numeric value, in the same sequence writeToParcel
        // uses, starting with cTitle and ending with cCoordinate.
        cTitle = parcel.readString();
        cSummary = parcel.readString();
        cImg = parcel.readString();
        cContent = parcel.readString();
        cLabel = parcel.readString();
        cCreatetime = parcel.readString();
        cGotime = parcel.readString();
        cRemark = parcel.readString();
        cCoordinate = parcel.readString();
    }

    /**
     * Writes the BusUserInfo data first so that BusUserInfo(Parcel), called through super(parcel),
     * finds its values at the start of the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(cId);
        dest.writeInt(cReadingvolume);
        dest.writeInt(cAttentiondegree);
        dest.writeInt(cCommentsNumber);
        dest.writeInt(cLikes);
        dest.writeInt(cState);
        dest.writeDouble(cScore);
        dest.writeInt(cPosting);
        dest.writeInt(cType);
        dest.writeInt(cAreaid);
        dest.writeInt(isRead);
        // cArticleType is the last numeric value. A new numeric field appended after it must also
        // be read right after cArticleType in the parcel constructor, before the strings.
        dest.writeInt(cArticleType);

        // The string block mirrors the constructor's reads one for one; a null string field is
        // written and read back as null.
        dest.writeString(cTitle);
        dest.writeString(cSummary);
        dest.writeString(cImg);
        dest.writeString(cContent);
        dest.writeString(cLabel);
        dest.writeString(cCreatetime);
        dest.writeString(cGotime);
        dest.writeString(cRemark);
        dest.writeString(cCoordinate);
    }

    /**
     * Rebuilds instances through the parcel constructor. newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Parcelable.Creator<BusCircleInfo> CREATOR = new Parcelable.Creator<BusCircleInfo>() {
        @Override
        public BusCircleInfo createFromParcel(Parcel in) {
            return new BusCircleInfo(in);
        }

        @Override
        public BusCircleInfo[] newArray(int size) {
            return new BusCircleInfo[size];
        }
    };
}
