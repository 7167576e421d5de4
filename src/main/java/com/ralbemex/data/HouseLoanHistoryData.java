/*
 * Plain holder for one entry: a long creation time plus nine string values, each with a getter and
 * setter. It implements neither Parcelable nor Serializable. Nothing here parses or formats the
 * strings, so every value is returned exactly as it was set, or null if it was never set.
 */
package com.ralbemex.data;

public class HouseLoanHistoryData {
    /**
     * Defaults to 0 until setCreateTime is called.
     */
    private long createTime;

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    private String sdValue;

    public void setSdValue(String sdValue) {
        this.sdValue = sdValue;
    }

    public String getSdValue() {
        return sdValue;
    }

    private String gjjValue;

    public void setGjjValue(String gjjValue) {
        this.gjjValue = gjjValue;
    }

    public String getGjjValue() {
        return gjjValue;
    }

    private String year;

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    private String debxPay;

    public void setDebxPay(String debxPay) {
        this.debxPay = debxPay;
    }

    public String getDebxPay() {
        return debxPay;
    }

    private String debjPay;

    public void setDebjPay(String debjPay) {
        this.debjPay = debjPay;
    }

    public String getDebjPay() {
        return debjPay;
    }

    private String debjDesc;

    public void setDebjDesc(String debjDesc) {
        this.debjDesc = debjDesc;
    }

    public String getDebjDesc() {
        return debjDesc;
    }

    private String debxtotalIntst;

    public void setDebxtotalIntst(String debxtotalIntst) {
        this.debxtotalIntst = debxtotalIntst;
    }

    public String getDebxtotalIntst() {
        return debxtotalIntst;
    }

    private String debjtotalIntst;

    public void setDebjtotalIntst(String debjtotalIntst) {
        this.debjtotalIntst = debjtotalIntst;
    }

    public String getDebjtotalIntst() {
        return debjtotalIntst;
    }


    public String getGJJyear() {
        return gJJyear;
    }

    public void setGJJyear(String gJJyear) {
        this.gJJyear = gJJyear;
    }

    /**
     * Declared after its accessors. Java resolves field references across the whole class body, so
     * this position has no effect on behaviour.
     */
    private String gJJyear;

}
