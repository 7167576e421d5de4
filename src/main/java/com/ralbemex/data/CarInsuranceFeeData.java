package com.ralbemex.data;

/**
 * One car insurance: id, name and chart colour, its premium, whether it is compulsory or chosen,
 * the ids of the insurances it needs, a help text and, for insurances with a choosable cover,
 * the choice's label, value and unit.
 */
public class CarInsuranceFeeData {
	private int insuranceId;
	private String insuranceName;
	private int insuranceColor;
	private float insuranceFee;
	private boolean isMust;
	private boolean isChecked;
	private int[] dependIds;
	private String intro;
	/**
	 * Premiums are in yuan unless an insurance says otherwise (e.g. "元/人").
	 */
	private String unit = "元";
	private String selectName;
	private int selectedFee;
	/**
	 * Covers are chosen in units of ten thousand yuan unless an insurance says otherwise.
	 */
	private String selectUnit = "万元";

	public CarInsuranceFeeData(int insuranceId, String insuranceName, int insuranceColor) {
		this.insuranceId = insuranceId;
		this.insuranceName = insuranceName;
		this.insuranceColor = insuranceColor;
	}

	public int getInsuranceId() {
		return insuranceId;
	}

	public String getInsuranceName() {
		return insuranceName;
	}

	public int getInsuranceColor() {
		return insuranceColor;
	}

	public float getInsuranceFee() {
		return insuranceFee;
	}

	public void setInsuranceFee(float insuranceFee) {
		this.insuranceFee = insuranceFee;
	}

	public boolean isMust() {
		return isMust;
	}

	public void setIsMust(boolean isMust) {
		this.isMust = isMust;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int[] getDependIds() {
		return dependIds;
	}

	public void setDependIds(int[] dependIds) {
		this.dependIds = dependIds;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getSelectName() {
		return selectName;
	}

	public void setSelectName(String selectName) {
		this.selectName = selectName;
	}

	public int getSelectedFee() {
		return selectedFee;
	}

	public void setSelectedFee(int selectedFee) {
		this.selectedFee = selectedFee;
	}

	public String getSelectUnit() {
		return selectUnit;
	}

	public void setSelectUnit(String selectUnit) {
		this.selectUnit = selectUnit;
	}
}
