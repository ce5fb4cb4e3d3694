/*
 * Follow or fan list item: the inherited user profile plus the follow time as text.
 */
package com.lordero.bus.entity;

/**
 * 关注/粉丝用户信息：用户信息加关注时间
 */
public class AttentionFansInfo extends BusUserInfo {
    private String time;//关注时间

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
