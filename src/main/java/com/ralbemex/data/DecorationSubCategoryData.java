/*
 * Holds one decoration sub-category record and passes it between Android components as a
 * Parcelable. The Parcel constructor reads the nine fields that writeToParcel writes, in the same
 * order, so the two methods must be edited together. The selection, system and delete-display
 * flags live only on the object and do not travel through a Parcel. Logo lookup picks one of two
 * ids from a single boolean argument. The system test is computed from the sub-category id, not
 * read from a stored flag.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DecorationSubCategoryData implements Parcelable {
    private long subCategoryId;
    private int categoryId;
    private int logoId;
    private int selectedLogoId;
    private long updateTime;
    private String name;
    private int isDelete;
    private String exparam01;
    private String exparam02;
    //是否选中，不写入Parcel
    private boolean isSelected;
    //是否系统默认，不写入Parcel
    private boolean isSystem;
    /**
     * Like the two flags above, showDelete is not parcelled, so a copy rebuilt from a Parcel
     * always starts with false.
     */
    private boolean showDelete;

    public DecorationSubCategoryData() {
        super();
    }

    public DecorationSubCategoryData(int categoryId, String name, int logoId, int selectedLogoId, long subCategoryId, long updateTime) {
        super();
        this.categoryId = categoryId;
        this.name = name;
        this.logoId = logoId;
        this.selectedLogoId = selectedLogoId;
        this.subCategoryId = subCategoryId;
        this.updateTime = updateTime;
    }

    /**
     * Leaves subCategoryId at 0, which falls inside the range checked by isSystem(). An object
     * built here therefore reports true there until setSubCategoryId is called.
     */
    public DecorationSubCategoryData(String name, int logoId, int selectedLogoId) {
        super();
        this.name = name;
        this.logoId = logoId;
        this.selectedLogoId = selectedLogoId;
    }

    /**
     * Sets only identity and selection, so name stays null and both logo ids stay 0.
     */
    public DecorationSubCategoryData(long subCategoryId, int categoryId, boolean isSelected) {
        super();
        this.subCategoryId = subCategoryId;
        this.categoryId = categoryId;
        this.isSelected = isSelected;

    }

    /**
     * Reads longs, ints and strings in exactly the order writeToParcel emits them. Swapping any
     * two reads would shift every later value, for example reading part of the updateTime long as
     * an int.
     */
    protected DecorationSubCategoryData(Parcel in) {
        subCategoryId = in.readLong();
        categoryId = in.readInt();
        logoId = in.readInt();
        selectedLogoId = in.readInt();
        updateTime = in.readLong();
        name = in.readString();
        isDelete = in.readInt();
        exparam01 = in.readString();
        exparam02 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(subCategoryId);
        dest.writeInt(categoryId);
        dest.writeInt(logoId);
        dest.writeInt(selectedLogoId);
        dest.writeLong(updateTime);
        dest.writeString(name);
        dest.writeInt(isDelete);
        dest.writeString(exparam01);
        dest.writeString(exparam02);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; the framework uses it to rebuild single instances and
     * typed arrays of this class.
     */
    public static final Creator<DecorationSubCategoryData> CREATOR = new Creator<DecorationSubCategoryData>() {
        @Override
        public DecorationSubCategoryData createFromParcel(Parcel in) {
            return new DecorationSubCategoryData(in);
        }

        @Override
        public DecorationSubCategoryData[] newArray(int size) {
            return new DecorationSubCategoryData[size];
        }
    };

    public int getSelectedLogoId() {
        return selectedLogoId;
    }

    public void setSelectedLogoId(int selectedLogoId) {
        this.selectedLogoId = selectedLogoId;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public long getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(long subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Returns selectedLogoId when the argument is true and logoId otherwise. The argument is
     * independent of the object's own isSelected field.
     */
    public int getLogoId(boolean isSelected) {
        if (isSelected)
            return selectedLogoId;
        else
            return logoId;
    }

    public void setLogoId(int logoId) {
        this.logoId = logoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExparam01() {
        return exparam01;
    }

    public void setExparam01(String exparam01) {
        this.exparam01 = exparam01;
    }

    public String getExparam02() {
        return exparam02;
    }

    public void setExparam02(String exparam02) {
        this.exparam02 = exparam02;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Derived only from subCategoryId. For example, an id of 0 gives true, while -1 or any id
     * above the upper bound gives false.
     */
    public boolean isSystem() {
        //系统默认的子分类id都在这个范围内
        return subCategoryId>=0 && subCategoryId<=1467857119221L;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
