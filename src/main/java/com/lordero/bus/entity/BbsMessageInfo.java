/*
 * Community message: a BusCircleInfo post paired with one CircleCommentInfo, which stays null
 * until set.
 */
package com.lordero.bus.entity;

/**
 * 社区消息实体
 */

public class BbsMessageInfo extends BusCircleInfo {
    private CircleCommentInfo circleCommentInfo;

    public CircleCommentInfo getCircleCommentInfo() {
        return circleCommentInfo;
    }

    public void setCircleCommentInfo(CircleCommentInfo circleCommentInfo) {
        this.circleCommentInfo = circleCommentInfo;
    }

}
