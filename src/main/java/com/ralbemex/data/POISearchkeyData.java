package com.ralbemex.data;

/**
 * The credit-sale map's current filter: bank key (an abbreviation, or FOCUSBANK_KEY for the
 * user's own banks), category keys, city and district/zone keys, offer type, and the search
 * radius in metres used while the map is in "near" mode.
 */
public class POISearchkeyData {
	private String bankKey;
	private String channelKeyLv1;
	private String channelKeyLv2;
	private String cityKey;
	private String positionKeyLv1;
	private String positionKeyLv2;
	private String typeKey;
	/**
	 * Starts at 50000, the radius of the plain "附近" entry, which is what the filter shows
	 * until the user picks another distance.
	 */
	private int searchR = 50000;

	public String getBankKey() {
		return bankKey;
	}

	public void setBankKey(String bankKey) {
		this.bankKey = bankKey;
	}

	public String getChannelKeyLv1() {
		return channelKeyLv1;
	}

	public void setChannelKeyLv1(String channelKeyLv1) {
		this.channelKeyLv1 = channelKeyLv1;
	}

	public String getChannelKeyLv2() {
		return channelKeyLv2;
	}

	public void setChannelKeyLv2(String channelKeyLv2) {
		this.channelKeyLv2 = channelKeyLv2;
	}

	public String getCityKey() {
		return cityKey;
	}

	public void setCityKey(String cityKey) {
		this.cityKey = cityKey;
	}

	public String getPositionKeyLv1() {
		return positionKeyLv1;
	}

	public void setPositionKeyLv1(String positionKeyLv1) {
		this.positionKeyLv1 = positionKeyLv1;
	}

	public String getPositionKeyLv2() {
		return positionKeyLv2;
	}

	public void setPositionKeyLv2(String positionKeyLv2) {
		this.positionKeyLv2 = positionKeyLv2;
	}

	public String getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(String typeKey) {
		this.typeKey = typeKey;
	}

	public int getSearchR() {
		return searchR;
	}

	public void setSearchR(int searchR) {
		this.searchR = searchR;
	}
}
