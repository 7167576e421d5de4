/*
 * Accepts an edit only when the field text it would produce is 1 to beforeDecimal digits,
 * optionally followed by a point and up to afterDecimal digits; otherwise the inserted text is
 * dropped.
 */
package com.ralbemex.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternInputFilter implements InputFilter {

	Pattern pattern;
	
	public PatternInputFilter(int beforeDecimal, int afterDecimal) {
		// With (3, 2), "123.4" and "12." match, while "1234", ".5" and "1.234" do not.
		pattern = Pattern.compile("^\\d{1," + beforeDecimal + "}(\\.\\d{0," + afterDecimal + "})?$");
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		
		String result =
			    TextUtils.concat(dest.subSequence(0, dstart), 
                        source.subSequence(start, end), 
                        dest.subSequence(dend, dest.length())).toString();
		
		Matcher matcher = pattern.matcher(result);

		if (!matcher.matches())
			return "";
		return null;
	}

}
