/*
 * Extends BusUserInfo with one String, mTime, which is read and written through getmTime and
 * setmTime.
 */
package com.lordero.bus.entity;

public class LikeUserInfo extends BusUserInfo {
    private String mTime;

    public String getmTime() {
        return mTime;
    }

    public void setmTime(String mTime) {
        this.mTime = mTime;
    }
}
