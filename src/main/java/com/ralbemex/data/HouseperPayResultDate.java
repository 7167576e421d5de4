/*
 * Holds the results of a repayment calculation and moves them between Android components as a
 * Parcelable: amounts already paid, the monthly payment, old and new monthly adjustments with
 * their day strings, the current payment and interest. writeToParcel and the Parcel constructor
 * process eight doubles and two strings in one shared order, which must stay aligned whenever a
 * field is added or moved. shengyuBenxi is kept only on the object and is not part of that order.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class HouseperPayResultDate implements Parcelable {
    // 等额本息已还本息
    private double havePaySum;
    // 等额本息已还利息
    private double havePayInterest;
    // 月均还款
    private double monthPerpay;

    // 等额本金几个月矫正
    private double oldMonthReduce;
    /**
     * Stored as a string next to its double adjustment. It may be null, and Parcel's writeString
     * and readString carry null through.
     */
    private String oldMonthDay;
    /**
     * Written between oldMonthDay and newMonthReduce; keep that position in both Parcel methods.
     */
    private double nextNeedPay;
    // 等额本金几个月矫正
    private double newMonthReduce;
    private String newMonthDay;
    // 等额本金当月还款额
    private double needOnecePay;
    // 等额本金利息
    private double interest;

    /**
     * Because shengyuBenxi is not parcelled, a copy built by CREATOR returns 0.0 here even if the
     * sender had set it, for example to 1500.0, before writing.
     */
    public double getShengyuBenxi() {
        return shengyuBenxi;
    }

    public void setShengyuBenxi(double shengyuBenxi) {
        this.shengyuBenxi = shengyuBenxi;
    }

    // 剩余应还本息，不写入Parcel
    private double shengyuBenxi;

    public double getHavePaySum() {
        return havePaySum;
    }

    public void setHavePaySum(double havePaySum) {
        this.havePaySum = havePaySum;
    }

    public double getHavePayInterest() {
        return havePayInterest;
    }

    public void setHavePayInterest(double havePayInterest) {
        this.havePayInterest = havePayInterest;
    }

    public double getMonthPerpay() {
        return monthPerpay;
    }

    public void setMonthPerpay(double monthPerpay) {
        this.monthPerpay = monthPerpay;
    }

    public double getOldMonthReduce() {
        return oldMonthReduce;
    }

    public void setOldMonthReduce(double oldMonthReduce) {
        this.oldMonthReduce = oldMonthReduce;
    }

    public String getOldMonthDay() {
        return oldMonthDay;
    }

    public void setOldMonthDay(String oldMonthDay) {
        this.oldMonthDay = oldMonthDay;
    }

    public double getNextNeedPay() {
        return nextNeedPay;
    }

    public void setNextNeedPay(double nextNeedPay) {
        this.nextNeedPay = nextNeedPay;
    }

    public double getNewMonthReduce() {
        return newMonthReduce;
    }

    public void setNewMonthReduce(double newMonthReduce) {
        this.newMonthReduce = newMonthReduce;
    }

    public String getNewMonthDay() {
        return newMonthDay;
    }

    public void setNewMonthDay(String newMonthDay) {
        this.newMonthDay = newMonthDay;
    }

    public double getNeedOnecePay() {
        return needOnecePay;
    }

    public void setNeedOnecePay(double needOnecePay) {
        this.needOnecePay = needOnecePay;
    }

    public double getInterest() {
        return interest;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * After the first three doubles come oldMonthReduce, oldMonthDay, nextNeedPay, newMonthReduce
     * and newMonthDay, then the last two doubles. Reading a string where a double was written
     * would corrupt every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(havePaySum);
        dest.writeDouble(havePayInterest);
        dest.writeDouble(monthPerpay);
        dest.writeDouble(oldMonthReduce);
        dest.writeString(oldMonthDay);
        dest.writeDouble(nextNeedPay);
        dest.writeDouble(newMonthReduce);
        dest.writeString(newMonthDay);
        dest.writeDouble(needOnecePay);
        dest.writeDouble(interest);
    }

    /**
     * The framework calls createFromParcel with a Parcel positioned at this object's data, and
     * calls newArray to size typed arrays.
     */
    public static final Creator<HouseperPayResultDate> CREATOR = new Creator<HouseperPayResultDate>() {
        @Override
        public HouseperPayResultDate createFromParcel(Parcel in) {
            return new HouseperPayResultDate(in);
        }

        @Override
        public HouseperPayResultDate[] newArray(int size) {
            return new HouseperPayResultDate[size];
        }
    };

    public HouseperPayResultDate() {
        super();
    }

    /**
     * Mirrors writeToParcel read for read. shengyuBenxi is left at its default of 0.0.
     */
    protected HouseperPayResultDate(Parcel in) {
        havePaySum = in.readDouble();
        havePayInterest = in.readDouble();
        monthPerpay = in.readDouble();
        oldMonthReduce = in.readDouble();
        oldMonthDay = in.readString();
        nextNeedPay = in.readDouble();
        newMonthReduce = in.readDouble();
        newMonthDay = in.readString();
        needOnecePay = in.readDouble();
        interest = in.readDouble();
    }
}
