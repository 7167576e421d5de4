/*
 * Pairs a category name, fixed when the object is built, with its list of insurances. The list
 * stays null until setInsuranceFeeDataList runs, so it must be set before anything iterates it.
 */
package com.ralbemex.data;

import java.util.List;

/**
 * A category of car insurance (compulsory, basic, additional) with its insurances.
 */
public class CarInsuranceData {
	private String classifyName;
	private List<CarInsuranceFeeData> insuranceFeeDataList;

	public CarInsuranceData(String classifyName) {
		this.classifyName = classifyName;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public List<CarInsuranceFeeData> getInsuranceFeeDataList() {
		return insuranceFeeDataList;
	}

	public void setInsuranceFeeDataList(List<CarInsuranceFeeData> insuranceFeeDataList) {
		this.insuranceFeeDataList = insuranceFeeDataList;
	}
}
