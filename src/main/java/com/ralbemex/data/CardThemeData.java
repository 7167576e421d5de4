/*
 * Carries a card theme between components through Parcel. The Parcel constructor reads back
 * exactly the three values writeToParcel writes, in the same order, so a new field needs a
 * matching write and read.
 */
package com.ralbemex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A card theme (e.g. travel or shopping cards): id, name and logo resource. Parcelled as id, name,
 * logo.
 */
public class CardThemeData implements Parcelable {
	private String themeId;
	private String themeName;
	/**
	 * A plain int that is 0 until set; the Parcel stores it with writeInt and reads it with
	 * readInt.
	 */
	private int themeLogo;

	public CardThemeData() {
	}

	protected CardThemeData(Parcel in) {
		themeId = in.readString();
		themeName = in.readString();
		themeLogo = in.readInt();
	}

	/**
	 * Android calls createFromParcel to rebuild a theme and newArray to get a typed array of the
	 * requested size.
	 */
	public static final Creator<CardThemeData> CREATOR = new Creator<CardThemeData>() {
		@Override
		public CardThemeData createFromParcel(Parcel in) {
			return new CardThemeData(in);
		}

		@Override
		public CardThemeData[] newArray(int size) {
			return new CardThemeData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(themeId);
		dest.writeString(themeName);
		dest.writeInt(themeLogo);
	}

	public String getThemeId() {
		return themeId;
	}

	public void setThemeId(String themeId) {
		this.themeId = themeId;
	}

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public int getThemeLogo() {
		return themeLogo;
	}

	public void setThemeLogo(int themeLogo) {
		this.themeLogo = themeLogo;
	}
}
