/*
 * Carries the result of a property-transaction tax calculation. It holds per-item amounts: deed
 * tax, VAT, individual income tax, land VAT, maintenance fund, service fee and transfer fee. Every
 * item except the transfer fee has a matching detail string, and there is also a total, a type
 * code and a city. Nothing is computed here; each value is stored exactly as set. Doubles start at
 * 0 and strings start at "". The protected Parcel constructor and writeToParcel move the same 16
 * values in the same order.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  税费计算结果实体类
 */
public class TaxResultData implements Parcelable{
    /**
     * Starts at 0. Nothing in this class reads or checks the value.
     */
    private int type = 0;

    private double qiShui = 0;//契税
    private String qiShuiDetail = "";//契税详情
    private double zengZhiShui = 0;//增值税
    private String zengZhiShuiDetail = "";//增值税详情
    private double geRenShui = 0;//个人所得税
    private String geRenShuiDetail = "";//个人所得税详情
    private double zongHeDi = 0;//土地增值税（综合地）
    private String zongHeDiDetail = "";//土地增值税（综合地）详情
    private double fangWuWeiXiu = 0;//房屋维修基金
    private String fangWuWeiXiuDetail = "";//房屋维修基金详情
    private double jiaoYiFei = 0;//交易服务费
    private String jiaoYiFeiDetail = "";//交易服务费详情
    /**
     * This is the only amount without a detail string. In the parcel it sits directly before sum.
     */
    private double chanQuanFei = 0;//产权过户费

    /**
     * Holds whatever setSum was given and is not recomputed from the item amounts. Keeping it
     * consistent with them is the caller's job.
     */
    private double sum = 0;//总计
    private String city = "";//城市

    public TaxResultData() {

    }

    /**
     * Reads each amount followed by its detail string, matching writeToParcel one for one. If a
     * single read were swapped, for example readString before readDouble, every later field would
     * be decoded from the wrong bytes.
     */
    protected TaxResultData(Parcel in) {
        type = in.readInt();
        qiShui = in.readDouble();
        // readString gives back null when null was written. A detail string set to null therefore
        // stays null after the round trip instead of reverting to the "" default.
        qiShuiDetail = in.readString();
        zengZhiShui = in.readDouble();
        zengZhiShuiDetail = in.readString();
        geRenShui = in.readDouble();
        geRenShuiDetail = in.readString();
        zongHeDi = in.readDouble();
        zongHeDiDetail = in.readString();
        fangWuWeiXiu = in.readDouble();
        fangWuWeiXiuDetail = in.readString();
        jiaoYiFei = in.readDouble();
        jiaoYiFeiDetail = in.readString();
        chanQuanFei = in.readDouble();
        sum = in.readDouble();
        city = in.readString();
    }

    /**
     * Delegates to the protected Parcel constructor, so that constructor's read order is the one
     * that matters.
     */
    public static final Creator<TaxResultData> CREATOR = new Creator<TaxResultData>() {
        @Override
        public TaxResultData createFromParcel(Parcel in) {
            return new TaxResultData(in);
        }

        @Override
        public TaxResultData[] newArray(int size) {
            return new TaxResultData[size];
        }
    };

    public double getSum() {
        return sum;
    }

    public void setSum(double sum) {
        this.sum = sum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getQiShui() {
        return qiShui;
    }

    public void setQiShui(double qiShui) {
        this.qiShui = qiShui;
    }

    public double getZengZhiShui() {
        return zengZhiShui;
    }

    public void setZengZhiShui(double zengZhiShui) {
        this.zengZhiShui = zengZhiShui;
    }

    public double getGeRenShui() {
        return geRenShui;
    }

    public void setGeRenShui(double geRenShui) {
        this.geRenShui = geRenShui;
    }

    public double getZongHeDi() {
        return zongHeDi;
    }

    public void setZongHeDi(double zongHeDi) {
        this.zongHeDi = zongHeDi;
    }

    public double getFangWuWeiXiu() {
        return fangWuWeiXiu;
    }

    public void setFangWuWeiXiu(double fangWuWeiXiu) {
        this.fangWuWeiXiu = fangWuWeiXiu;
    }

    public double getJiaoYiFei() {
        return jiaoYiFei;
    }

    public void setJiaoYiFei(double jiaoYiFei) {
        this.jiaoYiFei = jiaoYiFei;
    }

    public double getChanQuanFei() {
        return chanQuanFei;
    }

    public void setChanQuanFei(double chanQuanFei) {
        this.chanQuanFei = chanQuanFei;
    }

    public String getQiShuiDetail() {
        return qiShuiDetail;
    }

    public void setQiShuiDetail(String qiShuiDetail) {
        this.qiShuiDetail = qiShuiDetail;
    }

    public String getZengZhiShuiDetail() {
        return zengZhiShuiDetail;
    }

    public void setZengZhiShuiDetail(String zengZhiShuiDetail) {
        this.zengZhiShuiDetail = zengZhiShuiDetail;
    }

    public String getGeRenShuiDetail() {
        return geRenShuiDetail;
    }

    public void setGeRenShuiDetail(String geRenShuiDetail) {
        this.geRenShuiDetail = geRenShuiDetail;
    }

    public String getZongHeDiDetail() {
        return zongHeDiDetail;
    }

    public void setZongHeDiDetail(String zongHeDiDetail) {
        this.zongHeDiDetail = zongHeDiDetail;
    }

    public String getFangWuWeiXiuDetail() {
        return fangWuWeiXiuDetail;
    }

    public void setFangWuWeiXiuDetail(String fangWuWeiXiuDetail) {
        this.fangWuWeiXiuDetail = fangWuWeiXiuDetail;
    }

    public String getJiaoYiFeiDetail() {
        return jiaoYiFeiDetail;
    }

    public void setJiaoYiFeiDetail(String jiaoYiFeiDetail) {
        this.jiaoYiFeiDetail = jiaoYiFeiDetail;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public String toString() {
        // Lists all 16 fields in parcel order and quotes the string values. This makes an empty
        // detail show as '' rather than vanishing.
        return "TaxResultData{" +
                "type=" + type +
                ", qiShui=" + qiShui +
                ", qiShuiDetail='" + qiShuiDetail + '\'' +
                ", zengZhiShui=" + zengZhiShui +
                ", zengZhiShuiDetail='" + zengZhiShuiDetail + '\'' +
                ", geRenShui=" + geRenShui +
                ", geRenShuiDetail='" + geRenShuiDetail + '\'' +
                ", zongHeDi=" + zongHeDi +
                ", zongHeDiDetail='" + zongHeDiDetail + '\'' +
                ", fangWuWeiXiu=" + fangWuWeiXiu +
                ", fangWuWeiXiuDetail='" + fangWuWeiXiuDetail + '\'' +
                ", jiaoYiFei=" + jiaoYiFei +
                ", jiaoYiFeiDetail='" + jiaoYiFeiDetail + '\'' +
                ", chanQuanFei=" + chanQuanFei +
                ", sum=" + sum +
                ", city='" + city + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay identical to the Parcel constructor's reads: type, then amount and
        // detail pairs, then chanQuanFei, sum and city.
        dest.writeInt(type);
        dest.writeDouble(qiShui);
        dest.writeString(qiShuiDetail);
        dest.writeDouble(zengZhiShui);
        dest.writeString(zengZhiShuiDetail);
        dest.writeDouble(geRenShui);
        dest.writeString(geRenShuiDetail);
        dest.writeDouble(zongHeDi);
        dest.writeString(zongHeDiDetail);
        dest.writeDouble(fangWuWeiXiu);
        dest.writeString(fangWuWeiXiuDetail);
        dest.writeDouble(jiaoYiFei);
        dest.writeString(jiaoYiFeiDetail);
        dest.writeDouble(chanQuanFei);
        dest.writeDouble(sum);
        dest.writeString(city);
    }
}
