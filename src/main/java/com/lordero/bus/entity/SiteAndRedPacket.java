/*
 * Groups the nearby sites and red packets returned together. Either list is null until set, so
 * both need checking before iteration.
 */
package com.lordero.bus.entity;

import java.util.List;

/**
 * 附近站点和红包
 */
public class SiteAndRedPacket {
    private List<SiteInfo> siteInfos;//站点
    private List<RedPacket> redPackets;//红包

    public List<SiteInfo> getSiteInfos() {
        return siteInfos;
    }

    public void setSiteInfos(List<SiteInfo> siteInfos) {
        this.siteInfos = siteInfos;
    }

    public List<RedPacket> getRedPackets() {
        return redPackets;
    }

    public void setRedPackets(List<RedPacket> redPackets) {
        this.redPackets = redPackets;
    }
}
