package com.ralbemex.data;

/**
 * One slice of a cost pie chart: its colour and its amount.
 */
public class CarTaxChartData {
	private int color;
	private float value;

	public CarTaxChartData(int color, float value) {
		this.color = color;
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public float getValue() {
		return value;
	}
}
