package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer option of an identity question: its text and its number, by which options are
 * sorted. Parcelled as value then num.
 */
public class AuthenticationOptionsData implements Parcelable {
	private String value;
	private int num;

	public AuthenticationOptionsData() {
	}

	protected AuthenticationOptionsData(Parcel in) {
		value = in.readString();
		num = in.readInt();
	}

	public static final Creator<AuthenticationOptionsData> CREATOR = new Creator<AuthenticationOptionsData>() {
		@Override
		public AuthenticationOptionsData createFromParcel(Parcel in) {
			return new AuthenticationOptionsData(in);
		}

		@Override
		public AuthenticationOptionsData[] newArray(int size) {
			return new AuthenticationOptionsData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
		dest.writeInt(num);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
