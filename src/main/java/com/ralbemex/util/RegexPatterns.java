package com.ralbemex.util;

import java.util.regex.Pattern;

/**
 * The input patterns the forms check against.
 */
public class RegexPatterns {

	/** A mainland mobile number: 11 digits starting with 1, e.g. 13812345678. */
	public static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

	/**
	 * One Chinese character. Used with find(): a name must contain one, a password must not.
	 */
	public static final Pattern chineseName = Pattern.compile("[\\u4e00-\\u9fa5]");

	/** A resident ID number: 15 digits, or 17 digits and a digit or X. */
	public static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9Xx])$");

	/** An e-mail address such as name@example.com. */
	public static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9\\-]+(\\.[A-Za-z0-9\\-]+)*\\.[A-Za-z]{2,}$");
}
