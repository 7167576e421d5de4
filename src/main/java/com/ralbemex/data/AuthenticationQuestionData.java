/*
 * Represents one identity verification question with its text, its option list, its question
 * number and the chosen answer, and can be passed as a Parcelable. Fields are written and read in
 * the order value, options, quesnum, answer, and both sides must keep that order.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 *实名认证问题
 */
public class AuthenticationQuestionData implements Parcelable {
    private String value;
    private List<AuthenticationOptionsData> options;
    private int quesnum;
    /**
     * Starts at -1, which keeps an unanswered question apart from any non-negative answer. The
     * value survives parceling because both writeToParcel and the Parcel constructor carry it.
     */
    private int answer=-1;
    public String getValue() {return value;}
    public void setValue(String value) {this.value = value;}
    public List<AuthenticationOptionsData> getOptions() {return options;}
    public void setOptions(List<AuthenticationOptionsData> options) {this.options = options;}
    public int getQuesnum() {return quesnum;}
    public void setQuesnum(int quesnum) {this.quesnum = quesnum;}
    public int getAnswer() {return answer;}
    public void setAnswer(int answer) {this.answer = answer;}
    public AuthenticationQuestionData() {}
    public static final Parcelable.Creator<AuthenticationQuestionData> CREATOR=new Parcelable.Creator<AuthenticationQuestionData>(){
        @Override
        public AuthenticationQuestionData createFromParcel(Parcel parcel) {
            return new AuthenticationQuestionData(parcel);}
        @Override
        public AuthenticationQuestionData[] newArray(int i) {
            return new AuthenticationQuestionData[i];}
    };
    protected AuthenticationQuestionData(Parcel parcel) {
        value=parcel.readString();
        // Each option is rebuilt through AuthenticationOptionsData.CREATOR, so that class must
        // supply a matching Parcelable creator.
        options=parcel.createTypedArrayList(AuthenticationOptionsData.CREATOR);
        quesnum=parcel.readInt();
        answer=parcel.readInt();
    }
    @Override
    public int describeContents() {return 0;}
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(value);
        parcel.writeTypedList(options);
        parcel.writeInt(quesnum);
        parcel.writeInt(answer);
    }
}
