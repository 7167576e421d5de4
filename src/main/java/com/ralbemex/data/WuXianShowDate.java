/*
 * Holds seven float values, the three pieDate figures plus money, baoXianPerSum, taxRate and
 * fastReduce, and passes them between Android components as a Parcelable. Setters fill the fields,
 * and writeToParcel writes them in declaration order. CREATOR rebuilds an instance through the
 * protected Parcel constructor, which reads them in that same order. No value is computed or
 * checked here, and unset fields stay 0.0f.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WuXianShowDate implements Parcelable {
    private float pieDateBaoXian;
    private float pieDateGeShui;
    private float pieDateShuiHou;

    public float getMoney() {
        return money;
    }

    public void setMoney(float money) {
        this.money = money;
    }

    public float getBaoXianPerSum() {
        return baoXianPerSum;
    }

    public void setBaoXianPerSum(float baoXianPerSum) {
        this.baoXianPerSum = baoXianPerSum;
    }

    public float getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(float taxRate) {
        this.taxRate = taxRate;
    }

    public float getFastReduce() {
        return fastReduce;
    }

    public void setFastReduce(float fastReduce) {
        this.fastReduce = fastReduce;
    }

    /**
     * Declared after the accessors that use it. Where a field sits in the source does not affect
     * the parcel layout; only the order of the writeFloat calls does.
     */
    private float money;

    private float baoXianPerSum;
    private float taxRate;
    private float fastReduce;

    public float getPieDateBaoXian() {
        return pieDateBaoXian;
    }

    public void setPieDateBaoXian(float pieDateBaoXian) {
        this.pieDateBaoXian = pieDateBaoXian;
    }

    public float getPieDateGeShui() {
        return pieDateGeShui;
    }

    public void setPieDateGeShui(float pieDateGeShui) {
        this.pieDateGeShui = pieDateGeShui;
    }

    public float getPieDateShuiHou() {
        return pieDateShuiHou;
    }

    public void setPieDateShuiHou(float pieDateShuiHou) {
        this.pieDateShuiHou = pieDateShuiHou;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The three pie values go first and the other four follow. The Parcel constructor reads in
        // exactly this order, so a change here must be made there too.
        dest.writeFloat(this.pieDateBaoXian);
        dest.writeFloat(this.pieDateGeShui);
        dest.writeFloat(this.pieDateShuiHou);
        dest.writeFloat(money);
        dest.writeFloat(baoXianPerSum);
        dest.writeFloat(taxRate);
        dest.writeFloat(fastReduce);
    }

    public WuXianShowDate() {
    }

    protected WuXianShowDate(Parcel in) {
        this.pieDateBaoXian = in.readFloat();
        this.pieDateGeShui = in.readFloat();
        this.pieDateShuiHou = in.readFloat();

        money= in.readFloat();
        baoXianPerSum = in.readFloat();
        taxRate = in.readFloat();
        fastReduce = in.readFloat();
    }

    /**
     * The framework looks up this field by the name CREATOR. newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<WuXianShowDate> CREATOR = new Parcelable.Creator<WuXianShowDate>() {
        @Override
        public WuXianShowDate createFromParcel(Parcel source) {
            return new WuXianShowDate(source);
        }

        @Override
        public WuXianShowDate[] newArray(int size) {
            return new WuXianShowDate[size];
        }
    };
}
