package com.ralbemex.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The extra ("supplement") fields one bank asks for in the card application. bankId "0" holds the
 * common set; num is the number of fields, kept as a string. The whole list is Java-serialized
 * into the settings, so every part is Serializable.
 */
public class ApplyOcStepTwoData implements Serializable {
	private String bankId;
	private String num;
	private String specialcode;
	private ArrayList<Property> propertys;

	public String getBankId() {
		return bankId;
	}

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getSpecialcode() {
		return specialcode;
	}

	public void setSpecialcode(String specialcode) {
		this.specialcode = specialcode;
	}

	public ArrayList<Property> getPropertys() {
		return propertys;
	}

	public void setPropertys(ArrayList<Property> propertys) {
		this.propertys = propertys;
	}

	@Override
	public String toString() {
		return "ApplyOcStepTwoData{bankId='" + bankId + "', num='" + num + "', specialcode='"
				+ specialcode + "', propertys=" + propertys + "}";
	}

	/**
	 * One field: its key (property), the label shown (propertyName), the widget type ("1001" text,
	 * "1003" choice, ...), whether it is shown again when modifying ("yes"/"no") and, for
	 * choices, the values offered.
	 */
	public static class Property implements Serializable {
		private String property;
		private String propertyName;
		private String widgetType;
		private String ismodifshow;
		private List<ValueItem> values;

		public String getProperty() {
			return property;
		}

		public void setProperty(String property) {
			this.property = property;
		}

		public String getPropertyName() {
			return propertyName;
		}

		public void setPropertyName(String propertyName) {
			this.propertyName = propertyName;
		}

		public String getWidgetType() {
			return widgetType;
		}

		public void setWidgetType(String widgetType) {
			this.widgetType = widgetType;
		}

		public String getIsmodifshow() {
			return ismodifshow;
		}

		public void setIsmodifshow(String ismodifshow) {
			this.ismodifshow = ismodifshow;
		}

		public List<ValueItem> getValues() {
			return values;
		}

		public void setValues(List<ValueItem> values) {
			this.values = values;
		}

		@Override
		public String toString() {
			return "Property{property='" + property + "', propertyName='" + propertyName + "'}";
		}
	}

	/**
	 * One choice of a field: the label shown and the value submitted.
	 */
	public static class ValueItem implements Serializable {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
