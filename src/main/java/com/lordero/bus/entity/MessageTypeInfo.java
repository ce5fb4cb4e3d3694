/*
 * One general message: a numeric type code, time text and content text. The 101 to 108 range is
 * not enforced here; any int is accepted. The accessors keep the lowercase m.
 */
package com.lordero.bus.entity;

/**
 * 消息类型信息（101-108）
 */
public class MessageTypeInfo {
    private int mType;//消息类型
    private String mTime;//时间
    private String mContent;//内容

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }
}
