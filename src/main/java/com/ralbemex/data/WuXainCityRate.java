/*
 * Holds one city's record, made of a name, an id and a nested RateEntity of sixteen string values,
 * and passes it between Android components as a Parcelable. Callers fill it through the setters.
 * The outer writeToParcel writes the two strings, then hands the nested entity to
 * Parcel.writeParcelable, which calls RateEntity.writeToParcel. On the receiving side each CREATOR
 * calls the matching protected Parcel constructor, which must read the values in exactly the order
 * they were written. No value is parsed or checked here, so every string, null included, is
 * written and read back as it was set.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class WuXainCityRate implements Parcelable {

    private String cityName;
    private String id;
    /**
     * May be null: writeParcelable then records a null marker and readParcelable returns null, so
     * a missing rate comes back as null rather than as an empty entity.
     */
    private RateEntity rate;

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRate(RateEntity rate) {
        this.rate = rate;
    }

    public String getCityName() {
        return cityName;
    }

    public String getId() {
        return id;
    }

    public RateEntity getRate() {
        return rate;
    }

    /**
     * Keeps all sixteen values as strings exactly as set and does no numeric conversion. Its
     * fields carry the same names as the float fields of WuXainDetailDate.
     */
    public static class RateEntity implements Parcelable {

        private String birthCompany;
        private String birthPerson;
        private String gongJiJinMax;
        private String gongJiJinMin;
        private String gongShangCompany;
        private String gongShangPerson;
        private String jiJinCompany;
        private String jiJinPerson;
        private String medicalCompany;
        private String medicalPerson;
        private String shebaoMax;
        private String shebaoMin;
        private String unemploymentCompany;
        private String unemploymentPerson;
        private String yanglaoCompany;
        private String yanglaoPerson;

        public void setBirthCompany(String birthCompany) {
            this.birthCompany = birthCompany;
        }

        public void setBirthPerson(String birthPerson) {
            this.birthPerson = birthPerson;
        }

        public void setGongJiJinMax(String gongJiJinMax) {
            this.gongJiJinMax = gongJiJinMax;
        }

        public void setGongJiJinMin(String gongJiJinMin) {
            this.gongJiJinMin = gongJiJinMin;
        }

        public void setGongShangCompany(String gongShangCompany) {
            this.gongShangCompany = gongShangCompany;
        }

        public void setGongShangPerson(String gongShangPerson) {
            this.gongShangPerson = gongShangPerson;
        }

        public void setJiJinCompany(String jiJinCompany) {
            this.jiJinCompany = jiJinCompany;
        }

        public void setJiJinPerson(String jiJinPerson) {
            this.jiJinPerson = jiJinPerson;
        }

        public void setMedicalCompany(String medicalCompany) {
            this.medicalCompany = medicalCompany;
        }

        public void setMedicalPerson(String medicalPerson) {
            this.medicalPerson = medicalPerson;
        }

        public void setShebaoMax(String shebaoMax) {
            this.shebaoMax = shebaoMax;
        }

        public void setShebaoMin(String shebaoMin) {
            this.shebaoMin = shebaoMin;
        }

        public void setUnemploymentCompany(String unemploymentCompany) {
            this.unemploymentCompany = unemploymentCompany;
        }

        public void setUnemploymentPerson(String unemploymentPerson) {
            this.unemploymentPerson = unemploymentPerson;
        }

        public void setYanglaoCompany(String yanglaoCompany) {
            this.yanglaoCompany = yanglaoCompany;
        }

        public void setYanglaoPerson(String yanglaoPerson) {
            this.yanglaoPerson = yanglaoPerson;
        }

        public String getBirthCompany() {
            return birthCompany;
        }

        public String getBirthPerson() {
            return birthPerson;
        }

        public String getGongJiJinMax() {
            return gongJiJinMax;
        }

        public String getGongJiJinMin() {
            return gongJiJinMin;
        }

        public String getGongShangCompany() {
            return gongShangCompany;
        }

        public String getGongShangPerson() {
            return gongShangPerson;
        }

        public String getJiJinCompany() {
            return jiJinCompany;
        }

        public String getJiJinPerson() {
            return jiJinPerson;
        }

        public String getMedicalCompany() {
            return medicalCompany;
        }

        public String getMedicalPerson() {
            return medicalPerson;
        }

        public String getShebaoMax() {
            return shebaoMax;
        }

        public String getShebaoMin() {
            return shebaoMin;
        }

        public String getUnemploymentCompany() {
            return unemploymentCompany;
        }

        public String getUnemploymentPerson() {
            return unemploymentPerson;
        }

        public String getYanglaoCompany() {
            return yanglaoCompany;
        }

        public String getYanglaoPerson() {
            return yanglaoPerson;
        }

        /**
         * Returns 0 because only strings are written, and no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order is the wire format: Parcel stores no field names, and the Parcel
            // constructor below reads the same sixteen fields in the same sequence. Adding,
            // removing or reordering a field on one side only would shift every later value into
            // the wrong field.
            dest.writeString(this.birthCompany);
            dest.writeString(this.birthPerson);
            dest.writeString(this.gongJiJinMax);
            dest.writeString(this.gongJiJinMin);
            dest.writeString(this.gongShangCompany);
            dest.writeString(this.gongShangPerson);
            dest.writeString(this.jiJinCompany);
            dest.writeString(this.jiJinPerson);
            dest.writeString(this.medicalCompany);
            dest.writeString(this.medicalPerson);
            dest.writeString(this.shebaoMax);
            dest.writeString(this.shebaoMin);
            dest.writeString(this.unemploymentCompany);
            dest.writeString(this.unemploymentPerson);
            dest.writeString(this.yanglaoCompany);
            dest.writeString(this.yanglaoPerson);
        }

        /**
         * Leaves all sixteen fields null until the setters run; a null field is written and read
         * back as null.
         */
        public RateEntity() {
        }

        /**
         * Reads by position, mirroring writeToParcel line for line. For example, if shebaoMax were
         * written before shebaoMin, a record set to min "3000" and max "20000" would come back
         * with the two values swapped. Called by CREATOR.createFromParcel.
         */
        protected RateEntity(Parcel in) {
            this.birthCompany = in.readString();
            this.birthPerson = in.readString();
            this.gongJiJinMax = in.readString();
            this.gongJiJinMin = in.readString();
            this.gongShangCompany = in.readString();
            this.gongShangPerson = in.readString();
            this.jiJinCompany = in.readString();
            this.jiJinPerson = in.readString();
            this.medicalCompany = in.readString();
            this.medicalPerson = in.readString();
            this.shebaoMax = in.readString();
            this.shebaoMin = in.readString();
            this.unemploymentCompany = in.readString();
            this.unemploymentPerson = in.readString();
            this.yanglaoCompany = in.readString();
            this.yanglaoPerson = in.readString();
        }

        /**
         * The framework looks up this public static final field by the name CREATOR when
         * unmarshalling, so renaming or removing it breaks reading a RateEntity back from a
         * Parcel. newArray only allocates an array of nulls of the requested size.
         */
        public static final Parcelable.Creator<RateEntity> CREATOR = new Parcelable.Creator<RateEntity>() {
            @Override
            public RateEntity createFromParcel(Parcel source) {
                return new RateEntity(source);
            }

            @Override
            public RateEntity[] newArray(int size) {
                return new RateEntity[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // cityName and id are written first, in this order, and the Parcel constructor reads them
        // back in the same two positions before reading the rate.
        dest.writeString(this.cityName);
        dest.writeString(this.id);
        // writeParcelable writes the class name before delegating to RateEntity.writeToParcel,
        // which is what lets readParcelable find RateEntity.CREATOR again. The flag 0 passes no
        // write options.
        dest.writeParcelable(this.rate, 0);
    }

    /**
     * Leaves cityName, id and rate null until the setters run.
     */
    public WuXainCityRate() {
    }

    protected WuXainCityRate(Parcel in) {
        this.cityName = in.readString();
        this.id = in.readString();
        // RateEntity's class loader is passed so the class name stored by writeParcelable can be
        // resolved to RateEntity and its CREATOR. This read must stay third, after the two
        // strings, to match writeToParcel.
        this.rate = in.readParcelable(RateEntity.class.getClassLoader());
    }

    /**
     * The framework uses this field, by this exact name, to rebuild a WuXainCityRate from a Parcel
     * or to allocate a typed array of nulls for it.
     */
    public static final Creator<WuXainCityRate> CREATOR = new Creator<WuXainCityRate>() {
        @Override
        public WuXainCityRate createFromParcel(Parcel source) {
            return new WuXainCityRate(source);
        }

        @Override
        public WuXainCityRate[] newArray(int size) {
            return new WuXainCityRate[size];
        }
    };
}
