/*
 * Serializable holder of six string fields with plain getters and setters, plus a toString that
 * prints every field. Nothing is validated or converted, so each value is returned exactly as it
 * was set, including null when it was never set.
 */
package com.ralbemex.data;

import java.io.Serializable;

public class FavorableInfoData implements Serializable {

    private String ctitle;
    private String cpicurl;
    private String curl;
    private String ibankid;
    private String ipraisenum;
    private String ccontent;

    public String getCtitle() {
        return ctitle;
    }

    public void setCtitle(String ctitle) {
        this.ctitle = ctitle;
    }

    public String getCpicurl() {
        return cpicurl;
    }

    public void setCpicurl(String cpicurl) {
        this.cpicurl = cpicurl;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getIbankid() {
        return ibankid;
    }

    public void setIbankid(String ibankid) {
        this.ibankid = ibankid;
    }

    public String getIpraisenum() {
        return ipraisenum;
    }

    public void setIpraisenum(String ipraisenum) {
        this.ipraisenum = ipraisenum;
    }

    public String getCcontent() {
        return ccontent;
    }

    public void setCcontent(String ccontent) {
        this.ccontent = ccontent;
    }

    /**
     * Each value is wrapped in single quotes. A null field appears as 'null' because string
     * concatenation turns null into that text, so an unset field and one set to the text "null"
     * print alike.
     */
    @Override
    public String toString() {
        return "FavorableInfoData{" +
                "ctitle='" + ctitle + '\'' +
                ", cpicurl='" + cpicurl + '\'' +
                ", curl='" + curl + '\'' +
                ", ibankid='" + ibankid + '\'' +
                ", ipraisenum='" + ipraisenum + '\'' +
                ", ccontent='" + ccontent + '\'' +
                '}';
    }
}
