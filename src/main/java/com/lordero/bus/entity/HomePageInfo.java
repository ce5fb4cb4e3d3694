/*
 * Data for a user's profile page: three int counters, the cover image address and the follow
 * relation.
 */
package com.lordero.bus.entity;

/**
 * 个人主页信息
 */
public class HomePageInfo {
    /**
     * All counters default to 0 when the response leaves them out.
     */
    private int followCount;//关注数
    private int fansCount;//粉丝数
    private int commentCount;//参与数
    private String coverImg;//封面
    /**
     * An int code rather than a boolean; this class does not define what its values mean.
     */
    private int isFollow;//关注关系

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public void setCoverImg(String coverImg) {
        this.coverImg = coverImg;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
