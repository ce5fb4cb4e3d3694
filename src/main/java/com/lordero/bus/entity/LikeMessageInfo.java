/*
 * Pairs one BusCircleInfo with one LikeUserInfo. Both references start null and are set
 * independently, so a reader may see one without the other.
 */
package com.lordero.bus.entity;

public class LikeMessageInfo {

    private BusCircleInfo busCircleInfo;
    private LikeUserInfo likeUserInfo;

    public BusCircleInfo getBusCircleInfo() {
        return busCircleInfo;
    }

    public void setBusCircleInfo(BusCircleInfo busCircleInfo) {
        this.busCircleInfo = busCircleInfo;
    }

    public LikeUserInfo getLikeUserInfo() {
        return likeUserInfo;
    }

    public void setLikeUserInfo(LikeUserInfo likeUserInfo) {
        this.likeUserInfo = likeUserInfo;
    }
}
