package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A business district for an offline application, parsed by Gson from "data" (bizId, bizName).
 * type is set by the picker to the address it was chosen for (company or home). Parcelable
 * because the list is handed to the picker screen, and posted on EventBus once chosen.
 */
public class UnlineBusinesData implements Parcelable {
	private String bizId;
	private String bizName;
	private int type;

	public UnlineBusinesData() {
	}

	protected UnlineBusinesData(Parcel in) {
		bizId = in.readString();
		bizName = in.readString();
		type = in.readInt();
	}

	public static final Creator<UnlineBusinesData> CREATOR = new Creator<UnlineBusinesData>() {
		@Override
		public UnlineBusinesData createFromParcel(Parcel in) {
			return new UnlineBusinesData(in);
		}

		@Override
		public UnlineBusinesData[] newArray(int size) {
			return new UnlineBusinesData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bizId);
		dest.writeString(bizName);
		dest.writeInt(type);
	}

	public String getBizId() {
		return bizId;
	}

	public void setBizId(String bizId) {
		this.bizId = bizId;
	}

	public String getBizName() {
		return bizName;
	}

	public void setBizName(String bizName) {
		this.bizName = bizName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
