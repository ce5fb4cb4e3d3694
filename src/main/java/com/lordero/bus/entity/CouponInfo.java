/*
 * Holds one record of flat values, with a getter and setter pair for each field and no logic of
 * its own, so every value is exactly what the last setter call or a deserializer put there. It
 * implements Serializable without declaring serialVersionUID, so the runtime derives the stream
 * version from the class shape. Adding, removing or retyping a field changes that version, and an
 * instance serialized earlier will then fail to load. Unset fields keep Java defaults: 0 for int,
 * 0.0 for double and null for String.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

public class CouponInfo  implements Serializable {

    private int id;

    private int aid;
    private int mid;
    private String cname;
    /**
     * The amounts are doubles, so arithmetic on them can carry binary rounding; for example 0.1 +
     * 0.2 gives 0.30000000000000004, so round before display or equality checks.
     */
    private String csettype;
    private double cmoney;
    private double cmaxmoney;
    private double cdiscount;
    private int cfnumber;
    /**
     * Times and periods are kept as plain Strings that nothing here parses or checks, so their
     * format is whatever the producer supplies. Comparing them as text matches time order only for
     * zero-padded, fixed-width layouts such as yyyy-MM-dd HH:mm:ss.
     */
    private String cfstarttime;
    private String cfendtime;
    private String cstartperiod;
    private String csendperiod;
    private String cremarks;
    private String ccreatetime;
    private String cbz;

    /**
     * These four s-prefixed fields sit beside cfstarttime, cfendtime, cstartperiod and csendperiod
     * but are separate storage. Setting one never changes its counterpart, so code that fills one
     * set must fill the other itself.
     */
    private String scfstarttime;
    private String scfendtime;
    private String scstartperiod;
    private String scsendperiod;

    private String mwebUrl;
    private String mname;
    /**
     * The int fields here, like cfnumber above, read 0 until set, so a stored 0 cannot be told
     * apart from a value that was never supplied.
     */
    private int cstatus;
    private int lqstate;
    private int mtype;
    private int clnumber;

    public int getMtype() {
        return mtype;
    }

    public void setMtype(int mtype) {
        this.mtype = mtype;
    }

    public String getMwebUrl() {
        return mwebUrl;
    }

    public void setMwebUrl(String mwebUrl) {
        this.mwebUrl = mwebUrl;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getScfstarttime() {
        return scfstarttime;
    }

    public void setScfstarttime(String scfstarttime) {
        this.scfstarttime = scfstarttime;
    }

    public String getScfendtime() {
        return scfendtime;
    }

    public void setScfendtime(String scfendtime) {
        this.scfendtime = scfendtime;
    }

    public String getScstartperiod() {
        return scstartperiod;
    }

    public void setScstartperiod(String scstartperiod) {
        this.scstartperiod = scstartperiod;
    }

    public String getScsendperiod() {
        return scsendperiod;
    }

    public void setScsendperiod(String scsendperiod) {
        this.scsendperiod = scsendperiod;
    }

    public int getLqstate() {
        return lqstate;
    }

    public void setLqstate(int lqstate) {
        this.lqstate = lqstate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAid() {
        return aid;
    }

    public void setAid(int aid) {
        this.aid = aid;
    }

    public int getMid() {
        return mid;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getCsettype() {
        return csettype;
    }

    public void setCsettype(String csettype) {
        this.csettype = csettype;
    }

    public double getCmoney() {
        return cmoney;
    }

    public void setCmoney(double cmoney) {
        this.cmoney = cmoney;
    }

    public double getCmaxmoney() {
        return cmaxmoney;
    }

    public void setCmaxmoney(double cmaxmoney) {
        this.cmaxmoney = cmaxmoney;
    }

    public double getCdiscount() {
        return cdiscount;
    }

    public void setCdiscount(double cdiscount) {
        this.cdiscount = cdiscount;
    }

    public int getCfnumber() {
        return cfnumber;
    }

    public void setCfnumber(int cfnumber) {
        this.cfnumber = cfnumber;
    }

    public int getClnumber() {
        return clnumber;
    }

    public void setClnumber(int clnumber) {
        this.clnumber = clnumber;
    }

    public String getCfstarttime() {
        return cfstarttime;
    }

    public void setCfstarttime(String cfstarttime) {
        this.cfstarttime = cfstarttime;
    }

    public String getCfendtime() {
        return cfendtime;
    }

    public void setCfendtime(String cfendtime) {
        this.cfendtime = cfendtime;
    }

    public String getCstartperiod() {
        return cstartperiod;
    }

    public void setCstartperiod(String cstartperiod) {
        this.cstartperiod = cstartperiod;
    }

    public String getCsendperiod() {
        return csendperiod;
    }

    public void setCsendperiod(String csendperiod) {
        this.csendperiod = csendperiod;
    }

    public int getCstatus() {
        return cstatus;
    }

    public void setCstatus(int cstatus) {
        this.cstatus = cstatus;
    }

    public String getCremarks() {
        return cremarks;
    }

    public void setCremarks(String cremarks) {
        this.cremarks = cremarks;
    }

    public String getCcreatetime() {
        return ccreatetime;
    }

    public void setCcreatetime(String ccreatetime) {
        this.ccreatetime = ccreatetime;
    }

    public String getCbz() {
        return cbz;
    }

    public void setCbz(String cbz) {
        this.cbz = cbz;
    }
}
