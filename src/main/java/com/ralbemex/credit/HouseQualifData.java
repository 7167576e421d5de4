/*
 * Holds a city's house-purchase policy texts, a policy link and a list of ChoosePathDataBean
 * entries, and moves them between Android components as a Parcelable. Each class writes its fields
 * in a fixed order in writeToParcel, and its Parcel constructor reads them back in exactly that
 * order, so an added field must go into both at the same position. The nested list is written with
 * writeTypedList and rebuilt through ChoosePathDataBean.CREATOR.
 */
package com.ralbemex.credit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HouseQualifData implements Parcelable {

    private String city;
    private String nativePolicy;
    private String newPolicyUrl;
    private String notNativePolicy;
    /**
     * isCheck is not written to the parcel, so an instance rebuilt from a Parcel always has it
     * false.
     */
    private boolean isCheck;

    private List<ChoosePathDataBean> choosePathData;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.nativePolicy);
        dest.writeString(this.newPolicyUrl);
        dest.writeString(this.notNativePolicy);
        // The nested entries go last, and the constructor reads them last through the nested
        // CREATOR.
        dest.writeTypedList(this.choosePathData);
    }

    public HouseQualifData() {
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them. Reading them in another order
     * would put one policy text into another field.
     */
    protected HouseQualifData(Parcel in) {
        this.city = in.readString();
        this.nativePolicy = in.readString();
        this.newPolicyUrl = in.readString();
        this.notNativePolicy = in.readString();
        this.choosePathData = in.createTypedArrayList(ChoosePathDataBean.CREATOR);
    }

    /**
     * Used by Parcel and by Intent extras to rebuild instances; the framework finds it only as a
     * public static field named CREATOR.
     */
    public static final Parcelable.Creator<HouseQualifData> CREATOR = new Parcelable.Creator<HouseQualifData>() {
        @Override
        public HouseQualifData createFromParcel(Parcel source) {
            return new HouseQualifData(source);
        }

        @Override
        public HouseQualifData[] newArray(int size) {
            return new HouseQualifData[size];
        }
    };

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getNativePolicy() {
        return nativePolicy;
    }

    public void setNativePolicy(String nativepolicy) {
        this.nativePolicy = nativepolicy;
    }

    public String getNewPolicyUrl() {
        return newPolicyUrl;
    }

    public void setNewPolicyUrl(String newpolicyurl) {
        this.newPolicyUrl = newpolicyurl;
    }

    public String getNotNativePolicy() {
        return notNativePolicy;
    }

    public void setNotNativePolicy(String notnativepolicy) {
        this.notNativePolicy = notnativepolicy;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public List<ChoosePathDataBean> getChoosePathData() {
        return choosePathData;
    }

    public void setChoosePathData(List<ChoosePathDataBean> choosePathData) {
        this.choosePathData = choosePathData;
    }

    @Override
    public String toString() {
        // The list part prints each entry through ChoosePathDataBean.toString.
        return "HouseQualifData{" +
                "city='" + city + '\'' +
                ", nativepolicy='" + nativePolicy + '\'' +
                ", newpolicyurl='" + newPolicyUrl + '\'' +
                ", notnativepolicy='" + notNativePolicy + '\'' +
                ", isCheck=" + isCheck +
                ", choosePathData=" + choosePathData +
                '}';
    }

    /**
     * One answer path with its outcome: conclusion and note texts, a house count and an end flag.
     * It is parceled on its own or inside the outer list.
     */
    public static class ChoosePathDataBean implements Parcelable {
        private String choosePath;
        private String conclusion;
        private int housesNumber;
        private boolean isOver;
        private String nextTitle;
        private String note;
        private String temp;

        public String getChoosePath() {
            return choosePath;
        }

        public void setChoosePath(String choosePath) {
            this.choosePath = choosePath;
        }

        public String getConclusion() {
            return conclusion;
        }

        public void setConclusion(String conclusion) {
            this.conclusion = conclusion;
        }

        public int getHousesNumber() {
            return housesNumber;
        }

        public void setHousesNumber(int housesNumber) {
            this.housesNumber = housesNumber;
        }

        public boolean isOver() {
            return isOver;
        }

        public void setOver(boolean over) {
            isOver = over;
        }

        public String getNextIitle() {
            return nextTitle;
        }

        public void setNextTitle(String next_title) {
            this.nextTitle = next_title;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String note) {
            this.note = note;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getTemp() {
            return temp;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.choosePath);
            dest.writeString(this.conclusion);
            dest.writeInt(this.housesNumber);
            // The boolean travels as one byte, 1 for true and 0 for false, and the reader treats
            // any nonzero byte as true.
            dest.writeByte(this.isOver ? (byte) 1 : (byte) 0);
            // nextTitle, temp and note are written in this order, which differs from the field
            // order; the constructor reads them in the same order.
            dest.writeString(this.nextTitle);
            dest.writeString(this.temp);
            dest.writeString(this.note);
        }

        @Override
        public String toString() {
            return "ChoosePathDataBean{" +
                    "choosepath='" + choosePath + '\'' +
                    ", conclusion='" + conclusion + '\'' +
                    ", housesNumber=" + housesNumber +
                    ", isOver=" + isOver +
                    ", nextIitle='" + nextTitle + '\'' +
                    ", note='" + note + '\'' +
                    ", temp='" + temp + '\'' +
                    '}';
        }

        public ChoosePathDataBean() {
        }

        /**
         * Must mirror writeToParcel field for field, including the nextTitle, temp, note order.
         */
        protected ChoosePathDataBean(Parcel in) {
            this.choosePath = in.readString();
            this.conclusion = in.readString();
            this.housesNumber = in.readInt();
            this.isOver = in.readByte() != 0;
            this.nextTitle = in.readString();
            this.temp = in.readString();
            this.note = in.readString();
        }

        public static final Parcelable.Creator<ChoosePathDataBean> CREATOR = new Parcelable.Creator<ChoosePathDataBean>() {
            @Override
            public ChoosePathDataBean createFromParcel(Parcel source) {
                return new ChoosePathDataBean(source);
            }

            @Override
            public ChoosePathDataBean[] newArray(int size) {
                return new ChoosePathDataBean[size];
            }
        };
    }
}
