/*
 * Carries one city's figures as sixteen float values plus a city name, and moves them between
 * Android components as a Parcelable. The float fields share their names with the string fields of
 * WuXainCityRate.RateEntity, but nothing in this class converts between the two. Values are set
 * one by one through the setters and written by writeToParcel. CREATOR rebuilds them through the
 * protected Parcel constructor, which reads them back in the identical order, and toString prints
 * the floats.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WuXainDetailDate implements Parcelable {
    /**
     * Each Person field is paired with a Company field. Being primitive floats, unset fields hold
     * 0.0f rather than null, unlike the strings of RateEntity.
     */
    private float yanglaoPerson, yanglaoCompany;
    private float medicalPerson, medicalCompany;
    private float unemploymentPerson, unemploymentCompany;
    private float gongShangPerson, gongShangCompany;
    private float birthPerson, birthCompany;
    private float jiJinPerson, jiJinCompany;

    /**
     * Min and max are stored independently: the setters accept any float, including a negative
     * value or a min above its max.
     */
    private float shebaoMin, shebaoMax;
    private float gongJiJinMin, gongJiJinMax;

    private String cityName;

    /**
     * Leaves every float at 0.0f and cityName null until the setters run.
     */
    public WuXainDetailDate() {

    }

    /**
     * Reads cityName first, then the sixteen floats in the exact sequence writeToParcel uses.
     * Since Parcel keeps no field names, any mismatch shifts values between fields. For example,
     * reading yanglaoCompany before yanglaoPerson would turn person 8 and company 16 into person
     * 16 and company 8.
     */
    protected WuXainDetailDate(Parcel in) {
        cityName= in.readString();
        yanglaoPerson = in.readFloat();
        yanglaoCompany = in.readFloat();
        medicalPerson = in.readFloat();
        medicalCompany = in.readFloat();
        unemploymentPerson = in.readFloat();
        unemploymentCompany = in.readFloat();
        gongShangPerson = in.readFloat();
        gongShangCompany = in.readFloat();
        birthPerson = in.readFloat();
        birthCompany = in.readFloat();
        jiJinPerson = in.readFloat();
        jiJinCompany = in.readFloat();

        shebaoMin = in.readFloat();
        shebaoMax = in.readFloat();
        gongJiJinMin = in.readFloat();
        gongJiJinMax = in.readFloat();
    }

    /**
     * The framework looks this field up by the name CREATOR. createFromParcel delegates to the
     * Parcel constructor, and newArray returns an array of nulls.
     */
    public static final Creator<WuXainDetailDate> CREATOR = new Creator<WuXainDetailDate>() {
        @Override
        public WuXainDetailDate createFromParcel(Parcel in) {
            return new WuXainDetailDate(in);
        }

        @Override
        public WuXainDetailDate[] newArray(int size) {
            return new WuXainDetailDate[size];
        }
    };

    public float getYanglaoPerson() {
        return yanglaoPerson;
    }

    public float getYanglaoCompany() {
        return yanglaoCompany;
    }

    public float getMedicalPerson() {
        return medicalPerson;
    }

    public float getMedicalCompany() {
        return medicalCompany;
    }

    public float getUnemploymentPerson() {
        return unemploymentPerson;
    }

    public float getUnemploymentCompany() {
        return unemploymentCompany;
    }

    public float getGongShangPerson() {
        return gongShangPerson;
    }

    public float getGongShangCompany() {
        return gongShangCompany;
    }

    public float getBirthPerson() {
        return birthPerson;
    }

    public float getBirthCompany() {
        return birthCompany;
    }

    public float getJiJinPerson() {
        return jiJinPerson;
    }

    public float getJiJinCompany() {
        return jiJinCompany;
    }

    public float getShebaoMin() {
        return shebaoMin;
    }

    public float getShebaoMax() {
        return shebaoMax;
    }

    public float getGongJiJinMin() {
        return gongJiJinMin;
    }

    public float getGongJiJinMax() {
        return gongJiJinMax;
    }

    public void setYanglaoPerson(float yanglaoPerson) {
        this.yanglaoPerson = yanglaoPerson;
    }

    public void setYanglaoCompany(float yanglaoCompany) {
        this.yanglaoCompany = yanglaoCompany;
    }

    public void setMedicalPerson(float medicalPerson) {
        this.medicalPerson = medicalPerson;
    }

    public void setMedicalCompany(float medicalCompany) {
        this.medicalCompany = medicalCompany;
    }

    public void setUnemploymentPerson(float unemploymentPerson) {
        this.unemploymentPerson = unemploymentPerson;
    }

    public void setUnemploymentCompany(float unemploymentCompany) {
        this.unemploymentCompany = unemploymentCompany;
    }

    public void setGongShangPerson(float gongShangPerson) {
        this.gongShangPerson = gongShangPerson;
    }

    public void setGongShangCompany(float gongShangCompany) {
        this.gongShangCompany = gongShangCompany;
    }

    public void setBirthPerson(float birthPerson) {
        this.birthPerson = birthPerson;
    }

    public void setBirthCompany(float birthCompany) {
        this.birthCompany = birthCompany;
    }

    public void setJiJinPerson(float jiJinPerson) {
        this.jiJinPerson = jiJinPerson;
    }

    public void setJiJinCompany(float jiJinCompany) {
        this.jiJinCompany = jiJinCompany;
    }

    public void setShebaoMin(float shebaoMin) {
        this.shebaoMin = shebaoMin;
    }

    public void setShebaoMax(float shebaoMax) {
        this.shebaoMax = shebaoMax;
    }

    public void setGongJiJinMin(float gongJiJinMin) {
        this.gongJiJinMin = gongJiJinMin;
    }

    public void setGongJiJinMax(float gongJiJinMax) {
        this.gongJiJinMax = gongJiJinMax;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * Lists the sixteen floats in declaration order; cityName is not part of the output.
     */
    @Override
    public String toString() {
        return "WuXainDetailDate{" +
                "yanglaoPerson=" + yanglaoPerson +
                ", yanglaoCompany=" + yanglaoCompany +
                ", medicalPerson=" + medicalPerson +
                ", medicalCompany=" + medicalCompany +
                ", unemploymentPerson=" + unemploymentPerson +
                ", unemploymentCompany=" + unemploymentCompany +
                ", gongShangPerson=" + gongShangPerson +
                ", gongShangCompany=" + gongShangCompany +
                ", birthPerson=" + birthPerson +
                ", birthCompany=" + birthCompany +
                ", jiJinPerson=" + jiJinPerson +
                ", jiJinCompany=" + jiJinCompany +
                ", shebaoMin=" + shebaoMin +
                ", shebaoMax=" + shebaoMax +
                ", gongJiJinMin=" + gongJiJinMin +
                ", gongJiJinMax=" + gongJiJinMax +
                '}';
    }

    /**
     * Returns 0 because the parcel carries only a string and floats, and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cityName goes first, then the twelve Person/Company floats, then the four min/max
        // floats. This sequence is the contract the Parcel constructor depends on, so any change
        // here must be mirrored there.
        dest.writeString(cityName);
        dest.writeFloat(yanglaoPerson);
        dest.writeFloat(yanglaoCompany);
        dest.writeFloat(medicalPerson);
        dest.writeFloat(medicalCompany);
        dest.writeFloat(unemploymentPerson);
        dest.writeFloat(unemploymentCompany);
        dest.writeFloat(gongShangPerson);
        dest.writeFloat(gongShangCompany);
        dest.writeFloat(birthPerson);
        dest.writeFloat(birthCompany);
        dest.writeFloat(jiJinPerson);
        dest.writeFloat(jiJinCompany);

        dest.writeFloat(shebaoMin);
        dest.writeFloat(shebaoMax);
        dest.writeFloat(gongJiJinMin);
        dest.writeFloat(gongJiJinMax);
    }
}
