/*
 * Represents one user message as ten plain string fields: an add time, a converted time, three
 * description lines, an image URL, a subtitle, a target, a title and a type. Every field is null
 * until its setter runs, and the class has no logic beyond the getters and setters.
 */
package com.ralbemex.data;

public class UserMsg {

    private String caddTime;// 加入时间
    /**
     * Stored separately from caddTime. Nothing in this class derives one from the other, so each
     * must be set on its own.
     */
    private String convertTime;
    private String cdesc1;
    private String cdesc2;
    private String cdesc3;
    private String cimgurl;
    private String csubtitle;
    private String ctarget;
    private String ctitle;
    /**
     * The type is kept as a String, not a number. Comparisons against it must use String equality
     * rather than numeric checks.
     */
    private String itype;

    public UserMsg() {

    }

    public String getCaddTime() {
        return caddTime;
    }

    public void setCaddTime(String caddTime) {
        this.caddTime = caddTime;
    }

    public String getConvertTime() {
        return convertTime;
    }

    public void setConvertTime(String convertTime) {
        this.convertTime = convertTime;
    }

    public String getCdesc1() {
        return cdesc1;
    }

    public void setCdesc1(String cdesc1) {
        this.cdesc1 = cdesc1;
    }

    public String getCdesc2() {
        return cdesc2;
    }

    public void setCdesc2(String cdesc2) {
        this.cdesc2 = cdesc2;
    }

    public String getCdesc3() {
        return cdesc3;
    }

    public void setCdesc3(String cdesc3) {
        this.cdesc3 = cdesc3;
    }

    public String getCimgurl() {
        return cimgurl;
    }

    public void setCimgurl(String cimgurl) {
        this.cimgurl = cimgurl;
    }

    public String getCsubtitle() {
        return csubtitle;
    }

    public void setCsubtitle(String csubtitle) {
        this.csubtitle = csubtitle;
    }

    public String getCtarget() {
        return ctarget;
    }

    public void setCtarget(String ctarget) {
        this.ctarget = ctarget;
    }

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public String getItype() {
        return itype;
    }

    public void setItype(String itype) {
        this.itype = itype;
    }

}
