/*
 * Carries loan inputs between Android components as a Parcelable: mPrePay, two loan amounts with
 * their base rates, and two int fields, mStage and mGJJStage. Every field starts at zero, and the
 * setters store values without checks, so zero or negative inputs pass through unchanged.
 * writeToParcel and the Parcel constructor handle the five doubles first and then the two ints, in
 * one shared order.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HouseLoanData implements Parcelable {
    /**
     * mPrePay is parcelled first. Any field added here needs a matching write and read at the same
     * position in both Parcel methods.
     */
    private double mPrePay = 0.00;
    //公积金贷款额度
    private double mGJJVlaue = 0.00;
    //公积金基准利率
    private double mGJJLilv = 0.00;
    //商贷额度
    private double mSDVlaue = 0.00;
    //商业贷款基准利率
    private double mSDLilv = 0.00;

    /**
     * mStage and mGJJStage are separate values. The Parcel writes mStage before mGJJStage, and the
     * reader must follow that order.
     */
    private int mStage = 0;
    private int mGJJStage = 0;

    public int getGJJStage() {
        return mGJJStage;
    }

    public void setGJJStage(int gJJStage) {
        this.mGJJStage = gJJStage;
    }

    public void setPrePay(double prePay) {
        this.mPrePay = prePay;
    }

    public double getPrePay() {
        return mPrePay;
    }
    public void setGJJValue(double gjjValue) {
        this.mGJJVlaue = gjjValue;
    }

    public double getGJJValue() {
        return mGJJVlaue;
    }
    public void setGJJLilv(double gjjLilv) {
        this.mGJJLilv = gjjLilv;
    }

    public double getGJJLilv() {
        return mGJJLilv;
    }
    public void setSDVlaue(double sdValue) {
        this.mSDVlaue = sdValue;
    }

    public double getSDVlaue() {
        return mSDVlaue;
    }
    public void setSDLilv(double sdLilv) {
        this.mSDLilv = sdLilv;
    }

    public double getSDLilv() {
        return mSDLilv;
    }
    public void setStage(int stage) {
        this.mStage = stage;
    }

    public int getStage() {
        return mStage;
    }

    public HouseLoanData() {
        super();
    }

    /**
     * Reads back in exactly the order writeToParcel writes. For example, mPrePay 100.0 and
     * mGJJVlaue 50.0 come back as the first two doubles read.
     */
    protected HouseLoanData(Parcel in) {
        mPrePay = in.readDouble();
        mGJJVlaue = in.readDouble();
        mGJJLilv = in.readDouble();
        mSDVlaue = in.readDouble();
        mSDLilv = in.readDouble();
        mStage = in.readInt();
        mGJJStage = in.readInt();
    }

    public static final Creator<HouseLoanData> CREATOR = new Creator<HouseLoanData>() {
        @Override
        public HouseLoanData createFromParcel(Parcel in) {
            return new HouseLoanData(in);
        }

        @Override
        public HouseLoanData[] newArray(int size) {
            return new HouseLoanData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(mPrePay);
        dest.writeDouble(mGJJVlaue);
        dest.writeDouble(mGJJLilv);
        dest.writeDouble(mSDVlaue);
        dest.writeDouble(mSDLilv);
        dest.writeInt(mStage);
        dest.writeInt(mGJJStage);
    }
}
