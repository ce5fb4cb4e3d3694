/*
 * Holds the parameters needed to start a WeChat Pay order: app id, package value, partner id,
 * prepay id and one more string. The constructor fills all five at once, and the setters can
 * change each one later. Nothing checks for null or empty values.
 */
package com.lordero.bus.entity;

/**
 * 微信支付下单参数
 */
public class WXPay {
    private String appid;
    private String packageValue;
    private String partnerid;
    private String prepayid;
    private String wxSecret;

    /**
     * The arguments are taken in field order. All five are String, so swapping two of them still
     * compiles.
     */
    public WXPay(String appid, String packageValue, String partnerid, String prepayid, String wxSecret) {
        this.appid = appid;
        this.packageValue = packageValue;
        this.partnerid = partnerid;
        this.prepayid = prepayid;
        this.wxSecret = wxSecret;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getWxSecret() {
        return wxSecret;
    }

    public void setWxSecret(String wxSecret) {
        this.wxSecret = wxSecret;
    }
}
