/*
 * A comment on a circle post. The inherited user fields describe the commenter, and the r-prefixed
 * fields hold the comment itself. parent nests the replied-to comment as another
 * CircleCommentInfo, forming a chain that ends at null.
 */
package com.lordero.bus.entity;

/**
 * 帖子评论信息
 * 继承的 id、nickName、avatar、userType 为评论者信息；parent 为被回复的评论，顶层评论为 null。
 */
public class CircleCommentInfo extends BusUserInfo {
    //评论id
    private int rId;
    //帖子id
    private int rCid;
    //评论内容
    private String rContent;
    //评论时间
    private String rTime;
    //被回复的评论
    private CircleCommentInfo parent;

    /**
     * The accessor names keep the lowercase r after get and set, mirroring the field name rId.
     */
    public int getrId() {
        return rId;
    }

    public void setrId(int rId) {
        this.rId = rId;
    }

    public int getrCid() {
        return rCid;
    }

    public void setrCid(int rCid) {
        this.rCid = rCid;
    }

    public String getrContent() {
        return rContent;
    }

    public void setrContent(String rContent) {
        this.rContent = rContent;
    }

    public String getrTime() {
        return rTime;
    }

    public void setrTime(String rTime) {
        this.rTime = rTime;
    }

    public CircleCommentInfo getParent() {
        return parent;
    }

    /**
     * The parent may have its own parent; this class puts no limit on how deep the chain goes.
     */
    public void setParent(CircleCommentInfo parent) {
        this.parent = parent;
    }
}
