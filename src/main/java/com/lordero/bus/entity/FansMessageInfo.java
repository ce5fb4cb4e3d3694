/*
 * New-fan message item: the inherited user fields plus the message time as text. The accessors
 * keep the lowercase m.
 */
package com.lordero.bus.entity;

/**
 * 新粉丝消息：用户信息加消息时间
 */
public class FansMessageInfo extends BusUserInfo {
    private String mTime;//消息时间

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
