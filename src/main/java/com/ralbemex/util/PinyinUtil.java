/*
 * Static helpers for Chinese text: one turns Chinese characters into toneless lowercase pinyin,
 * the other picks an index heading from the first character of a name.
 */
package com.ralbemex.util;

import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.regex.Pattern;

public class PinyinUtil {

	/**
	 * 汉字转拼音
	 */
	public static String toPinyin(String str) {

		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// 设置大小写
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// 设置发音格式
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// 设置特殊字符的转换
		format.setVCharType(HanyuPinyinVCharType.WITH_V);

		String tempstr = "";
		char[] array = str.trim().toCharArray();
		try {
			for (int i = 0; i < array.length; i++) {
				// Only characters from U+4E00 to U+9FA5 are converted; anything else, such as 'a'
				// or '1', is copied unchanged.
				if (Character.toString(array[i]).matches("[\\u4E00-\\u9FA5]+")) {
					String symbols[] = PinyinHelper.toHanyuPinyinStringArray(
							array[i], format);
					// A character with several readings keeps only the first one the library
					// returns.
					tempstr += symbols[0];
				} else {
					tempstr += Character.toString(array[i]);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {

			// On a format error the string built so far is returned.
			e.printStackTrace();
		}

		return tempstr;

	}
	
	/**
	 * A name starting with a Latin letter gets that letter in capitals, so "beijing" gives "B"; a
	 * leading "1" gives 热门, and null, empty, "0" or anything else gives 定位.
	 */
	public static String getIndexLabel(String name) {
		String label="定位";
		if (TextUtils.isEmpty(name)) {
			return label;
		}
		String first=name.substring(0, 1);
		if (Pattern.compile("^[A-Za-z]+$").matcher(first).matches()) {
			//以字母开头
			label=first.toUpperCase();
		} else if ("0".equals(first)) {
			label="定位";
		} else if ("1".equals(first)) {
			label="热门";
		}
		
		return label;
	}

}
