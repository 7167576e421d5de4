package com.ralbemex.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * The credit score bands. level holds the band boundaries and levelName the band names, both
 * comma separated: "350,550,600" with "较差,中等" gives 350-550 较差 and 550-600 中等.
 */
public class CreditXybLevelData implements Serializable {
	private String level;
	private String levelName;

	public CreditXybLevelData() {
	}

	public CreditXybLevelData(String level, String levelName) {
		this.level = level;
		this.levelName = levelName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * The boundaries as numbers, or null when level is null. A boundary that is not a number
	 * throws NumberFormatException. Derived from level, so it is left out when fastjson writes
	 * this object.
	 */
	@JSONField(serialize = false)
	public int[] getLevels() {
		if (level == null) {
			return null;
		}
		String[] parts = level.split(",");
		int[] levels = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			levels[i] = Integer.parseInt(parts[i].trim());
		}
		return levels;
	}

	/**
	 * The band names, or null when levelName is null. Derived from levelName, so it is left out
	 * when fastjson writes this object.
	 */
	@JSONField(serialize = false)
	public String[] getLevelNames() {
		if (levelName == null) {
			return null;
		}
		return levelName.split(",");
	}
}
