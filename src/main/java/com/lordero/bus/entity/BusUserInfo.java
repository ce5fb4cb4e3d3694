/*
 * Carries a user's id, nickname, avatar, type, cover and sex between screens as a Parcelable.
 * writeToParcel flattens the fields into a Parcel, and CREATOR.createFromParcel passes that Parcel
 * to the protected constructor, which rebuilds the object. A Parcel is read by position, with no
 * field names, so the two sides form one fixed layout of two ints followed by four strings.
 */
package com.lordero.bus.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 公交云圈用户信息
 * 也是 BusCircleInfo、LikeUserInfo、CircleCommentInfo 等的父类；子类的 Parcel 构造方法先调用
 * super(parcel)，writeToParcel 先调用 super.writeToParcel，所以读写顺序必须一致。
 */
public class BusUserInfo implements Parcelable {
    //用户id
    protected int id;
    //昵称
    protected String nickName;
    //头像
    protected String avatar;
    //用户类型（1、2、3 显示不同标识）
    protected int userType;
    //个人主页封面
    protected String coverImg;
    //性别
    protected String sex;

    /**
     * Leaves id and userType at 0 and all strings null until setters fill them.
     */
    public BusUserInfo() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * 读取顺序与 writeToParcel 写入顺序一致：先数字，后字符串。
     */
    protected BusUserInfo(Parcel parcel) {
        // Each read consumes the next value in the stream. Swapping any two lines would shift
        // every field after them, so all fields after the swap would load the wrong values. A
        // round trip of id 7 and userType 2 works only because both sides handle id first.
        id = parcel.readInt();
        userType = parcel.readInt();

        nickName = parcel.readString();
        avatar = parcel.readString();
        coverImg = parcel.readString();
        sex = parcel.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parceled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userType);

        // writeString accepts null and readString returns it as null, so a missing avatar or sex
        // survives the round trip.
        dest.writeString(nickName);
        dest.writeString(avatar);
        dest.writeString(coverImg);
        dest.writeString(sex);
    }

    /**
     * Android finds this static field by name when unparceling; createFromParcel always builds a
     * plain BusUserInfo.
     */
    public static final Parcelable.Creator<BusUserInfo> CREATOR = new Parcelable.Creator<BusUserInfo>() {
        @Override
        public BusUserInfo createFromParcel(Parcel source) {
            return new BusUserInfo(source);
        }

        @Override
        public BusUserInfo[] newArray(int size) {
            // Returns an array of the given size filled with nulls, for Parcel code that reads
            // typed arrays.
            return new BusUserInfo[size];
        }
    };
}
