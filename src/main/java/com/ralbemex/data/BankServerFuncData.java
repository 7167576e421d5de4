/*
 * Holds, for one bank in the service hall, a bank id plus thirteen int fields, each with a plain
 * getter and setter. The class computes nothing from these values and checks no ranges, so any
 * field that is never set reads as 0. Callers must know what each integer means, because nothing
 * here encodes it.
 */
package com.ralbemex.data;

/**
 * 服务大厅，银行支持功能
 */

public class BankServerFuncData {
    /**
     * Kept as an int, whereas BankInfo keeps its id as a String, so matching the two needs a
     * conversion.
     */
    private int bankid;//银行id
    private int tx;
    private int zd;
    private int wd;
    private int bk;
    private int yhfu;
    private int znj;
    private int lste;
    private int jf;
    private int jsq;
    private int kpjh;
    private int jd;
    private int yh;
    private int tw;

    public int getBankid() {
        return bankid;
    }

    public void setBankid(int bankid) {
        this.bankid = bankid;
    }

    public int getBk() {
        return bk;
    }

    public void setBk(int bk) {
        this.bk = bk;
    }

    public int getJd() {
        return jd;
    }

    public void setJd(int jd) {
        this.jd = jd;
    }

    public int getJf() {
        return jf;
    }

    public void setJf(int jf) {
        this.jf = jf;
    }

    public int getJsq() {
        return jsq;
    }

    public void setJsq(int jsq) {
        this.jsq = jsq;
    }

    public int getKpjh() {
        return kpjh;
    }

    public void setKpjh(int kpjh) {
        this.kpjh = kpjh;
    }

    public int getLste() {
        return lste;
    }

    public void setLste(int lste) {
        this.lste = lste;
    }

    public int getTx() {
        return tx;
    }

    public void setTx(int tx) {
        this.tx = tx;
    }

    public int getYh() {
        return yh;
    }

    public void setYh(int yh) {
        this.yh = yh;
    }

    public int getYhfu() {
        return yhfu;
    }

    public void setYhfu(int yhfu) {
        this.yhfu = yhfu;
    }

    public int getZd() {
        return zd;
    }

    public void setZd(int zd) {
        this.zd = zd;
    }

    public int getZnj() {
        return znj;
    }

    public void setZnj(int znj) {
        this.znj = znj;
    }

    public int getWd() {
        return wd;
    }

    public void setWd(int wd) {
        this.wd = wd;
    }

    public int getTw() {
        return tw;
    }

    public void setTw(int tw) {
        this.tw = tw;
    }
}
