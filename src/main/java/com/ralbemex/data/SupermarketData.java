package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A supermarket: id, name, logo, its current offer title and period, its posters, and on the
 * favourites page the images collected from it and whether the group is checked. Serializable
 * because screens pass it as the "supermarketData" extra.
 */
public class SupermarketData implements Serializable {
	private String supermarketId;
	private String supermarketName;
	private String logoUrl;
	private String title;
	private Date startDate;
	private Date endDate;
	private List<SupermarketPoster> posterList;
	private ArrayList<SupermarketCollectData> collectDataList;
	private boolean isChecked;

	public String getSupermarketId() {
		return supermarketId;
	}

	public void setSupermarketId(String supermarketId) {
		this.supermarketId = supermarketId;
	}

	public String getSupermarketName() {
		return supermarketName;
	}

	public void setSupermarketName(String supermarketName) {
		this.supermarketName = supermarketName;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<SupermarketPoster> getPosterList() {
		return posterList;
	}

	public void setPosterList(List<SupermarketPoster> posterList) {
		this.posterList = posterList;
	}

	public ArrayList<SupermarketCollectData> getCollectDataList() {
		return collectDataList;
	}

	public void setCollectDataList(ArrayList<SupermarketCollectData> collectDataList) {
		this.collectDataList = collectDataList;
	}

	public boolean getIsChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
