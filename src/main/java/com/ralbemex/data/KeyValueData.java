package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key and its value, both strings. Parcelable because the import screen hands a list of them
 * on in a Bundle.
 */
public class KeyValueData implements Parcelable {
	private String key;
	private String value;

	public KeyValueData() {
	}

	protected KeyValueData(Parcel in) {
		key = in.readString();
		value = in.readString();
	}

	public static final Creator<KeyValueData> CREATOR = new Creator<KeyValueData>() {
		@Override
		public KeyValueData createFromParcel(Parcel in) {
			return new KeyValueData(in);
		}

		@Override
		public KeyValueData[] newArray(int size) {
			return new KeyValueData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeString(value);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
