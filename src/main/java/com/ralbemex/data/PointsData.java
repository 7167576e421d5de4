package com.ralbemex.data;

import java.util.List;

/**
 * The points page: the total over all accounts, each card's account and the items the points can
 * be exchanged for.
 */
public class PointsData {
	private float totalPoints;
	private List<PointsAccountData> pointsAccountDataList;
	private List<FontaData> fontaList;

	public float getTotalPoints() {
		return totalPoints;
	}

	public void setTotalPoints(float totalPoints) {
		this.totalPoints = totalPoints;
	}

	public List<PointsAccountData> getPointsAccountDataList() {
		return pointsAccountDataList;
	}

	public void setPointsAccountDataList(List<PointsAccountData> pointsAccountDataList) {
		this.pointsAccountDataList = pointsAccountDataList;
	}

	public List<FontaData> getFontaList() {
		return fontaList;
	}

	public void setFontaList(List<FontaData> fontaList) {
		this.fontaList = fontaList;
	}
}
