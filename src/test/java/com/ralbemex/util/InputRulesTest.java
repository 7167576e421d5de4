/*
 * Feeds typed and pasted text through the input filters and the card-number watcher, and checks
 * the pinyin helpers. The typed helper inserts text at the end of before and maps a null reply,
 * which accepts the text as is, back to that text, so an empty result means refused.
 */
package com.ralbemex.util;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;
import android.widget.EditText;

import com.ralbemex.filter.CardNumberFormatWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The input rules that the calculators and the card forms rest on. */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    private static String typed(android.text.InputFilter filter, String before, String typed) {
        CharSequence r = filter.filter(typed, 0, typed.length(), new SpannableStringBuilder(before),
                before.length(), before.length());
        return r == null ? typed : r.toString();
    }

    @Test
    public void patternFilterKeepsDigitsBeforeAndAfterThePoint() {
        // Three digits before the point and two after: 124 is accepted, 1234 and 12.345 are
        // refused, and so is a leading point.
        PatternInputFilter f = new PatternInputFilter(3, 2);
        assertEquals("4", typed(f, "12", "4"));
        assertEquals("", typed(f, "123", "4"));
        assertEquals("5", typed(f, "12.3", "5"));
        assertEquals("", typed(f, "12.34", "5"));
        assertEquals("", typed(f, "", "."));
    }

    @Test
    public void numberRangeFilterBoundsRateAndDecimals() {
        // Two integer digits at most, so 99 passes and 999 does not; a point needs a digit before
        // it, only one point is allowed, and decimals stop at two.
        NumberRangeFilter low = new NumberRangeFilter(false, 2, RuntimeEnvironment.getApplication());
        assertEquals("9", typed(low, "9", "9"));
        assertEquals("", typed(low, "99", "9"));
        assertEquals("", typed(low, "9.", "."));
        assertEquals("", typed(low, "", "."));
        assertEquals("5", typed(low, "9.1", "5"));
        assertEquals("", typed(low, "9.15", "5"));
        // With the first flag true, 100 passes and 101 is refused.
        NumberRangeFilter high = new NumberRangeFilter(true, 2, RuntimeEnvironment.getApplication());
        assertEquals("0", typed(high, "10", "0"));
        assertEquals("", typed(high, "10", "1"));
    }

    @Test
    public void numberRangeFilterRefusesAPastedNumberWithTwoPoints() {
        NumberRangeFilter low = new NumberRangeFilter(false, 2, RuntimeEnvironment.getApplication());
        assertEquals("", typed(low, "", "1.2.3"));
    }

    @Test
    public void cardNumberIsGroupedInFours() {
        EditText edit = new EditText(RuntimeEnvironment.getApplication());
        edit.addTextChangedListener(new CardNumberFormatWatcher(edit));
        // Nineteen digits become groups of 4, 4, 4, 4 and 3; three digits need no space and stay
        // as typed.
        edit.setText("6222021234567890123");
        assertEquals("6222 0212 3456 7890 123", edit.getText().toString());
        edit.setText("622");
        assertEquals("622", edit.getText().toString());
    }

    @Test
    public void pinyinOfNamesAndIndexLabelsOfCities() {
        // Surrounding spaces go and the syllables join in lower case, while spaces, Latin letters
        // and digits inside the text stay.
        assertEquals("zhangsan", PinyinUtil.toPinyin(" 张三 "));
        assertEquals("lv A1", PinyinUtil.toPinyin("吕 A1"));
        // A name's label is its first letter in upper case; 0 and the empty string share one fixed
        // label, and 1 has another.
        assertEquals("B", PinyinUtil.getIndexLabel("beijing"));
        assertEquals("定位", PinyinUtil.getIndexLabel("0"));
        assertEquals("热门", PinyinUtil.getIndexLabel("1"));
        assertEquals("定位", PinyinUtil.getIndexLabel(""));
    }
}
