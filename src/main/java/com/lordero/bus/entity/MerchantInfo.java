/*
 * One merchant record with two int codes, a name, image addresses, HTML description text, category
 * and recommendation text, and a web address, all with plain getters and setters.
 */
package com.lordero.bus.entity;

/**
 * 商家信息
 */
public class MerchantInfo {
    /**
     * Merchant id.
     */
    private int id;
    /**
     * Only the value 1 is given a meaning. Every other value, including the default 0 when the
     * field is missing, counts as not open.
     */
    private int status;//1正常营业
    /**
     * Only 1 is named. This class does not tie webUrl to the type, so either can be set regardless
     * of the other.
     */
    private int type;//1网页商家
    private String mname;//商家名
    /**
     * Icon and large image addresses are stored as given, with no URL checking.
     */
    private String micourl;//商家图标
    private String maxurl;//商家大图
    private String mdes;//商家介绍（html）
    private String mlbdes;//商家类别描述
    /**
     * Recommendation label text, or null when the response omits it.
     */
    private String tjshow;//推荐标签
    private String webUrl;//网页地址

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getMicourl() {
        return micourl;
    }

    public void setMicourl(String micourl) {
        this.micourl = micourl;
    }

    public String getMaxurl() {
        return maxurl;
    }

    public void setMaxurl(String maxurl) {
        this.maxurl = maxurl;
    }

    public String getMdes() {
        return mdes;
    }

    public void setMdes(String mdes) {
        this.mdes = mdes;
    }

    public String getMlbdes() {
        return mlbdes;
    }

    public void setMlbdes(String mlbdes) {
        this.mlbdes = mlbdes;
    }

    public String getTjshow() {
        return tjshow;
    }

    public void setTjshow(String tjshow) {
        this.tjshow = tjshow;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
