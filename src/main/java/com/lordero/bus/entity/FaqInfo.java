/*
 * One FAQ entry made of three strings. The class does no formatting or parsing, so pcontent stays
 * raw HTML and ptime stays text.
 */
package com.lordero.bus.entity;

/**
 * 常见问题
 */
public class FaqInfo {
    private String ptitle;//问题标题
    private String pcontent;//问题解答（html）
    private String ptime;//时间

    public String getPtitle() {
        return ptitle;
    }

    public void setPtitle(String ptitle) {
        this.ptitle = ptitle;
    }

    public String getPcontent() {
        return pcontent;
    }

    public void setPcontent(String pcontent) {
        this.pcontent = pcontent;
    }

    public String getPtime() {
        return ptime;
    }

    public void setPtime(String ptime) {
        this.ptime = ptime;
    }
}
