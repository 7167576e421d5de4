package com.ralbemex.data;

/**
 * One point of the credit-score line chart: its x label (e.g. "5月") and its value.
 */
public class LineChartData {
	private String key;
	private float value;

	public LineChartData() {
	}

	public LineChartData(String key, float value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
