/*
 * Holds one record made of an int id and sixteen String fields, each behind a plain getter and
 * setter, with no validation or formatting. It is Serializable without a declared
 * serialVersionUID, so the runtime derives the version from the class shape. Any field change
 * breaks reading of instances serialized before it. Every String starts null and id starts 0.
 */
package com.lordero.bus.entity;

import java.io.Serializable;

public class RecruitmentInfo implements Serializable {

    private int id;
    private String rtitle;
    private String rcname;
    /**
     * rpay, rexper and ssystime are Strings, so ordering them as numbers or times needs parsing
     * first. Compared as text, "10000" sorts before "9000".
     */
    private String rpay;
    private String rregion;
    private String rexper;
    private String reducation;
    private String rcontacts;
    private String rcphone;
    private String rctitle;
    private String rdetails;
    private String rremarks;
    /**
     * rlxurl and rurl are held as the given text; nothing here checks their form before a caller
     * uses them.
     */
    private String rlxurl;
    private String rurl;
    private String rlogo;
    private String ssystime;
    private String rposition;

    /**
     * The rurl accessors come before the others, out of field order. Accessor and field mapping
     * does not depend on declaration order, so moving them changes nothing.
     */
    public String getRurl() {
        return rurl;
    }

    public void setRurl(String rurl) {
        this.rurl = rurl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRtitle() {
        return rtitle;
    }

    public void setRtitle(String rtitle) {
        this.rtitle = rtitle;
    }

    public String getRcname() {
        return rcname;
    }

    public void setRcname(String rcname) {
        this.rcname = rcname;
    }

    public String getRpay() {
        return rpay;
    }

    public void setRpay(String rpay) {
        this.rpay = rpay;
    }

    public String getRregion() {
        return rregion;
    }

    public void setRregion(String rregion) {
        this.rregion = rregion;
    }

    public String getRexper() {
        return rexper;
    }

    public void setRexper(String rexper) {
        this.rexper = rexper;
    }

    public String getReducation() {
        return reducation;
    }

    public void setReducation(String reducation) {
        this.reducation = reducation;
    }

    public String getRcontacts() {
        return rcontacts;
    }

    public void setRcontacts(String rcontacts) {
        this.rcontacts = rcontacts;
    }

    public String getRcphone() {
        return rcphone;
    }

    public void setRcphone(String rcphone) {
        this.rcphone = rcphone;
    }

    public String getRctitle() {
        return rctitle;
    }

    public void setRctitle(String rctitle) {
        this.rctitle = rctitle;
    }

    public String getRdetails() {
        return rdetails;
    }

    public void setRdetails(String rdetails) {
        this.rdetails = rdetails;
    }

    public String getRremarks() {
        return rremarks;
    }

    public void setRremarks(String rremarks) {
        this.rremarks = rremarks;
    }

    public String getRlxurl() {
        return rlxurl;
    }

    public void setRlxurl(String rlxurl) {
        this.rlxurl = rlxurl;
    }

    public String getRlogo() {
        return rlogo;
    }

    public void setRlogo(String rlogo) {
        this.rlogo = rlogo;
    }

    public String getSsystime() {
        return ssystime;
    }

    public void setSsystime(String ssystime) {
        this.ssystime = ssystime;
    }

    public String getRposition() {
        return rposition;
    }

    public void setRposition(String rposition) {
        this.rposition = rposition;
    }
}
