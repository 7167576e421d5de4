/*
 * Carries a response made of an integer code, a description and a list of area entries, and lets
 * the whole tree travel as an Android Parcelable. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must keep the same field order: code, then desc, then
 * the typed list. The nested DataEntity follows the same rule for its six strings. The CREATOR
 * fields are what the framework calls to rebuild single instances and arrays.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ApplyCardAreaIdData implements Parcelable{
    private int code;
    private String desc;

    /**
     * Written with writeTypedList, so each element is flattened by its own writeToParcel. On read,
     * each element is rebuilt through DataEntity.CREATOR.
     */
    private List<DataEntity> data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<DataEntity> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.desc);
        dest.writeTypedList(this.data);
    }

    public ApplyCardAreaIdData() {
    }

    /**
     * Reads the int, the string and the typed list in exactly the order writeToParcel wrote them.
     * Reordering either side shifts every later value.
     */
    protected ApplyCardAreaIdData(Parcel in) {
        this.code = in.readInt();
        this.desc = in.readString();
        this.data = in.createTypedArrayList(DataEntity.CREATOR);
    }

    /**
     * Used by the framework to create instances from a Parcel and to allocate arrays of this type.
     */
    public static final Creator<ApplyCardAreaIdData> CREATOR = new Creator<ApplyCardAreaIdData>() {
        @Override
        public ApplyCardAreaIdData createFromParcel(Parcel source) {
            return new ApplyCardAreaIdData(source);
        }

        @Override
        public ApplyCardAreaIdData[] newArray(int size) {
            return new ApplyCardAreaIdData[size];
        }
    };

    @Override
    public String toString() {
        return "ApplyCardAreaIdData{" +
                "code=" + code +
                ", desc='" + desc + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * One area record made of six string fields, parcelled on its own so the outer list can hold
     * it. Values are stored exactly as set, with no checks.
     */
    public static class DataEntity implements Parcelable {
        private String ccitycode;
        private String clevel;
        private String cname;
        private String czipcode;
        private String icityid;
        private String ipcityid;

        public void setCcitycode(String ccitycode) {
            this.ccitycode = ccitycode;
        }

        public void setClevel(String clevel) {
            this.clevel = clevel;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public void setCzipcode(String czipcode) {
            this.czipcode = czipcode;
        }

        public void setIcityid(String icityid) {
            this.icityid = icityid;
        }

        public void setIpcityid(String ipcityid) {
            this.ipcityid = ipcityid;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getClevel() {
            return clevel;
        }

        public String getCname() {
            return cname;
        }

        public String getCzipcode() {
            return czipcode;
        }

        public String getIcityid() {
            return icityid;
        }

        public String getIpcityid() {
            return ipcityid;
        }

        @Override
        public String toString() {
            return "DataEntity{" +
                    "ccitycode='" + ccitycode + '\'' +
                    ", clevel='" + clevel + '\'' +
                    ", cname='" + cname + '\'' +
                    ", czipcode='" + czipcode + '\'' +
                    ", icityid='" + icityid + '\'' +
                    ", ipcityid='" + ipcityid + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ccitycode);
            dest.writeString(this.clevel);
            dest.writeString(this.cname);
            dest.writeString(this.czipcode);
            dest.writeString(this.icityid);
            dest.writeString(this.ipcityid);
        }

        public DataEntity() {
        }

        /**
         * Mirrors writeToParcel field by field. All six fields are strings, so a mismatch in order
         * would swap values silently instead of failing.
         */
        protected DataEntity(Parcel in) {
            this.ccitycode = in.readString();
            this.clevel = in.readString();
            this.cname = in.readString();
            this.czipcode = in.readString();
            this.icityid = in.readString();
            this.ipcityid = in.readString();
        }

        /**
         * Called by createTypedArrayList in the outer class to rebuild each list element.
         */
        public static final Creator<DataEntity> CREATOR = new Creator<DataEntity>() {
            @Override
            public DataEntity createFromParcel(Parcel source) {
                return new DataEntity(source);
            }

            @Override
            public DataEntity[] newArray(int size) {
                return new DataEntity[size];
            }
        };
    }
}
