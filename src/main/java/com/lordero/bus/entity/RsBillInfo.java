/*
 * Carries one billing record as flat values: the amount as a double and every other value, times
 * included, as a string. Each field is public and also has a matching getter and setter, so code
 * may use either way and both see the same value. Nothing is checked or converted when a value is
 * set.
 */
package com.lordero.bus.entity;

public class RsBillInfo {

    /**ID*/
    public int id;
    /**用户账号*/
    public String uid;
    /**用户手机*/
    public String uphone;
    /**交易金额*/
    public double umoney;
    /**交易说明*/
    public String utrade;
    /**交易订单号*/
    public String utransactionid;
    /**交易类型*/
    public String utradetype;
    /**币种*/
    public String ucny;
    /**记录状态*/
    public String ustate;
    /**商户号*/
    public String umchid;
    /**详情*/
    public String udetail;
    /**添加时间*/
    public String sustime;
    /**修改时间*/
    public String suetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUphone() {
        return uphone;
    }

    public void setUphone(String uphone) {
        this.uphone = uphone;
    }

    /**
     * The amount is a binary double, so a value like 0.1 is not stored exactly, and sums over many
     * records can drift by a fraction of a cent unless the caller rounds.
     */
    public double getUmoney() {
        return umoney;
    }

    public void setUmoney(double umoney) {
        this.umoney = umoney;
    }

    public String getUtrade() {
        return utrade;
    }

    public void setUtrade(String utrade) {
        this.utrade = utrade;
    }

    public String getUtransactionid() {
        return utransactionid;
    }

    public void setUtransactionid(String utransactionid) {
        this.utransactionid = utransactionid;
    }

    public String getUtradetype() {
        return utradetype;
    }

    public void setUtradetype(String utradetype) {
        this.utradetype = utradetype;
    }

    public String getUcny() {
        return ucny;
    }

    public void setUcny(String ucny) {
        this.ucny = ucny;
    }

    /**
     * The state is free text and no allowed values are defined here, so any string or null is
     * accepted.
     */
    public String getUstate() {
        return ustate;
    }

    public void setUstate(String ustate) {
        this.ustate = ustate;
    }

    public String getUmchid() {
        return umchid;
    }

    public void setUmchid(String umchid) {
        this.umchid = umchid;
    }

    public String getUdetail() {
        return udetail;
    }

    public void setUdetail(String udetail) {
        this.udetail = udetail;
    }

    /**
     * Both time fields keep whatever string was set, with no format enforced, so comparing them as
     * text orders them correctly only if every writer uses the same zero-padded pattern.
     */
    public String getSustime() {
        return sustime;
    }

    public void setSustime(String sustime) {
        this.sustime = sustime;
    }

    public String getSuetime() {
        return suetime;
    }

    public void setSuetime(String suetime) {
        this.suetime = suetime;
    }
}
