/*
 * Carries one summary row for a decoration sub-category and passes it through a Parcel: a record
 * count, a total expenditure, a name, two ids and a remarks field. All six fields are parcelled.
 * writeToParcel and the Parcel constructor share one order, which differs from the declaration
 * order: recordSize, totalExpenditure, name, subCategoryId, categoryId, remarks.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DecorationSummaryData implements Parcelable{
    //objectId
    private long subCategoryId;
    //汇总的笔数
    private int recordSize;
    //总支出
    private float totalExpenditure;
    //名称
    private String name;
    //categoryId
    private int categoryId;

    //附加字段
    private String remarks;

    public DecorationSummaryData() {
    }

    /**
     * Sets only the name and the two totals. subCategoryId and categoryId stay 0, and remarks
     * stays null until their setters are called.
     */
    public DecorationSummaryData(String name, int recordSize, float totalExpenditure) {
        this.name = name;
        this.recordSize = recordSize;
        this.totalExpenditure = totalExpenditure;
    }

    /**
     * Must read in the order writeToParcel writes. For example, a round trip of name "A", 3
     * records and a 12.5 total restores recordSize 3 first, then 12.5, then "A".
     */
    protected DecorationSummaryData(Parcel in) {
        recordSize = in.readInt();
        totalExpenditure = in.readFloat();
        name = in.readString();
        subCategoryId = in.readLong();
        categoryId = in.readInt();
        remarks = in.readString();
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getRecordSize() {
        return recordSize;
    }

    public void setRecordSize(int recordSize) {
        this.recordSize = recordSize;
    }

    public float getTotalExpenditure() {
        return totalExpenditure;
    }

    public void setTotalExpenditure(float totalExpenditure) {
        this.totalExpenditure = totalExpenditure;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(recordSize);
        dest.writeFloat(totalExpenditure);
        dest.writeString(name);
        dest.writeLong(subCategoryId);
        dest.writeInt(categoryId);
        dest.writeString(remarks);
    }

    /**
     * Used by the framework to rebuild instances; it delegates to the protected Parcel constructor
     * above.
     */
    public static final Creator<DecorationSummaryData> CREATOR = new Creator<DecorationSummaryData>() {
        @Override
        public DecorationSummaryData createFromParcel(Parcel in) {
            return new DecorationSummaryData(in);
        }

        @Override
        public DecorationSummaryData[] newArray(int size) {
            return new DecorationSummaryData[size];
        }
    };
}
