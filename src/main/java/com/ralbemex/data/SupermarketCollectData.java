/*
 * Stores one collected (收藏) poster row: ids, supermarket name and logo, an image URL, start,
 * create and end dates, and a move flag. The class is both Parcelable and Serializable. CREATOR
 * and writeToParcel must handle the fields in the same sequence: int id, six strings, three Dates,
 * then one byte. A field added to one of them must be added at the same position in the other, or
 * every later value is read from the wrong bytes.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

/**
 * 收藏行实体类
 */
public class SupermarketCollectData implements Parcelable,Serializable{
    private int _id;
    private String imageid;
    private String supermarketid;
    private String supermarketName;                       //商场名称
    private String supermarketLogo;
    private String posterid;
    private String imgurl;
    private Date startDate;
    private Date createDate;
    private Date endDate;
    private boolean isMove;

    /**
     * Rebuilds an instance through the no-arg constructor and the setters, reading values in
     * exactly the order writeToParcel wrote them.
     */
    public static final Creator<SupermarketCollectData> CREATOR = new Creator<SupermarketCollectData>() {
        @Override
        public SupermarketCollectData createFromParcel(Parcel source) {
            SupermarketCollectData data = new SupermarketCollectData();
            data.set_id(source.readInt());
            data.setImageid(source.readString());
            data.setSupermarketid(source.readString());
            data.setSupermarketName(source.readString());
            data.setSupermarketLogo(source.readString());
            data.setPosterid(source.readString());
            data.setImgurl(source.readString());
            // The three Dates travel as Serializable objects, so each read needs a cast back to
            // Date. Their order here (start, create, end) must match the writer.
            data.setStartDate((Date) source.readSerializable());
            data.setCreateDate((Date) source.readSerializable());
            data.setEndDate((Date) source.readSerializable());
            // Any nonzero byte becomes true. The writer only ever emits 1 or 0.
            data.setIsMove(source.readByte()!=0);
            return data;
        }

        @Override
        public SupermarketCollectData[] newArray(int size) {
            return new SupermarketCollectData[size];
        }
    };

    public String getImageid() {
        return imageid;
    }

    public void setImageid(String imageid) {
        this.imageid = imageid;
    }

    public String getSupermarketid() {
        return supermarketid;
    }

    public void setSupermarketid(String supermarketid) {
        this.supermarketid = supermarketid;
    }

    public String getPosterid() {
        return posterid;
    }

    public void setPosterid(String posterid) {
        this.posterid = posterid;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }


    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getSupermarketName() {
        return supermarketName;
    }

    public void setSupermarketName(String supermarketName) {
        this.supermarketName = supermarketName;
    }

    public String getSupermarketLogo() {
        return supermarketLogo;
    }

    public void setSupermarketLogo(String supermarketLogo) {
        this.supermarketLogo = supermarketLogo;
    }


    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public boolean getIsMove() {
        return isMove;
    }

    public void setIsMove(boolean isMove) {
        this.isMove = isMove;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract that createFromParcel reads back, so reorder both
        // together.
        dest.writeInt(_id);
        dest.writeString(imageid);
        dest.writeString(supermarketid);
        dest.writeString(supermarketName);
        dest.writeString(supermarketLogo);
        dest.writeString(posterid);
        dest.writeString(imgurl);
        dest.writeSerializable(startDate);
        dest.writeSerializable(createDate);
        dest.writeSerializable(endDate);
        // The boolean is encoded as a single byte, 1 for true and 0 for false, and decoded with !=
        // 0 on the read side.
        dest.writeByte((byte) (isMove ? 1 : 0));
    }
}
